// Stand-in for the maker's framework class com.hyena.framework.utils.BaseApp: the Application base.
// It runs initApp() on start, keeps the static app context and the current user, and answers
// getSystemService with the services registered through ServiceProvider before the system ones.
package com.hyena.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.hyena.framework.app.activity.bean.BasicUserInfo;
import com.hyena.framework.service.ServiceProvider;

public class BaseApp extends Application {

    /** The framework's debug switch. */

    private static BaseApp sApp;
    private static BasicUserInfo sLoginUser;
    private static EnvInfo sEnvInfo;

    /** Environment the app runs against; null until one is set. */
    public static class EnvInfo {
        public String debugMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        initApp();
    }

    /** Runs once when the application starts; subclasses register their parts here. */
    public void initApp() {
    }

    public static Context getAppContext() {
        return sApp;
    }

    public static BaseApp getApp() {
        return sApp;
    }

    /** The user passed to onLogin; else the one this app's login keeps as JSON under "user_ifs" (null when signed out). */
    public static BasicUserInfo getLoginUser() {
        String stored = sLoginUser == null ? AppPreferences.getStringValue("user_ifs") : null;
        if (stored == null || stored.isEmpty()) {
            return sLoginUser;
        }
        BasicUserInfo user = new BasicUserInfo();
        try {
            org.json.JSONObject json = new org.json.JSONObject(stored);
            user.userId = json.optString("userId");
            user.token = json.optString("token");
        } catch (org.json.JSONException e) {
            return null;
        }
        return user;
    }

    public static EnvInfo getEnvInfo() {
        return sEnvInfo;
    }

    /** Package names of the app's own code. */
    public String[] getPackageNames() {
        return new String[] { getPackageName() };
    }

    public void onLogin(Activity activity, BasicUserInfo info) {
        sLoginUser = info;
    }

    public void onExit(Activity activity) {
        sLoginUser = null;
    }

    /** Leaves the app: the current user exits. */
    public void exitApp() {
        onExit(null);
    }

    @Override
    public Object getSystemService(String name) {
        Object service = ServiceProvider.getInstance().getService(name);
        if (service != null) {
            return service;
        }
        return super.getSystemService(name);
    }
}
