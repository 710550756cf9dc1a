/*
 * Reads a field under the first of several alias names present in a JSONObject, falling back to ""
 * or 0. has is checked before opt, so a present name wins even when its value does not convert: a
 * non-numeric string gives 0 from optInt.
 */
package com.cyvorio.rc.commons.xutils;

import org.json.JSONObject;

/**
 * 同一字段在不同接口里名字不同时，按给出的顺序取第一个存在的名字。
 */
public class JsonUtils {

    /** 没有任何一个名字时返回 "" */
    public static String getFirstString(JSONObject obj, String... names) {
        for (String name : names) {
            if (obj.has(name)) {
                return obj.optString(name);
            }
        }
        return "";
    }

    /** 没有任何一个名字时返回 0 */
    public static int getFirstInt(JSONObject obj, String... names) {
        for (String name : names) {
            if (obj.has(name)) {
                return obj.optInt(name);
            }
        }
        return 0;
    }
}
