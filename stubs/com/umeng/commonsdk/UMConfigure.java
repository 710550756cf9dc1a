// Stand-in for the Umeng SDK class com.umeng.commonsdk.UMConfigure: the analytics service is not
// available here, so init records nothing and no Umeng device id (UMID) is ever assigned.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    /** No UMID is assigned without the Umeng service: empty text. */
    public static String getUMIDString(Context context) {
        return "";
    }
}
