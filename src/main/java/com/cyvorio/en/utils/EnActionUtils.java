/*
 * Holds string constants used as action names. The fields are public static but not final.
 */
package com.cyvorio.en.utils;

/**
 * 广播Action
 * 
 */
public class EnActionUtils {

    public static String friendAction = "friend_action";

    public static String userInfoChange = "action_useer_info_change";

    public static String courseFinish = "action_course_finish";

    // 首页引导显示
    public static String mainHomeGuideShow = "action_main_home_guide_show";

    // tokenInvalid
    public static String tokenInvalid = "action_token_invalid";

    // 显示首页引导
    public static String showMainGuide = "action_show_main_guide";

}
