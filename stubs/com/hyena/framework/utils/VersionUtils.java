// Stand-in for the maker's framework class com.hyena.framework.utils.VersionUtils: the app's
// version from its PackageInfo.
package com.hyena.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** The version code as text. */
    public static String getVersion(Context context) {
        return String.valueOf(getVersionCode(context));
    }
}
