/*
 * Records an analytics event by always writing it to the client log and, unless localOnly is set,
 * forwarding it to UMengUtils. It uses the parameterised call only when params is non-null.
 */
package com.cyvorio.rc.commons.xutils;

import com.hyena.framework.clientlog.LogUtil;

import java.util.HashMap;

/**
 * 埋点：事件写入日志，并上报友盟。
 */
public class BoxLogUtils {

    private static final String TAG = "BoxLog";

    /**
     * @param params    事件参数，可为 null
     * @param localOnly 为 true 时只写日志，不上报
     */
    public static void logEvent(String eventId, HashMap<String, String> params, boolean localOnly) {
        LogUtil.log(TAG, eventId + (params != null ? " " + params : ""));
        if (!localOnly) {
            if (params != null) {
                UMengUtils.onEventWithParams(eventId, params);
            } else {
                UMengUtils.onEvent(eventId);
            }
        }
    }

    /**
     * Same behaviour under a second name; it delegates straight to logEvent.
     */
    public static void onEvent(String eventId, HashMap<String, String> params, boolean localOnly) {
        logEvent(eventId, params, localOnly);
    }
}
