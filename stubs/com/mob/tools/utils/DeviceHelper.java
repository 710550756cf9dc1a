// Stand-in for the MobTools class com.mob.tools.utils.DeviceHelper (device facts for the API
// requests). The short names are the members as this project calls them.
package com.mob.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class DeviceHelper {

    private static DeviceHelper instance;
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The shared helper. */
    public static synchronized DeviceHelper a(Context context) {
        if (instance == null) {
            instance = new DeviceHelper(context);
        }
        return instance;
    }

    /** Device id: a UUID made on first use and kept in SharedPreferences, stable for this install. */
    public synchronized String h() {
        SharedPreferences prefs = context.getSharedPreferences("mob_device_helper", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).commit();
        }
        return deviceId;
    }

    /** Device brand. */
    public String g() {
        return Build.BRAND;
    }

    /** Device model. */
    public String f() {
        return Build.MODEL;
    }
}
