/*
 * Static view helpers: sliding a view vertically, fading and scaling it in and out with 200 ms
 * animations, showing or hiding the soft keyboard, and reading screen size, density and a grade
 * icon. translateView and fadeView share one pattern. If the view has no height yet because it has
 * not been laid out, they wait for one pre-draw pass and then call themselves again with force
 * set. Force skips both the visibility check and the height check, so the retry runs once. Screen
 * sizes come from the default display of the app context or of the given context.
 */
package com.cyvorio.en.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.hyena.framework.utils.BaseApp;
import com.cyvorio.en.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.lang.reflect.Method;

public class ViewUtil {
    /**
     * 显示动画
     *
     * @param view
     * @param translateY
     * @param toShow
     * @param animate
     * @param force
     */
    public static void translateView(final View view, final int translateY, final boolean toShow, final boolean animate, final boolean force) {
        // Acts only when the view's shown state, which also depends on its ancestors, differs from
        // the target, or when forced. Translation leaves visibility untouched, so a view slid out
        // this way still reports shown, and sliding it back in needs force.
        if (view.isShown() != toShow || force) {
            int height = view.getHeight();
            if (height == 0 && !force) {
                ViewTreeObserver vto = view.getViewTreeObserver();
                // If the observer is no longer alive, no retry is registered and the code goes on
                // with height 0.
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = view.getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                // The listener removes itself so the deferred call happens once;
                                // it re-reads the observer because the one captured earlier may
                                // have been replaced.
                                currentVto.removeOnPreDrawListener(this);
                            }
                            ViewUtil.translateView(view, translateY, toShow, animate, true);
                            return true;
                        }
                    });
                    return;
                }
            }
            // Hiding moves the view down by its own height plus translateY: height 120 with
            // translateY 30 gives 150 pixels; showing returns it to 0.
            int translationY = toShow ? 0 : height + translateY;
            if (animate) {
                ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(translationY).start();
            } else {
                ViewHelper.setTranslationY(view, translationY);
            }
        }
    }

    public static void fadeView(final View view, final boolean toShow, final boolean force) {
        if (view.isShown() != toShow || force) {
            int height = view.getHeight();
            if (height == 0 && !force) {
                ViewTreeObserver vto = view.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = view.getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            ViewUtil.fadeView(view, toShow, true);
                            return true;
                        }
                    });
                    return;
                }
            }
            if (toShow) {
                view.setVisibility(View.VISIBLE);
                // Visibility is set before animating so the growth can be seen. The animator kept
                // for the view holds on to its listener, so clearing it stops an earlier hide's
                // GONE from firing when this animation ends.
                ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).scaleY(1.0f).alpha(1.0f).setListener(null).start();
            } else {
                // Shrinks vertically and fades out, then sets GONE at the end so the view stops
                // taking layout space.
                ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).scaleY(0.0f).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                }).start();
            }

        }
    }

    public static void toggleSoftInput(Activity activity) {
        if (activity != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles only when the input method manager reports itself active.
            if (im.isActive()) {
                im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity != null) {
            Utils.prepareHideSoftInput(activity);
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Skips hiding when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN,
            // and needs a focused view to supply the window token.
            if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                if (activity.getCurrentFocus() != null) {
                    im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) BaseApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return 屏幕高度（像素）
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) BaseApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // Unlike getRealHeight, this uses the default display's size, which can leave out system
        // decorations.
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * dip转分辨率
     *
     * @param dp
     * @return
     */
    public static int dpToPx(float dp) {
        WindowManager wm = (WindowManager) BaseApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display displays = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        displays.getMetrics(metrics);
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 11 dp at
        // density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int getLessonGradeIcon(int stars) {
        // 75 or more picks the perfect icon; 74 or less, including negatives, picks the good one.
        return stars >= 75 ? R.mipmap.icon_lesson_grade_perfect : R.mipmap.icon_lesson_grade_good;
    }

    /**
     * 获取实际屏幕高度
     *
     * @param context
     * @return
     */
    public static int getRealHeight(Context context) {
        // getRealMetrics reports the full display size, including areas such as system bars. The
        // result stays 0 if the reflective lookup or call fails, since the exception is only
        // printed.
        int screenHeight = 0;
        // 获取系统服务，拿到屏幕可显示的范围
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        // 使用反射调用 getRealMetrics
        try {
            Class cls = Class.forName("android.view.Display");
            Method method = cls.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    /**
     * 获取实际屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getRealWidth(Context context) {
        // Same approach as getRealHeight, returning the full width, or 0 on failure.
        int screenWidth = 0;
        // 获取系统服务，拿到屏幕可显示的范围
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        // 使用反射调用 getRealMetrics
        try {
            Class cls = Class.forName("android.view.Display");
            Method method = cls.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenWidth = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }
}
