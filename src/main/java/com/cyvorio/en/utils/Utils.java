package com.cyvorio.en.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.services.security.SecurityService;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;

import java.util.regex.Pattern;

/**
 * The signed-in user and session facts the screens and requests need. Login type ("user_ivs"):
 * 0 account, 1 visitor.
 */
public class Utils {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static UserItem getLoginUser() {
        LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("login_srv");
        return loginService == null ? null : loginService.getUser();
    }

    /** The user's token, "" when nobody is signed in. */
    public static String getToken() {
        UserItem user = getLoginUser();
        return user == null || user.token == null ? "" : user.token;
    }

    /** The user's id, "" when nobody is signed in. */
    public static String getUserId() {
        UserItem user = getLoginUser();
        return user == null || user.userId == null ? "" : user.userId;
    }

    /** The phone number the user signed in with, "" when unknown. */
    public static String getUserKey() {
        UserItem user = getLoginUser();
        return user == null || user.mobile == null ? "" : user.mobile;
    }

    public static int getLoginType() {
        return AppPreferences.getIntValue("user_ivs", 0);
    }

    /** 1 for a visitor, else 0 (sent as isVisitor). */
    public static int getVisitorFlag() {
        return getLoginType() == 1 ? 1 : 0;
    }

    /** Same as getVisitorFlag, for request bodies. */
    public static int isVisitor() {
        return getVisitorFlag();
    }

    public static String getChannel() {
        SecurityService securityService = (SecurityService) BaseApp.getAppContext()
                .getSystemService("com.cyvorio.security");
        return securityService == null ? "" : securityService.getChannel(BaseApp.getAppContext());
    }

    /** 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    /** Lays the activity out full screen: status and navigation bars hidden until swiped in. */
    public static void setFullScreenLayout(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Each start (also after returning from another app) puts the activity back to full screen. */
    public static void onActivityStart(Activity activity) {
        setFullScreenLayout(activity);
    }

    /** Makes sure a view holds the focus, so the soft input can be hidden from its window. */
    public static void prepareHideSoftInput(Activity activity) {
        if (activity.getCurrentFocus() == null) {
            View decor = activity.getWindow().getDecorView();
            decor.setFocusableInTouchMode(true);
            decor.requestFocus();
        }
    }
}
