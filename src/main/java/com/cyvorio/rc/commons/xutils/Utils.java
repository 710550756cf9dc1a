/*
 * Static helpers for screen and audio queries, speech-evaluation reference texts built from
 * sentence lists, punctuation stripping, current-user lookup, level icons and the update-failure
 * flow. The update flow is where these pieces connect: showUpdateFailedDialog offers a retry that
 * starts an update through the config service. It then registers the shared listener from
 * getConfigListener, which is pointed at the calling activity, so results show there.
 */
package com.cyvorio.rc.commons.xutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chivox.cube.pattern.LmText;
import com.chivox.cube.pattern.RefText;
import com.hyena.framework.database.DataBaseManager;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.MathUtils;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.database.tables.UserTable;
import com.cyvorio.rc.commons.services.config.OnlineConfigChangeListener;
import com.cyvorio.rc.commons.services.config.OnlineConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when
	 * the name is not found, so the method then returns 0.
	 */
	public static int getStatusBarHeight() {
		int result = 0;
		int resourceId = BaseApp.getAppContext().getResources()
				.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = BaseApp.getAppContext().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static boolean isLargeScreen(Context context) {
		// Masks out the size bits of screenLayout, so both large and xlarge screens count as
		// large.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isRingerNotNormal(Context context) {
		// True for silent or vibrate mode, that is, any mode other than normal.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;

	}

	public static RefText buildRefText(List<String> text, String refName) {
		List<LmText> lmTexts = toLmTexts(text);
		// The reference id is a fixed prefix plus refName, e.g. refName "u3" gives
		// "PAPER-000005-QT-u3".
		String refTextId = "PAPER-000005-QT-" + refName;
		return new RefText(refTextId, null, lmTexts, null, null);
	}

	public static List<LmText> toLmTexts(List<String> texts) {
		List<LmText> lmTexts = new ArrayList<LmText>();
		for (String text : texts) {
			// Each sentence becomes one LmText with the same second argument, and the input order
			// is kept.
			LmText lmText = new LmText(text, "1.0");
			lmTexts.add(lmText);
		}
		return lmTexts;
	}



	public static String stripPunctuation(String sentence) {
		// Null or empty input is returned unchanged. Otherwise ASCII and full-width punctuation
		// listed in the class is removed, e.g. "Hello, world!" becomes "Hello world"; if matching
		// throws, the original text is returned.
		if (!TextUtils.isEmpty(sentence)) {
		    try {
		        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@①#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		        Pattern p = Pattern.compile(regEx);
		        Matcher m = p.matcher(sentence);
		        sentence = m.replaceAll("");
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		return sentence;
	}

	public static UserItem getCurrentUser() {
		// Returns null when no one is logged in; otherwise looks up the user row by the login
		// user's userId through findByToken.
		if (BaseApp.getLoginUser() == null) {
			return null;
		} else {
			UserTable userTable = DataBaseManager.getInstance().getTable(UserTable.class);
			UserItem userItem = userTable.findByToken(BaseApp.getLoginUser().userId);
			return userItem;
		}
	}


	public static String getCurrentUserId() {
		// Returns an empty string rather than null when no one is logged in.
		return BaseApp.getLoginUser() == null ? "" : BaseApp.getLoginUser().userId;
	}

	public static int getLevelIconResId(String levelStr) {
		// Levels at or below 0 become 1, so "3" gives icon_lv3 and "0" gives icon_lv1; the result
		// is 0 when the app package has no drawable of that name.
		int levelNum = MathUtils.parseInt(levelStr);
		if (levelNum <= 0) {
			levelNum = 1;
		}
		int resId = BaseApp.getAppContext().getResources().getIdentifier("icon_lv" + levelNum, "drawable", BaseApp.getAppContext().getPackageName());
		return resId;
	}

	private static OnlineConfigChangeListener sConfigListener = null;

	/**
	 * 
	 * @Description: 获取单例OnlineConfigChangeListener
	 */
	static OnlineConfigChangeListener getConfigListener(final Activity activity,
			final int serviceStartId) {
		// Lazily creates one shared listener that every call reuses, showing its results on the
		// latest activity.
		if (sConfigListener == null) {
			sConfigListener = new UpdateConfigListener();
		}
		((UpdateConfigListener) sConfigListener).activity = activity;
		return sConfigListener;
	}

	/**
	 * 
	 * @Description: 弹出更新失败提示框
	 */
	static void showUpdateFailedDialog(final Activity activity,
			final int serviceStartId) {
		// Gets the config service through the app context under the "service_config" name.
		final OnlineConfigService onlineConfig = (OnlineConfigService) BaseApp
				.getAppContext().getSystemService("service_config");
		CommonDialogUtils.createDialog(
				activity, "更新失败", "重新下载", "取消", "网络情况不佳\n请切换WI-FI环境",
				new CommonDialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onButtonClick(FrameDialog dialog, int which) {
						// Button index 0 starts a new update and registers the shared listener, so
						// results reach this activity; every click then dismisses the dialog.
						if (which == 0) {
							// 重新更新客户端
							onlineConfig.startUpdate();
							onlineConfig.getObserver().addListener(
									getConfigListener(activity, serviceStartId));

						}
						dialog.dismiss();
					}
				}).show(null);
	}

}
