package com.cyvorio.en.base.utils;

/**
 * 算分工具
 *
 */
public class ScoreUtils {
    /**
     * 倍率
     */
    private static float defaultScale = 1.0f;
}
