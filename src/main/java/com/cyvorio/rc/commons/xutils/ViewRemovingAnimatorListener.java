/*
 * Removes view from the root view of helper's fragment when an animation ends; both fields must be
 * set before then, and the other callbacks do nothing.
 */
package com.cyvorio.rc.commons.xutils;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ViewRemovingAnimatorListener implements Animator.AnimatorListener {
	View view;
	CommonUIFragmentHelper helper;
	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		helper.getBaseUIFragment().getRootView().removeView(view);
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}
}
