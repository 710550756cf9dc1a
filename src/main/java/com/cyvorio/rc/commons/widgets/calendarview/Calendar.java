/*
 * A plain, serialisable value object for one calendar cell. Identity is the year, month and day
 * alone: equals and hashCode ignore the scheme and the two flags, so a freshly built cell matches
 * a stored selection for the same date. The flag setters are package-private and are set only by
 * the calendar view code in this package.
 */
package com.cyvorio.rc.commons.widgets.calendarview;

import java.io.Serializable;

/**
 * 日历上的一天（月份从 1 开始）。scheme 为该天的标记文字，非空即为有标记，schemeColor 为标记颜色。
 */
public class Calendar implements Serializable {

    private int year;
    private int month;
    private int day;
    private String scheme;
    private int schemeColor;
    /** 是否属于当前显示的月份 */
    private boolean currentMonth;
    /** 是否是今天 */
    private boolean currentDay;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /** 同一天 */
    boolean isSameDay(int year, int month, int day) {
        // Compares only the three date fields.
        return this.year == year && this.month == month && this.day == day;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores scheme and flags. Because of this, CalendarView's stored selection
        // still equals the new Calendar objects that buildMonth creates on every redraw.
        return o instanceof Calendar && ((Calendar) o).isSameDay(year, month, day);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal days hash equally. For example,
        // 2024-03-15 gives (24288 + 3) * 31 + 15 = 753036.
        return (year * 12 + month) * 31 + day;
    }
}
