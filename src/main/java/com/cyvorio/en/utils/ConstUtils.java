package com.cyvorio.en.utils;

/**
 * 常量类
 * 
 */
public class ConstUtils {
    /** 切换环境  */
    public static String debugEnvMode = "debug_env_mode";
}
