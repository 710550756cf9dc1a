/*
 * A horizontal row for the weekday labels. Text colour is applied by walking the children
 * recursively.
 */
package com.cyvorio.rc.commons.widgets.calendarview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 日历顶部的星期栏（周日在前）。子类在构造时放入自己的星期文字；没有子视图时由 CalendarView 填入默认文字。
 */
public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** 星期文字的颜色 */
    public void setTextColor(int color) {
        setTextColor(this, color);
    }

    /**
     * Recurses into nested ViewGroups, so labels wrapped in containers are recoloured too. Views
     * added after the call keep their own colour.
     */
    private static void setTextColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                setTextColor((ViewGroup) child, color);
            }
        }
    }
}
