// Stand-in for the maker's framework class com.hyena.framework.utils.ToastUtils:
// shows toasts from any thread.
package com.hyena.framework.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String text, final int duration) {
        if (context == null) {
            return;
        }
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, duration).show();
            }
        });
    }
}
