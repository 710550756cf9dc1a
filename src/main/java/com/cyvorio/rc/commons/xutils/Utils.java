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
import com.cyvorio.rc.commons.player.question.homework.HWEnAudioQuestionView;
import com.cyvorio.rc.commons.services.config.OnlineConfigChangeListener;
import com.cyvorio.rc.commons.services.config.OnlineConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Returns 0 when the platform status_bar_height dimen is not found.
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
		// Compares the size class against LARGE, so xlarge screens also count.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * True for both silent and vibrate ringer modes.
	 */
	public static boolean isRingerNotNormal(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;

	}

	public static RefText buildRefText(List<String> text, String refName) {
		List<LmText> lmTexts = toLmTexts(text);
		// The id is the fixed prefix plus refName, e.g. refName "12" gives "PAPER-000005-QT-12".
		String refTextId = "PAPER-000005-QT-" + refName;
		return new RefText(refTextId, null, lmTexts, null, null);
	}

	/**
	 * Builds one LmText per string, in input order.
	 */
	public static List<LmText> toLmTexts(List<String> texts) {
		List<LmText> lmTexts = new ArrayList<LmText>();
		for (String text : texts) {
			LmText lmText = new LmText(text, "1.0");
			lmTexts.add(lmText);
		}
		return lmTexts;
	}



	public static void highlightScores(TextView textView, String markText,
									   String entity) {
		HWEnAudioQuestionView.QuestionStatus questionStatus = new HWEnAudioQuestionView.QuestionStatus(entity);
		SpannableStringBuilder builder = new SpannableStringBuilder(markText);
		if (!TextUtils.isEmpty(markText)) {
			// Matching runs on a lowercased copy, so only score words in lowercase can match.
			String text = markText.toLowerCase();
			int endPosition = 0;
			// Each search starts at the previous word's inclusive end, so a repeated word maps to
			// its next occurrence. For example, "cat" found at 4 gives end 6.
			for (int i = 0; i < questionStatus.scoreBeans.size(); i++) {
				HWEnAudioQuestionView.EnScoreBean enScoreBean = questionStatus.scoreBeans.get(i);
				//打分单词
				String markwordText = enScoreBean.word;
				//起始索引，从上一个单词的结束索引处开始查找
				int index = text.indexOf(markwordText, endPosition);
				//结束索引
				endPosition = markwordText.length() + index - 1;
				//起始索引、结束索引容错校验
				if (index < 0 || TextUtils.isEmpty(markwordText)) {
					// If there is no match or the word is empty, the bean's own indices are used.
					index = enScoreBean.startIndex;
					endPosition = enScoreBean.endIndex;
				}
				//索引越界校验
				if (endPosition <= text.length() && endPosition + 1 <= text.length()) {
					// A negative start is clamped to 0. The span end is endPosition + 1 because
					// endPosition is inclusive, and the check above keeps it within the text.
					int start = index < 0 ? 0 : index;
					builder.setSpan(new ForegroundColorSpan(
									questionStatus.getColor(questionStatus.scoreBeans.get(i).scoreLevel)),
							start, endPosition + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			textView.setText(builder);
		} else {
			// Empty or null mark text is shown as it is, in the fixed red colour.
			textView.setText(markText);
			textView.setTextColor(Color.parseColor("#fd5464"));
		}
	}

	public static void setScoreText(TextView markTextView, String answerText, int total) {
		HWEnAudioQuestionView.QuestionStatus questionStatus = new HWEnAudioQuestionView.QuestionStatus();
		markTextView.setText(answerText);
		if (!TextUtils.isEmpty(answerText)) {
			// Scores of 80 and up give type 1, 55 to 79 give 0, and below 55 give 2. For example,
			// 60 gives 0.
			int type = total >= 80 ? 1 : (total >= 55 ? 0 : 2);
			markTextView.setTextColor(questionStatus.getColor(type));
		} else {
			markTextView.setTextColor(Color.parseColor("#fd5464"));
		}
	}
	public static String stripPunctuation(String sentence) {
		// Null or empty input is returned unchanged.
		if (!TextUtils.isEmpty(sentence)) {
		    try {
		        // Removes ASCII and full-width punctuation. Hyphens, underscores and the ASCII
		        // double quote are kept.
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
		// Returns null when nobody is logged in.
		if (BaseApp.getLoginUser() == null) {
			return null;
		} else {
			UserTable userTable = DataBaseManager.getInstance().getTable(UserTable.class);
			UserItem userItem = userTable.findByToken(BaseApp.getLoginUser().userId);
			return userItem;
		}
	}


	public static String getCurrentUserId() {
		// Returns an empty string, not null, when logged out.
		return BaseApp.getLoginUser() == null ? "" : BaseApp.getLoginUser().userId;
	}

	public static int getLevelIconResId(String levelStr) {
		int levelNum = MathUtils.parseInt(levelStr);
		// Levels of 0 or below fall back to 1, e.g. "0" gives icon_lv1. The result is 0 if no such
		// drawable exists.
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
		// Lazily creates one shared listener that every call reuses.
		if (sConfigListener == null) {
			sConfigListener = new UpdateConfigListener();
		}
		return sConfigListener;
	}

	/**
	 * 
	 * @Description: 弹出更新失败提示框
	 */
	static void showUpdateFailedDialog(final Activity activity,
			final int serviceStartId) {
		final OnlineConfigService onlineConfig = (OnlineConfigService) BaseApp
				.getAppContext().getSystemService("service_config");
		CommonDialogUtils.createDialog(
				activity, "更新失败", "重新下载", "取消", "网络情况不佳\n请切换WI-FI环境",
				new CommonDialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onButtonClick(FrameDialog dialog, int which) {
						// Button 0 restarts the update and registers the shared listener. Every
						// button dismisses the dialog.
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
