/*
 * Builds server base URLs and the common request parameters for the app's HTTP calls. A static
 * current environment, online by default, picks a string array of four server addresses, or four
 * saved preferences in custom mode. buildBaseUrl takes one slot of that array by API type and
 * prepends the scheme. The environment is read on every call, so setCurrentEnv changes every URL
 * built afterwards. getCommonParams and getCommonQueryString send the same device and app fields
 * as JSON or as a query string, and the two services they need are looked up on first use and then
 * cached in static fields.
 */
package com.cyvorio.rc.commons.xutils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.hyena.framework.app.activity.bean.BasicUserInfo;
import com.hyena.framework.bean.KeyValuePair;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ResourceUtils;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.en.services.security.SecurityService;
import com.cyvorio.rc.commons.services.UmengService;
import com.mob.tools.utils.DeviceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonOnlineServices {
	/**
	 * Both fields are filled lazily by the private getters below and then reused; a value set
	 * beforehand skips the system-service lookup.
	 */
	protected static UmengService umengService;
	protected static SecurityService securityService;

	private static OnlineApiEnv currentEnv = OnlineApiEnv.mode_online;

	/**
	 * 是否支持https
	 */
	public static boolean httpsEnabled = true;

	public static void setCurrentEnv(OnlineApiEnv currentEnv) {
		CommonOnlineServices.currentEnv = currentEnv;
	}

	public static OnlineApiEnv getCurrentEnv() {
		return currentEnv;
	}

	/**
	 * Slots follow OnlineApiType order: 0 php_shark, 1 php_old, 2 php_pay, 3 web. Entries hold the
	 * address without its scheme, since only "http" or "https" is put in front.
	 */
	public static String buildBaseUrl(boolean enableHttps, OnlineApiType type, OnlineApiEnv env) {
		String []urls = getServerUrls(env);
		String suffix = urls[0];
		switch (type) {
			case php_shark:
				suffix = urls[0];
				break;
			case php_old:
				suffix = urls[1];
				break;
			case php_pay:
				suffix = urls[2];
				break;
			case web:
				suffix = urls[3];
				break;
		}
		// Only mode_develop forces plain http. mode_buke_listening_develop reads the same develop
		// array but still gets https when asked.
		return (enableHttps && env != OnlineApiEnv.mode_develop) ? "https" + suffix : "http" + suffix;
	}

	/**
	 * The id from ResourceUtils.c is passed to getStringArray, so each named array must exist and
	 * hold at least four entries; otherwise reading the web slot throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] getServerUrls(OnlineApiEnv env) {
		int urlArrayId;
		switch (env) {
			case mode_online:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "online");
				break;
			case mode_preview:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "preview");
				break;
			case mode_debug:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "debug");
				break;
			case mode_develop:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "develop");
				break;
			case mode_tk_preview:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "tk_preview");
				break;
			case mode_tk_debug:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "tk_debug");
				break;
			case mode_buke_listening_debug:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "buke_listening_debug");
				break;
			case mode_buke_listening_preview:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "buke_listening_preview");
				break;
			case mode_buke_listening_online:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "buke_listening_online");
				break;
			case mode_buke_listening_develop:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "develop");
				break;
			// Custom mode skips resources and returns four saved preferences, in the same slot
			// order as OnlineApiType.
			case mode_custom:
				return new String[] {
						AppPreferences.getStringValue("user_http_location_shark"),
						AppPreferences.getStringValue("user_http_location_server_new"),
						AppPreferences.getStringValue("user_http_location_pay"),
						AppPreferences.getStringValue("user_http_location_fe")
				};
			default:
				urlArrayId = ResourceUtils.c(BaseApp.getAppContext(), "online");
				break;
		}
		String []urls = BaseApp.getAppContext().getResources().getStringArray(urlArrayId);
		return urls;
	}

	/**
	 * 获取通用服务地址
	 */
	public static String getSharkUrl(boolean isHttps) {
		return buildBaseUrl(isHttps, OnlineApiType.php_shark, getCurrentEnv());
	}

	/**
	 * 获取业务服务地址
	 */
	public static String getBaseUrl(boolean isHttps) {
		return buildBaseUrl(isHttps, OnlineApiType.php_old, getCurrentEnv());
	}

	/**
	 * 获取支付服务地址
	 */
	public static String getPayUrl(boolean isHttps) {
		return buildBaseUrl(isHttps, OnlineApiType.php_pay, getCurrentEnv());
	}

	/**
	 * source, version and channel are put outside the try, so a JSONException there reaches the
	 * caller. A failure inside the try is swallowed, and the object comes back with only the
	 * fields put before it.
	 */
	public static JSONObject getCommonParams() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("source", "androidRCStudent");
		jsonObject.put("version", VersionUtils.getVersionCode(BaseApp.getAppContext()));
		jsonObject.put("channel", getSecurityService().getChannel(BaseApp.getAppContext()));
		try {
			jsonObject.put("deviceId", DeviceHelper.a(BaseApp.getAppContext()).h());
			jsonObject.put("umid", getUmengService().getUmid(BaseApp.getAppContext()));
			jsonObject.put("deviceVersion", Build.VERSION.RELEASE);
			// Spaces become underscores here, while getCommonQueryString drops them: model "Model
			// A 1" gives "Model_A_1" in JSON but "ModelA1" in the query string.
			jsonObject.put("deviceType", Build.MODEL.replace(" ", "_"));
			BasicUserInfo user = BaseApp.getLoginUser();
			if (user != null && !TextUtils.isEmpty(user.token)) {
				jsonObject.put("token", BaseApp.getLoginUser().token);
			}
		} catch (Exception e) {

		}
		return jsonObject;
	}

	/**
	 * 获取通用请求参数query_string类型
	 */
	public static String getCommonQueryString() {
		// Every pair, the first included, starts with "&", so the result goes after an existing
		// query part.
		StringBuilder builder = new StringBuilder();
		builder.append("&").append("source");
		builder.append("=");
		builder.append("androidRCStudent");
		builder.append("&").append("version");
		builder.append("=");
		builder.append(String.valueOf(VersionUtils.getVersionCode(BaseApp.getAppContext())));
		BasicUserInfo loginUser = BaseApp.getLoginUser();
		String token = loginUser != null ? loginUser.token : null;
		if (!TextUtils.isEmpty(token)) {
			try {
				// Only the token is URL-encoded; if encoding fails, the token pair is left out and
				// the rest is still built.
				token = URLEncoder.encode(token, "utf-8");
				builder.append("&").append("token");
				builder.append("=");
				builder.append(token);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		builder.append("&").append("appVersion");
		builder.append("=");
		builder.append(VersionUtils.getVersionName(BaseApp.getAppContext()));
		builder.append("&").append("platform");
		builder.append("=");
		builder.append("Android");
		builder.append("&").append("appName");
		builder.append("=");
		builder.append("RCStudent");
		builder.append("&").append("channel");
		builder.append("=");
		builder.append(getSecurityService().getChannel(BaseApp.getAppContext()));
		builder.append("&deviceId=" + DeviceHelper.a(BaseApp.getAppContext()).h());
		builder.append("&umid=" + getUmengService().getUmid(BaseApp.getAppContext()));
		builder.append("&deviceVersion=" + Build.VERSION.RELEASE);
		builder.append("&deviceType=" + Build.MODEL.replaceAll(" ", ""));
		return builder.toString() ;
	}

	/**
	 * 使用能量卡接口
	 */
	public static String getPowerCardUseUrl() {
		// Uses the class-wide httpsEnabled flag, so clearing that flag switches this endpoint to
		// http.
		return new StringBuffer().append(getSharkUrl(httpsEnabled)).append("/prop/power/card-use").toString();
	}

	/**
	 * Returns one "data" pair holding the common JSON plus transaction; if getCommonParams throws,
	 * obj stays null and the value is an empty string.
	 */
	public static ArrayList<KeyValuePair> getUseOnePowerCardParams() {
		JSONObject obj = null;
		try {
			obj = getCommonParams();
			obj.put("transaction", "useOnePowerCard");
			if (BaseApp.getLoginUser() != null) {
				obj.put("token", BaseApp.getLoginUser().token) ;
			}
		} catch (Exception e) {

		}
		ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
		pairs.add(new KeyValuePair("data", obj != null ? obj.toString() : ""));
		return pairs ;
	}

	@SuppressLint("WrongConstant")
	private static UmengService getUmengService() {
		if (umengService == null) {
			umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
		}
		return umengService;
		}

	@SuppressLint("WrongConstant")
	private static SecurityService getSecurityService() {
		if (securityService == null) {
			securityService = 
				(SecurityService) BaseApp.getAppContext().getSystemService("com.cyvorio.security");
		}
		return securityService;
	}

	public enum OnlineApiEnv {
		mode_online(3), mode_preview(2), mode_debug(1), mode_develop(0),
		mode_tk_preview(6), mode_tk_debug(5),
		mode_custom(4),
		mode_buke_listening_debug(7),
		mode_buke_listening_preview(8),
		mode_buke_listening_online(9),
		mode_buke_listening_develop(10);

		/**
		 * index is its own number, not the ordinal: mode_online has ordinal 0 but index 3.
		 */
		int index ;

		private OnlineApiEnv(int index) {
			this.index = index ;
		}
	}

	/**
	 * Declaration order matches the slot each type reads in buildBaseUrl.
	 */
	public enum OnlineApiType {
		php_shark, php_old, php_pay, web
	}
}
