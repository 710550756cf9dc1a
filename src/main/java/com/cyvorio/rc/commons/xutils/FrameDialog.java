/*
 * Base for overlay dialogs. The static factories create the subclass through newFragment, store
 * the margin and layout mode, and at once ask the subclass hooks for its content view, which is
 * held in mDialogView until the framework calls createContentView. onCreateViewImpl then fits that
 * content into the root with side margins, and finish notifies the dismiss listener at most once.
 * A single flag decides whether the back key may close the dialog.
 */
package com.cyvorio.rc.commons.xutils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hyena.framework.app.fragment.BaseUIFragmentHelper;
import com.hyena.framework.app.fragment.DialogFragment;
import com.hyena.framework.utils.UIUtils;

/**
 * 对话框基类：盖在当前页面上的一层，内容左右留出 margin（dp）。createDialog 的内容铺满全屏并自带背景；
 * createCenterDialog 的内容高度自适应、居中显示在半透明背景上。
 * 通过 createDialog / createCenterDialog 创建时就生成内容视图，所以创建后、show 之前即可设置其中的控件。
 * 子类在 onCreateView()、createView(Bundle)、onCreateDialogView(Bundle) 或 onCreateView(Bundle)
 * 中返回内容视图（参数为创建时的 args），也可以覆盖 createContentView(Bundle) 在显示时才生成。
 */
public class FrameDialog extends DialogFragment<BaseUIFragmentHelper> {

    /** 标题与两个按钮，由子类在内容视图中找到后赋值 */
    protected TextView mTitleTxtView;
    protected TextView mCancelBtn;
    protected TextView mConfirmBtn;

    private View mDialogView;
    private int mMargin;
    private boolean mCenter;
    /**
     * By default the back key closes the dialog.
     */
    private boolean mEnableCancelOnBackPressed = true;
    private OnDialogDismissListener mOnDialogDismissListener;
    private boolean mDismissNotified;

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    /**
     * @param margin 内容左右的边距，dp
     * @param args   对话框参数，也传给内容视图的创建方法
     */
    public static <T extends FrameDialog> T createDialog(Activity activity, Class<T> clz, int margin, Bundle args) {
        return create(activity, clz, margin, args, false);
    }

    public static <T extends FrameDialog> T createCenterDialog(Activity activity, Class<T> clz, int margin) {
        return create(activity, clz, margin, null, true);
    }

    @SuppressWarnings("unchecked")
    private static <T extends FrameDialog> T create(Activity activity, Class<T> clz, int margin, Bundle args, boolean center) {
        // The cast holds because clz is bounded by FrameDialog.
        FrameDialog dialog = (FrameDialog) newFragment(activity, clz);
        if (args != null) {
            dialog.setArguments(args);
        }
        dialog.mMargin = margin;
        dialog.mCenter = center;
        // Built before show, so callers can set texts right after creation; args is null for
        // centre dialogs.
        dialog.mDialogView = dialog.buildDialogView(args);
        return (T) dialog;
    }

    private View buildDialogView(Bundle args) {
        // The hooks are tried in this fixed order and the first non-null view wins, so a subclass
        // that overrides two of them gets only the earlier one.
        View view = onCreateView();
        if (view == null) {
            view = createView(args);
        }
        if (view == null) {
            view = onCreateDialogView(args);
        }
        if (view == null) {
            view = onCreateView(args);
        }
        return view;
    }

    public View onCreateView() {
        return null;
    }

    public View createView(Bundle args) {
        return null;
    }

    public View onCreateDialogView(Bundle args) {
        return null;
    }

    public View onCreateView(Bundle args) {
        return null;
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        // Returns the view built at creation; a subclass that overrides this instead builds its
        // content at display time.
        return mDialogView;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View root = super.onCreateViewImpl(savedInstanceState);
        // Colour 0 is fully transparent, so only centre dialogs keep the root's backdrop.
        if (!mCenter) {
            // 全屏内容自带背景
            mRootView.setBackgroundColor(0);
        }
        // Only the first child gets the new layout params; with no child nothing is resized.
        if (mRootView.getChildCount() > 0) {
            // mMargin is in dp and is converted to pixels once, then applied equally to the left
            // and right sides.
            int margin = UIUtils.dip2px(mMargin);
            // Centre dialogs wrap their height so the content sits as a card in the middle;
            // full-screen ones match the parent in both directions.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mCenter ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            params.setMargins(margin, 0, margin, 0);
            mRootView.getChildAt(0).setLayoutParams(params);
        }
        return root;
    }

    /** 对话框标题，显示在 mTitleTxtView 中 */
    public void setTitle(String title) {
        // Does nothing until a subclass has assigned mTitleTxtView.
        if (mTitleTxtView != null) {
            mTitleTxtView.setText(title);
        }
    }

    /** 为 false 时返回键不关闭对话框 */
    public void setEnableCancelOnBackPressed(boolean enable) {
        mEnableCancelOnBackPressed = enable;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        mOnDialogDismissListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the base class never sees it and the dialog
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mEnableCancelOnBackPressed) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // The listener runs after the base finish, and mDismissNotified makes repeated finish
        // calls notify it only once.
        if (mOnDialogDismissListener != null && !mDismissNotified) {
            mDismissNotified = true;
            mOnDialogDismissListener.onDismiss();
        }
    }
}
