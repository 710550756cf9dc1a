// Stand-in for the maker's framework class com.hyena.framework.clientlog.LogUtil: writes to
// android.util.Log while debug logging is on.
package com.hyena.framework.clientlog;

import android.util.Log;

public class LogUtil {

    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void v(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (debug) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        if (debug) Log.e(tag, String.valueOf(e), e);
    }

    public static void print(String msg) {
        d("LogUtil", msg);
    }
}
