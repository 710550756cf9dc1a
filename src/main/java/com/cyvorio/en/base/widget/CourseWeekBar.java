/*
 * Week-day header for the course calendar, whose constructor inflates the cv_week_bar_course
 * layout and attaches it directly as this bar's content.
 */
package com.cyvorio.en.base.widget;

import android.content.Context;
import android.view.LayoutInflater;

import com.cyvorio.en.R;
import com.cyvorio.rc.commons.widgets.calendarview.WeekBar;

public class CourseWeekBar extends WeekBar {

    public CourseWeekBar(Context context) {
        super(context);
        // 星期栏布局
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cv_week_bar_course, this, true);
    }

}
