package com.cyvorio.base.widget;

import android.view.View;

import com.hyena.framework.utils.UiThreadHandler;
import com.nineoldandroids.animation.Animator;

/**
 * When b fires, the view is set to GONE first and then removed through layout. Both steps run on
 * the UI thread.
 */
class HScrollLinearLayout$2 implements Animator.AnimatorListener {
    View view;
HScrollLinearLayout layout;
    @Override
    public void a(Animator paramAnimator) {}
    @Override
    public void b(Animator paramAnimator) {
        UiThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                layout.removeChild(view);
            }
        });

    }
    @Override
    public void c(Animator paramAnimator) {}
    @Override
    public void d(Animator paramAnimator) {}
}
