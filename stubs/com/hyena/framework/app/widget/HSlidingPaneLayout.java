// Stand-in for the maker's framework class com.hyena.framework.app.widget.HSlidingPaneLayout:
// the layout around a fragment's view that lets the user drag the page to the right from its left
// edge; dragged past a third of its width the page slides out and the panel counts as closed.
package com.hyena.framework.app.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class HSlidingPaneLayout extends FrameLayout {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        /** The page went back in place after a drag. */
        void onPanelOpened(View panel);

        /** The page was slid out: it closes. */
        void onPanelClosed(View panel);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelOpened(View panel) {
        }

        @Override
        public void onPanelClosed(View panel) {
        }
    }

    private final int mTouchSlop;
    private final int mEdgeSize;
    private boolean mSlideable = true;
    private PanelSlideListener mPanelSlideListener;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public HSlidingPaneLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlideable || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                mDragging = mDownX < mEdgeSize && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        View panel = getChildAt(0);
        float offset = Math.max(0, ev.getX() - mDownX) / Math.max(1, getWidth());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                panel.setTranslationX(offset * getWidth());
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelSlide(panel, offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (offset > 1 / 3f && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    panel.setTranslationX(getWidth());
                    if (mPanelSlideListener != null) {
                        mPanelSlideListener.onPanelClosed(panel);
                    }
                } else {
                    panel.setTranslationX(0);
                    if (mPanelSlideListener != null) {
                        mPanelSlideListener.onPanelOpened(panel);
                    }
                }
                break;
        }
        return true;
    }
}
