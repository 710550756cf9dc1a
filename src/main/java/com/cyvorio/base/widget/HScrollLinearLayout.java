/*
 * Wraps one horizontal LinearLayout in a horizontal scroll view and scrolls smoothly to a chosen
 * child after a 200 ms delay, marking that child selected. The pending scroll lives in one shared
 * Runnable. A new request cancels the previous one, detaching cancels it, reattaching reposts it,
 * and it clears itself once run. It also builds 200 ms scale-and-fade in and out animations and a
 * 1-to-0 animator. A listener hides a view when an animator ends, then removes it after scrolling
 * to the second-to-last child.
 */
package com.cyvorio.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.hyena.framework.utils.UiThreadHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 水平滚动视图的线性布局
 */
public class HScrollLinearLayout extends HorizontalScrollView {
    /**
     * Holds every child; it is created once in init and added as this scroll view's only child.
     */
    private LinearLayout container;
    /**
     * The delayed scroll still waiting to run, or null when none is pending.
     */
    private Runnable scrollTask;
    public HScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // Content keeps its own width instead of being stretched to the viewport, so it can scroll
        // once it is wider than this view.
        setFillViewport(false);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(getContext());
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public ValueAnimator  getOutAnimator(){
        ValueAnimator animator =ValueAnimator.ofFloat(1,0);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(200);
        return  animator;
    }
    /**
     * 移除指定的childview
     */
    void removeChild(final View view){
        UiThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                // The index is read before removal, so with three children it targets index 1;
                // with fewer than two it is negative and no scroll happens.
                scrollToChild(container.getChildCount()-2);
                container.removeView(view);
            }
        });
    }

    /**
     * 获取退出动画
     */
    public Animation getOutAnimation(){
        // Shrinks from full size to nothing about the view's centre while fading out; the set
        // shares its accelerating interpolator with both parts.
        ScaleAnimation s = new ScaleAnimation(1f,0,1f,0, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f );
        Animation alpha = new AlphaAnimation(1,0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(s);
        set.addAnimation(alpha);
        set.setDuration(200);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
    }

    public Animation getInAnimation(){
        ScaleAnimation s = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f );
        Animation alpha = new AlphaAnimation(0,1);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(s);
        set.addAnimation(alpha);
        set.setDuration(200);
        // Tension 1.5 makes the scale pass beyond full size briefly before settling.
        set.setInterpolator(new OvershootInterpolator(1.5f));
        return set;
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollTask != null) {
            // Resumes a scroll that was requested or cut off while the view was detached.
            post(scrollTask);
        }
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollTask != null) {
            removeCallbacks(scrollTask);
        }
    }

    public void scrollToChild(int index) {
        // Out-of-range indices are ignored and leave any pending scroll untouched.
        if (index < 0 || index >= container.getChildCount()) {
            return;
        }
        final View child = container.getChildAt(index);
        if (container != null) {
            removeCallbacks(scrollTask);
        }
        scrollTask = new Runnable() {
            @Override
            public void run() {
                // Scrolls to the child's right edge: left 300 and width 120 give x 420, which
                // smoothScrollTo clamps to the scrollable range.
                int offset = child.getLeft() + child.getMeasuredWidth();
                smoothScrollTo(offset, 0);
                child.setSelected(true);
                scrollTask = null;
            }
        };
        postDelayed(scrollTask, 200);
    }


    /**
     * When the animation ends, the view is set to GONE first and then removed through layout. Both
     * steps run on the UI thread.
     */
    static class RemoveOnEndListener implements Animator.AnimatorListener {
        /**
         * view and layout must be assigned before the animator ends, since no constructor sets
         * them.
         */
        View view;
        HScrollLinearLayout layout;
        @Override
        public void onAnimationStart(Animator animation) {}
        @Override
        public void onAnimationEnd(Animator animation) {
            UiThreadHandler.post(new Runnable(){
                @Override
                public void run() {
                    // The view is hidden now, but its removal waits for another UI post inside
                    // removeChild.
                    view.setVisibility(View.GONE);
                    layout.removeChild(view);
                }
            });

        }
        @Override
        public void onAnimationCancel(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
    }
}
