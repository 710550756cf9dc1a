// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent: the analytics
// service is not available here, so every call is accepted and nothing is recorded or sent.
// The short names are the members as this project calls them.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    /** Event with key-value params. */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    /** Event without params. */
    public static void a(Context context, String eventId) {
    }

    /** Event with key-value params. */
    public static void a(Context context, String eventId, Map<String, String> params) {
    }

    /** Switch taken in MainActivity.onCreate with true. */
    public static void b(boolean enabled) {
    }

    /** Switch taken in MainActivity.onCreate with false. */
    public static void a(boolean enabled) {
    }

    /** Page start (MainActivity.onResume). */
    public static void a(String pageName) {
    }

    /** Page end (MainActivity.onPause). */
    public static void b(String pageName) {
    }

    /** Session resume (MainActivity.onResume). */
    public static void b(Context context) {
    }

    /** Session pause (MainActivity.onPause). */
    public static void a(Context context) {
    }
}
