/*
 * Tells whether a playback key names a BukeListen page by a non-empty, case-sensitive substring
 * check.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

/**
 * 布克听：布克听的页面自己播放音频，这期间背景音效服务不出声。
 */
public class BukeListenUtils {

    /**
     * 播放 key（页面类名）是否属于布克听页面。本应用没有布克听页面。
     */
    public static boolean isBukeListen(String key) {
        return !TextUtils.isEmpty(key) && key.contains("BukeListen");
    }
}
