/*
 * Shows toasts built from a custom layout with text, an optional icon, and either a centered or a
 * bottom position. Every public overload ends in showToast: the Activity versions post the work
 * through runOnUiThread so they can be called from any thread, while the Context versions build
 * the toast directly on the caller's thread. Long and short variants differ only in the default
 * duration they pass; the five-argument forms hand the given duration through unchanged. Overloads
 * are chosen by the argument's static type, so an Activity held in a Context variable takes the
 * direct path.
 */
package com.cyvorio.en.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.en.R;

/**
 * Toast 显示工具类
 */
public class ToastUtil {

    public class Type {
    }

    public class Layout {
    }

    /**
     * Throwing here also blocks creation through reflection, keeping the class static-only.
     */
    private ToastUtil() {
        throw new UnsupportedOperationException("ToastUtil cannot be instantiated");
    }

    /**
     * 长Toast
     *
     * @param activity
     * @param content
     */
    public static void showLongToast(Activity activity, String content) {
        showLongToast(activity, content, Toast.LENGTH_LONG, 0, false);
    }

    public static void showLongToast(Context context, String content) {
        showLongToast(context, content, Toast.LENGTH_LONG, 0, false);
    }

    public static void showLongToast(final Activity activity, final String content, final int duration, final int resId, final boolean isCenter) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, content, duration, resId, isCenter);
            }
        });
    }

    public static void showLongToast(Context context, String text, int duration, int iconResourceId, boolean isCenter) {
        showToast(context, text, duration, iconResourceId, isCenter);
    }

    /**
     * 短Toast
     *
     * @param activity
     * @param content
     */
    public static void showShortToast(Activity activity, String content) {
        showShortToast(activity, content, Toast.LENGTH_SHORT, 0, false);
    }

    public static void showShortToast(Context context, String content) {
        showShortToast(context, content, Toast.LENGTH_SHORT, 0, false);
    }

    public static void showShortToast(final Activity activity, final String content, final int duration, final int resId, final boolean isCenter) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, content, duration, resId, isCenter);
            }
        });
    }

    public static void showShortToast(Context context, String text, int duration, int iconResourceId, boolean isCenter) {
        showToast(context, text, duration, iconResourceId, isCenter);
    }

    @SuppressWarnings("deprecation")
    private static void showToast(Context context, String content, int duration, int resId, boolean isCenter) {
        // A null context or null or empty text shows nothing, so callers need not check
        // beforehand.
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }
        Toast toast = new Toast(context);
        // A new view and toast are built on every call; nothing is reused between calls.
        View v = LayoutInflater.from(context).inflate(R.layout.toast_center, null);
        ImageView ivToastPic = (ImageView) v.findViewById(R.id.iv_toast_pic);
        TextView tvToastContent = (TextView) v.findViewById(R.id.tv_toast_content);
        toast.setDuration(duration);
        toast.setView(v);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            // The y offset of 200 is in pixels, so the distance above the bottom edge does not
            // scale with screen density.
            toast.setGravity(Gravity.BOTTOM, 0, 200);
        }
        // A resId of 0 means no icon; GONE rather than INVISIBLE, so the text does not leave room
        // for it.
        if (resId != 0) {
            ivToastPic.setVisibility(View.VISIBLE);
            ivToastPic.setImageResource(resId);
        } else {
            ivToastPic.setVisibility(View.GONE);
        }
        tvToastContent.setText(content);
        toast.show();
    }
}
