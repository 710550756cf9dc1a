/*
 * Formats dates and durations with shared static SimpleDateFormat patterns in Chinese style.
 * formatDuration splits milliseconds into minutes, seconds and hundredths, padding each part
 * through padTwoDigits.
 */
package com.cyvorio.rc.commons.xutils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
	
	private static final String[] weekdayNames = {"周日", "周一", "周二", "周三", "周四",
		"周五", "周六"};
	
	private static SimpleDateFormat dayFormat = 
		new SimpleDateFormat("dd日", Locale.getDefault());
	
	private static SimpleDateFormat monthDayFormat = 
		new SimpleDateFormat("MM月dd日", Locale.getDefault());
	
	private static SimpleDateFormat monthDayShortFormat = 
		new SimpleDateFormat("M月d日", Locale.getDefault());
	
	private static SimpleDateFormat timeFormat = 
		new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

	private static SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");

	private static SimpleDateFormat midnightDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:00", Locale.getDefault());

	public static int defaultCount = 10;

	/**
	 * 将毫秒转化成 分'秒"百分之一秒
	 */
	public static String formatDuration(int millis) {
		// Zero and negative durations both give the zero string.
		if (millis <= 0) {
			return "00'00\"00";
		}
		int temp = millis % 1000;
		int min = (int) (millis / 1000 / 60);
		int sec = (int) ((millis / 1000) - min * 60);
		// Example: 83456 ms gives temp 456 then 45, min 1 and sec 23, so "01'23\"45". Minutes are
		// not capped, so 6000000 ms gives "100'00\"00".
		temp /= 10;
		return padTwoDigits(min) + "'" + padTwoDigits(sec) + "\"" + padTwoDigits(temp);
	}

	public static String padTwoDigits(int value) {
		// Only 0 to 9 are padded; -5 stays "-5" and 123 stays "123".
		if (value >= 0 && value < 10)
			return "0" + Integer.toString(value);
		else
			return value + "";
	}

}
