/*
 * Converts timestamps into display strings and numbers: dates from seconds or milliseconds, the
 * month and year of an instant, hh:mm:ss durations, whole calendar months between two instants,
 * and yyyy-MM-dd parsing. Every method is static. The only state is the formatter fields, which
 * are built once when the class loads and shared by all callers. Timestamps are in milliseconds
 * except in formatDate, which takes seconds, and formatDuration, which takes a count of seconds.
 */
package com.cyvorio.en.base.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Indexed from Sunday at 0 through Saturday at 6.
     */
    private static final String[] weekdayNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd日", Locale.getDefault());
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    private static SimpleDateFormat shortMonthDayFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
    private static SimpleDateFormat isoYearMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    private static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy年MM月dd日");

    private static SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * The digits after the date are literal text, so formatting always prints 00:00:00 whatever
     * the time of day.
     */
    private static SimpleDateFormat midnightDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日HH:mm");

    /**
     * Pads an integer to at least two digits, so 5 prints as "05".
     */
    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

    public static String formatDate(long timeInSeconds){
        // Multiplies by 1000 to turn seconds into the milliseconds that Date expects.
        Date date = new Date(timeInSeconds * 1000);
        return dotDateFormat.format(date);
    }

    /*** 获取某一天的月 （根据时间戳单位：毫秒） */
    public static int getMonth(long timeInMillis) {
        try {
            Calendar c = Calendar.getInstance();
            Date date = new Date(timeInMillis);                                  // 结果 (时间戳单位毫秒)
            c.setTime(date);
            // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for
            // December.
            return c.get(Calendar.MONTH) + 1;
        } catch (Exception e) {
            // Any exception yields month 1 rather than propagating.
            return 1;
        }
    }

    /*** 获取某一天的年（根据时间戳单位：毫秒） */
    public static int getYear(long timeInMillis) {
        try {
            Calendar c = Calendar.getInstance();
            Date date = new Date(timeInMillis);                                  // 结果 (时间戳单位毫秒)
            c.setTime(date);
            return c.get(Calendar.YEAR);
        } catch (Exception e) {
            // Any exception yields year 1 rather than propagating.
            return 1;
        }
    }


    /**
     * 格式化以秒为单位的时长
     */
    public static String formatDuration(int timeInSecond){
        String result = "";
        if(timeInSecond <= 0){
            result = "00:00:00";
        } else {
            // Despite its name, s holds whole minutes, not seconds.
            final int s = timeInSecond / 60;
            if(s < 60){// 不到一个小时，使用 00:mm:ss 的时间格式
                // Here m holds the leftover seconds: for 125, s=2 and m=5, giving "00:02:05".
                final int m =  timeInSecond % 60;
                result = padTwoDigits(0) + ":" + padTwoDigits(s) + ":" + padTwoDigits(m);
            } else {// 一小时以上，使用 hh:mm:ss 的时间格式
                final int hh = s / 60;
                // Durations of 100 hours or more (360000 seconds and up) are clamped to the
                // largest two-digit value.
                if (hh > 99) {
                    result = "99:59:59";// 99小时,59分钟,59秒
                } else {
                    final int m = s % 60;
                    // Seconds left after removing whole hours and minutes: 3725 gives hh=1, m=2
                    // and ss=5, so the result is "01:02:05".
                    final int ss = timeInSecond - hh * 3600 - m * 60;
                    result = padTwoDigits(hh) + ":" + padTwoDigits(m) + ":" + padTwoDigits(ss);
                }
            }
        }
        return result;
    }

    /** 补齐两位字符串，显示时分秒时使用 */
    public static String padTwoDigits(int value){
        // Only 0 to 9 get a leading zero, so 7 becomes "07" while -3 and 12 print unchanged.
        if(value >= 0 && value < 10)
            return "0" + Integer.toString(value);
        else
            return "" + value;
    }

    /**
     * 获取两个时间之间相隔的月份（按自然月计算）
     */
    public static int monthsBetween(long lastTime, long currentTime){
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(new Date(lastTime));
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date(currentTime));
        Calendar presentDate = Calendar.getInstance();
        presentDate.setTime(new Date(currentTime));
        // One day is added so that this field's day-of-month is 1 exactly when currentTime falls
        // on the last day of its month.
        presentDate.add(Calendar.DATE, 1);

        // The year difference expressed in months.
        final int yearMonth = (currentDate.get(Calendar.YEAR) - lastDate.get(Calendar.YEAR)) * 12;
        final int monthDiff = currentDate.get(Calendar.MONTH) - lastDate.get(Calendar.MONTH);
        if (lastDate.get(Calendar.DAY_OF_MONTH) == 1 && presentDate.get(Calendar.DAY_OF_MONTH) == 1)
        {// 如果开始时间是某月1日，且当前日期加1为某月1日，则表明过了一个月了
            // Counts both end months as complete: January 1 to March 31 of one year gives 0 + 2 +
            // 1 = 3.
            return yearMonth + monthDiff + 1;
        } else if(lastDate.get(Calendar.DAY_OF_MONTH) != 1 && presentDate.get(Calendar.DAY_OF_MONTH) == 1){
            return yearMonth + monthDiff;
        } else if(lastDate.get(Calendar.DAY_OF_MONTH) == 1 && presentDate.get(Calendar.DAY_OF_MONTH) != 1){
            return yearMonth + monthDiff;
        } else {// 其它
            int value = yearMonth + monthDiff - 1;
            // A difference of zero or less returns 0; otherwise the raw difference is returned, so
            // January 15 to March 10 gives 2.
            return value < 0 ? 0 : (yearMonth + monthDiff);
        }
    }

    /**
     * Parses with the yyyy-MM-dd format and returns epoch milliseconds. On a ParseException it
     * prints the trace and returns the current time, because date starts as new Date().
     */
    public static long parseTimeMillis(String startTime) {
        Date date = new Date();
        try {
            date = isoDateFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

}
