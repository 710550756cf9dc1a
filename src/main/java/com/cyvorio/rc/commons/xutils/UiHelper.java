/*
 * Static view animation helpers: slide a view vertically by translation, collapse and fade it in
 * or out, and play a shake animation. Both slideVertically and fadeToggle act only when the view's
 * shown state differs from the requested one or force is set. If the view has not been measured
 * yet (height 0), they defer to the next pre-draw pass, remove that one-shot listener, and call
 * themselves again with force true, so the deferral happens at most once per call.
 */
package com.cyvorio.rc.commons.xutils;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

import com.cyvorio.rc.commons.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class UiHelper {

	public static void slideVertically(final View view, final int targetHeight,
			final boolean toRestore, final boolean animated, boolean force) {
		// With toRestore true, a view that is already shown is left alone; with toRestore false, a
		// view that is already hidden is left alone, unless force overrides either check.
		if (view.isShown() != toRestore || force) {
			int height = view.getHeight();
			if (height == 0 && force != true) {
				ViewTreeObserver vto = view.getViewTreeObserver();
				if (vto.isAlive()) {
					vto.addOnPreDrawListener(new OnPreDrawListener() {
						public boolean onPreDraw() {
							ViewTreeObserver currentVto = view
									.getViewTreeObserver();
							if (currentVto.isAlive()) {
								currentVto.removeOnPreDrawListener(this);
							}
							slideVertically(view, targetHeight, toRestore,
									animated, true);
							// Returning true lets the current frame draw; the retried slide starts
							// from it.
							return true;
						}
					});
					return;
				}
			}

			// Restoring moves translation back to 0; hiding pushes the view down by its own height
			// plus targetHeight, e.g. height 120 and targetHeight 30 give translationY 150, and a
			// forced call on an unmeasured view moves it by targetHeight alone.
			int y = toRestore ? 0 : (height + targetHeight);
			if (animated) {
				ViewPropertyAnimator
						.animate(view)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(200)
						.translationY(y).start();
			} else {
				ViewHelper.setTranslationY(view, y);
			}
		}
	}

	public static void fadeToggle(final View view, final boolean toRestore,
			boolean force) {
		if (view.isShown() != toRestore || force) {
			int height = view.getHeight();
			if (height == 0 && force != true) {
				ViewTreeObserver vto = view.getViewTreeObserver();
				if (vto.isAlive()) {
					vto.addOnPreDrawListener(new OnPreDrawListener() {
						public boolean onPreDraw() {
							ViewTreeObserver currentVto = view
									.getViewTreeObserver();
							if (currentVto.isAlive()) {
								currentVto.removeOnPreDrawListener(this);
							}
							fadeToggle(view, toRestore, true);
							return true;
						}
					});
					return;
				}
			}
			if (toRestore) {
				// The view must be made visible before animating, or a view left GONE by a
				// previous hide would stay invisible while its scale and alpha grow.
				view.setVisibility(View.VISIBLE);
				// Setting the listener to null drops the hide listener left on this view's
				// animator, so a finishing hide cannot set the view GONE after this restore.
				ViewPropertyAnimator
						.animate(view)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(200)
						.setListener(null)
						.scaleY(1.0f).alpha(1.0f).start();
			} else {
				ViewPropertyAnimator
						.animate(view)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(200)
						.scaleY(0.0f)
						.alpha(0.0f)
						.setListener(new AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animator) {
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								// The view is hidden only after the collapse finishes; a cancelled
								// animation leaves it visible at whatever scale and alpha it had
								// reached.
								view.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}
						}).start();
			}
		}
	}

	/**
	 * Plays the R.anim.shake view animation, loaded through the view's own context.
	 */
	public static void shake(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
				R.anim.shake));
	}

}
