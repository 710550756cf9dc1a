// Stand-in for the maker's framework class com.hyena.framework.utils.AppPreferences: key/value
// settings kept in the app's default SharedPreferences.
package com.hyena.framework.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApp.getAppContext());
    }

    public static boolean getBoolValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolValue(key, defValue);
    }

    public static void setBoolValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        setBoolValue(key, value);
    }

    public static int getIntValue(String key) {
        return getIntValue(key, 0);
    }

    public static int getIntValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** The stored text, or null when none is stored. */
    public static String getStringValue(String key) {
        return prefs().getString(key, null);
    }

    public static void setStringValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putValue(String key, String value) {
        setStringValue(key, value);
    }
}
