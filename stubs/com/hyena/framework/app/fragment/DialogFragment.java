// Stand-in for the maker's framework class com.hyena.framework.app.fragment.DialogFragment:
// a dialog that is a fragment put on top of the NavigateActivity stack, above the current screen
// (dimmed), and dismissed back to it. The back key, and a touch outside the content when allowed,
// cancel it.
package com.hyena.framework.app.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.hyena.framework.app.activity.NavigateActivity;

public class DialogFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    public enum AnimStyle {
        STYLE_SCALE,
        STYLE_BOTTOM
    }

    public interface OnCancelListener {
        void onCancel(DialogFragment<?> dialog);
    }

    /** Full-screen layer holding the content view. */
    protected FrameLayout mRootView;
    private View mContentView;
    private BaseUIFragment<?> mParent;
    private AnimStyle mAnimStyle;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mCancelOnBackPressed = true;
    private OnCancelListener mOnCancelListener;

    /** The dialog's content, laid out in the middle of the screen. */
    public View createContentView(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        mRootView = new FrameLayout(getActivityIn());
        mRootView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanceledOnTouchOutside) {
                    cancel();
                }
            }
        });
        mContentView = createContentView(savedInstanceState);
        if (mContentView != null) {
            mContentView.setClickable(true);
            mRootView.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return mRootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (mContentView != null && mAnimStyle != null) {
            Animation animation = mAnimStyle == AnimStyle.STYLE_SCALE
                    ? new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                    : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            mContentView.startAnimation(animation);
        }
    }

    /** The activity the dialog shows in (the one it was made with until it is attached). */
    public Activity getActivityIn() {
        if (getActivity() != null) {
            return getActivity();
        }
        return mCreateContext instanceof Activity ? (Activity) mCreateContext : null;
    }

    /** The fragment the dialog was shown over, if any. */
    public BaseUIFragment<?> getParent() {
        return mParent;
    }

    public void setAnimStyle(AnimStyle animStyle) {
        mAnimStyle = animStyle;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    /** Whether the back key cancels the dialog. */
    public void setEnableCancelOnBackPressed(boolean enable) {
        mCancelOnBackPressed = enable;
    }

    /** True while the dialog is on screen. */
    public boolean isShown() {
        return isAdded() && !isFinishing();
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    /** Shows the dialog above the current screen; fragment is the screen it belongs to (may be null). */
    public void show(BaseUIFragment fragment) {
        mParent = fragment;
        Activity activity = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : getActivityIn();
        if (activity instanceof NavigateActivity) {
            ((NavigateActivity) activity).showFragment(this);
        }
    }

    public void dismiss() {
        finish();
    }

    /** Tells the cancel listener, then dismisses. */
    public void cancel() {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mCancelOnBackPressed) {
                cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
