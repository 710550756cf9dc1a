/*
 * Static wrappers that forward analytics events, with or without string parameters, to
 * MobclickAgent using the application context from BaseApp.
 */
package com.cyvorio.rc.commons.xutils;

import com.hyena.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMengUtils {

	private static boolean initialized = false;

	public static void onEventWithParams(String eventName,
			HashMap<String, String> params) {
		MobclickAgent.onEvent(BaseApp.getAppContext(), eventName, params);
	}
	
	public static void onEvent(String eventName){
		MobclickAgent.a(BaseApp.getAppContext(),eventName);
	}


}
