/*
 * Composes a vertical layout of a WeekBar above a SimpleMonthView and holds all calendar state:
 * the shown year and month, the selected day, the scheme dates and the allowed month range. The
 * month view calls back into buildMonth to get its 42 cells on each draw, and into onDayClick on a
 * tap. Month changes go through showMonth, which clamps to the range and notifies only on a real
 * change. Selection goes through select, which notifies with whether a tap caused it. Both child
 * classes can be replaced by naming them in layout attributes; they are created by reflection.
 */
package com.cyvorio.rc.commons.widgets.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 月历：星期栏加一个月的日期格子，可标记日期（scheme）、选中日期，并限定可显示的月份范围。
 * 布局属性 week_bar_view / month_view 可指定 WeekBar / SimpleMonthView 子类的完整类名。
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        /** isClick 为 true 表示用户点按选中，false 表示代码选中 */
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final WeekBar weekBar;
    private final SimpleMonthView monthView;
    private int year;
    private int month;
    /**
     * This may hold a Calendar from an earlier page. Matching with the current cells works because
     * Calendar.equals compares dates only.
     */
    private Calendar selected;
    /**
     * Searched linearly by createDay for every cell. It is never null, because setSchemeDate
     * replaces null with an empty list.
     */
    private List<Calendar> schemeDates = new ArrayList<Calendar>();
    /**
     * The month range defaults to January 1970 through December 2100, inclusive.
     */
    private int minYear = 1970;
    private int minMonth = 1;
    private int maxYear = 2100;
    private int maxMonth = 12;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        weekBar = (WeekBar) newView(context, getAttribute(attrs, "week_bar_view"), WeekBar.class);
        // Default weekday labels are added only if the WeekBar subclass put no children of its
        // own. They are Sunday first, to match the column order of buildMonth, and each takes
        // equal weight.
        if (weekBar.getChildCount() == 0) {
            for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
                TextView label = new TextView(context);
                label.setText(name);
                label.setGravity(Gravity.CENTER);
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                label.setPadding(0, padding, 0, padding);
                weekBar.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // setCalendarView must run before the first draw; otherwise SimpleMonthView.onDraw draws
        // nothing.
        monthView = (SimpleMonthView) newView(context, getAttribute(attrs, "month_view"), SimpleMonthView.class);
        monthView.setCalendarView(this);
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        // java.util.Calendar months start at 0, so 1 is added to keep this class's 1-based months.
        month = today.get(java.util.Calendar.MONTH) + 1;
        setTextColor(0xffff7070, 0xff333333, 0xffcccccc, 0xff333333, 0xffffffff);
    }

    private static String getAttribute(AttributeSet attrs, String name) {
        // Matches by attribute name alone, ignoring namespace, and returns the raw string value.
        // It returns null when attrs is null or the name is absent, and null then selects the
        // default class in newView.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (name.equals(attrs.getAttributeName(i))) {
                    return attrs.getAttributeValue(i);
                }
            }
        }
        return null;
    }

    private static Object newView(Context context, String className, Class<?> defaultClass) {
        try {
            Class<?> clz = className == null ? defaultClass : Class.forName(className);
            // The class must have a public constructor that takes only a Context. A missing class,
            // a missing constructor or a constructor that throws is wrapped in
            // IllegalArgumentException, which fails construction of the CalendarView.
            return clz.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("calendar view class " + className, e);
        }
    }

    /** 星期栏的背景色与文字颜色 */
    public void setWeeColor(int weekBackground, int weekTextColor) {
        weekBar.setBackgroundColor(weekBackground);
        // Recolours only the TextViews the bar holds at call time.
        weekBar.setTextColor(weekTextColor);
    }

    /**
     * 日期文字的颜色：今天、本月、相邻月份、有标记的日期、选中的日期。
     */
    public void setTextColor(int currentDayTextColor, int curMonthTextColor, int otherMonthTextColor,
                             int schemeTextColor, int selectedTextColor) {
        // These paints are the month view's protected fields, which this class writes directly.
        monthView.mCurDayTextPaint.setColor(currentDayTextColor);
        monthView.mCurMonthTextPaint.setColor(curMonthTextColor);
        monthView.mOtherMonthTextPaint.setColor(otherMonthTextColor);
        monthView.mSchemeTextPaint.setColor(schemeTextColor);
        monthView.mSelectTextPaint.setColor(selectedTextColor);
        monthView.invalidate();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    /** 可显示的月份范围（含两端，月份从 1 开始） */
    public void setRange(int minYear, int minMonth, int maxYear, int maxMonth) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        // Re-clamps the month currently shown. If it now lies outside the new range, the view
        // jumps to the nearest bound and the month listener fires.
        showMonth(year, month);
    }

    /** 标记的日期，按年月日匹配，带标记文字和颜色 */
    public void setSchemeDate(List<Calendar> schemeDates) {
        // Only invalidates. Cells pick up the schemes when buildMonth runs on the next draw.
        this.schemeDates = schemeDates != null ? schemeDates : new ArrayList<Calendar>();
        monthView.invalidate();
    }

    /** 显示 date（年、月[、日] 的数字文本）所在的月份 */
    public void setCurrentMonth(String[] date) {
        // date needs at least two numeric elements. A non-numeric element makes parseInt throw
        // NumberFormatException. Any third element is ignored.
        showMonth(Integer.parseInt(date[0]), Integer.parseInt(date[1]));
    }

    /** 显示该日所在的月份并选中该日 */
    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month);
        // If the month was clamped to a range bound, the shown month differs from the request and
        // nothing is selected.
        if (this.year == year && this.month == month) {
            select(createDay(year, month, day), false);
        }
    }

    Calendar getSelected() {
        return selected;
    }

    void onDayClick(Calendar calendar) {
        // A tap on a leading or trailing day from a neighbouring month first moves to that month.
        if (!calendar.isCurrentMonth()) {
            showMonth(calendar.getYear(), calendar.getMonth());
            // If the range clamped the move to a different month, the tapped day is outside the
            // range and the tap is ignored.
            if (this.year != calendar.getYear() || this.month != calendar.getMonth()) {
                return;
            }
            // The tapped Calendar was built for the old page, so its flag is corrected before it
            // becomes the selection.
            calendar.setCurrentMonth(true);
        }
        select(calendar, true);
    }

    private void select(Calendar calendar, boolean isClick) {
        // Selecting does not change the shown month.
        selected = calendar;
        monthView.invalidate();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(calendar, isClick);
        }
    }

    /** 切换到某月（超出范围时取最近的边界月份），月份变化时通知 */
    private void showMonth(int year, int month) {
        // Turns a year and month into a single month count so that clamping is one comparison. For
        // example, 2024-03 becomes 24290; 24290 / 12 = 2024 and 24290 % 12 + 1 = 3.
        int index = year * 12 + month - 1;
        index = Math.max(minYear * 12 + minMonth - 1, Math.min(maxYear * 12 + maxMonth - 1, index));
        int newYear = index / 12;
        int newMonth = index % 12 + 1;
        // If nothing changed, there is no redraw and no listener call.
        if (newYear == this.year && newMonth == this.month) {
            return;
        }
        this.year = newYear;
        this.month = newMonth;
        monthView.invalidate();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(newYear, newMonth);
        }
    }

    /** 当前月份页的 42 个格子，从含 1 号那一周的周日开始 */
    void buildMonth(List<Calendar> items) {
        items.clear();
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar day = java.util.Calendar.getInstance();
        // clear() drops the current time and other fields, so set() gives midnight on the first of
        // the month.
        day.clear();
        day.set(year, month - 1, 1);
        // DAY_OF_WEEK has Sunday = 1, so this steps back to the Sunday that starts the first week.
        // If the 1st is a Wednesday (4), it adds -3.
        day.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - day.get(java.util.Calendar.DAY_OF_WEEK));
        // 42 cells are six full weeks, always enough for any month however its first day falls,
        // with neighbouring-month days filling the rest.
        for (int i = 0; i < 42; i++) {
            Calendar calendar = createDay(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                    day.get(java.util.Calendar.DAY_OF_MONTH));
            calendar.setCurrentDay(calendar.isSameDay(today.get(java.util.Calendar.YEAR),
                    today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH)));
            items.add(calendar);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    private Calendar createDay(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        // Marks whether the cell is in the month currently shown. This drives the text colour and
        // the page switch in onDayClick.
        calendar.setCurrentMonth(year == this.year && month == this.month);
        for (Calendar scheme : schemeDates) {
            if (scheme.isSameDay(year, month, day)) {
                calendar.setScheme(scheme.getScheme());
                calendar.setSchemeColor(scheme.getSchemeColor());
                // If several scheme entries share a date, the first one in the list wins.
                break;
            }
        }
        return calendar;
    }
}
