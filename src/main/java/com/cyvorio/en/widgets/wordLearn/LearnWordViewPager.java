/*
 * Extends the pager so that a short tap on a page acts as a click, while swipes still reach the
 * base pager. A tap on a side page scrolls to it. A tap on the current page flips its card,
 * toggles that word's progress and calls the listener. Each page's position is read from an
 * Integer tag on its fl_root_layout view. The flip runs two 300 ms animator sets on that view and
 * swaps its children's visibility between them.
 */
package com.cyvorio.en.widgets.wordLearn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cyvorio.en.R;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.modules.main.adapter.LearnWordPagerAdapter;

public class LearnWordViewPager extends ViewPager {
    /**
     * Reset on ACTION_DOWN and recomputed on every ACTION_MOVE from the latest point only. A
     * finger that drifts 30 px and comes back to within 16 px of the start still counts as a tap.
     */
    private boolean hasMoved;
    private float downX;
    OnTranslateClickListener translateClickListener;
    private LearnWordPagerAdapter pagerAdapter;

    public LearnWordViewPager(@NonNull Context context) {
        super(context);
    }

    public LearnWordViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is 0.02 × 800 = 16 raw screen pixels of horizontal travel; for
                // example, down at x=100 and a move to x=120 gives 20, which marks a drag.
                if (Math.abs(ev.getRawX() - downX) >= 0.02f * 800) {
                    hasMoved = true;
                } else {
                    hasMoved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Tap handling runs before the event is passed on, and the event is passed to the base
        // pager in every case, so it still settles any scroll.
        if (ev.getAction() == MotionEvent.ACTION_UP && !hasMoved) {
            // 找到触摸点位置下的child view
            View touchedChild = findChildUnderTouch(ev);
            if (touchedChild != null) {
                // 页面位置保存在根布局的tag中
                int position = (int) touchedChild.findViewById(R.id.fl_root_layout).getTag();

                // 如果不是当前位置，则切换到该位置
                if (position != getCurrentItem()) {
                    setCurrentItem(position, true);
                } else if (position == getCurrentItem()) {
                    // 如果是当前位置，执行翻转操作
                    flipCard(touchedChild);

                    if (translateClickListener != null) {
                        translateClickListener.onTranslateClick();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares raw screen pixels against getLocationOnScreen with strict bounds, so a touch
     * exactly on a page edge matches no page. The first matching child in child order wins.
     * getChildAt gives null for indexes past the attached children, and the null check skips
     * those.
     */
    private View findChildUnderTouch(MotionEvent ev) {
        // 获取所有child views并检查触摸点位置
        int childCount = getAdapter().getCount();
        int[] viewDest = new int[2];
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView != null) {
                childView.getLocationOnScreen(viewDest);
                // 获取触摸点在屏幕上的位置
                float touchX = ev.getRawX();
                float touchY = ev.getRawY();


                // 判断触摸点是否在childView的范围内
                if (touchY > viewDest[1] && touchY < viewDest[1] + childView.getHeight() &&
                        touchX > viewDest[0] && touchX < viewDest[0] + childView.getWidth()) {
                    return childView; // 找到了触摸点下的view
                }
            }
        }
        return null; // 没有找到合适的view
    }


    public void setTranslateClickListener(OnTranslateClickListener translateClickListener) {
        this.translateClickListener = translateClickListener;
    }

    /**
     * Scans only the currently attached pages for the one whose tag equals the current item, and
     * returns null when that page is not attached.
     */
    public View getCurrentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            int position = (int) childView.findViewById(R.id.fl_root_layout).getTag();
            if (position == getCurrentItem()) {
                return childView;
            }
        }
        return null;
    }

    /**
     * Acts on the word for the current item, not on the page passed in, which only supplies the
     * view to animate. Progress toggles between 1 and 0, with any value other than 1 becoming 1,
     * and collected is set. A null view leaves the word untouched.
     */
    public void flipCard(View view) {
        /* 实现翻转卡片的逻辑 */
        if (view != null) {
            pagerAdapter = (LearnWordPagerAdapter) getAdapter();
            UnitWordDataBean item = pagerAdapter.getWord(getCurrentItem());
            item.progress = item.progress == 1 ? 0 : 1;
            item.collected = true;
            ViewGroup front = (ViewGroup) view.findViewById(R.id.fl_root_layout);

            animateFlip(front);
        }
    }

    /**
     * The first set shrinks the view to 0.6 and turns it 90° edge-on. At its end every child's
     * visibility is swapped (VISIBLE becomes GONE, anything else becomes VISIBLE), so a front and
     * back pair trade places while unseen. The second set starts at -90° and returns to full size,
     * so the new face turns in from the opposite edge; the whole flip lasts 600 ms.
     */
    private void animateFlip(final ViewGroup container) {
        AnimatorSet animatorSetToMiddle = new AnimatorSet();

        ObjectAnimator scaleXForward = ObjectAnimator.ofFloat(container, "scaleX", 1f, 0.6f);
        ObjectAnimator scaleYForward = ObjectAnimator.ofFloat(container, "scaleY", 1f, 0.6f);
        ObjectAnimator rotationYForward = ObjectAnimator.ofFloat(container, "rotationY", 0, 90);

        animatorSetToMiddle.setDuration(300);
        animatorSetToMiddle.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSetToMiddle.play(scaleXForward).with(scaleYForward).with(rotationYForward);

        AnimatorSet animatorSetFromMiddle = new AnimatorSet();

        ObjectAnimator scaleXBackward = ObjectAnimator.ofFloat(container, "scaleX", 0.6f, 1f);
        ObjectAnimator scaleYBackward = ObjectAnimator.ofFloat(container, "scaleY", 0.6f, 1f);
        ObjectAnimator rotationYBackward = ObjectAnimator.ofFloat(container, "rotationY", -90, 0);

        animatorSetFromMiddle.setDuration(300);
        animatorSetFromMiddle.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSetFromMiddle.play(scaleXBackward).with(scaleYBackward).with(rotationYBackward);

        animatorSetToMiddle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }

                animatorSetFromMiddle.start();
            }
        });

        animatorSetToMiddle.start();
    }

    /**
     * Called after a tap on the current page has started its flip.
     */
    public interface OnTranslateClickListener {
        void onTranslateClick();
    }
}
