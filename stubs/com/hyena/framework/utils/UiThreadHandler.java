// Stand-in for the maker's framework class com.hyena.framework.utils.UiThreadHandler:
// runs tasks on the main looper.
package com.hyena.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class UiThreadHandler {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static boolean post(Runnable runnable) {
        return sHandler.post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return sHandler.postDelayed(runnable, delayMillis);
    }
}
