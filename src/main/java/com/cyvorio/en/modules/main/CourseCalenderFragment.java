/*
 * Learning calendar. It fetches the course calendar once on view creation (loadDefaultData, then
 * onProcess, then onGet) and shows one marked date per course day in a CalendarView, beside a
 * month picker that spans the start month to the end month. The picker and the calendar stay in
 * step through shared state: currentDate holds year, month and day as strings, monthIndex holds
 * the picker position, and monthLabels holds the month number shown at each position. Choosing a
 * month in the picker scrolls the calendar, and a calendar month change moves the picker back
 * through findCurrentMonthIndex. Tapping a marked day acts on the first character of its scheme
 * string.
 */
package com.cyvorio.en.modules.main;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.ToastUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.DateUtil;
import com.cyvorio.en.base.utils.EnTypefaceUtils;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.OnlineCourseCalendarInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.payment.CoursePurchaseFragment;
import com.cyvorio.en.question.carnival.CarnivalEntranceFragment;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.widgets.calendarview.Calendar;
import com.cyvorio.rc.commons.widgets.calendarview.CalendarView;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类描述:    学习日历
 */

public class CourseCalenderFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.calendarView)
    private CalendarView calendarView;

    @AttachViewId(R.id.select_date_year)
    public EnTextView yearText;

    @AttachViewId(R.id.np_month)
    private NumberPickerView monthPicker;

    @AttachViewId(R.id.tv_finish_count)
    public EnTextView finishCountText;

    @AttachViewId(R.id.iv_scroll_up)
    private ImageView scrollUpButton;

    @AttachViewId(R.id.iv_scroll_down)
    private ImageView scrollDownButton;

    @AttachViewId(R.id.btn_back)
    public ImageView backButton;

    @AttachViewId(R.id.layout_renew)
    public FrameLayout renewLayout;

    /**
     * Month numbers 1 to 12 as strings, one per picker position. The value-change listener
     * compares neighbouring labels here to detect a year change.
     */
    private String[] monthLabels;

    private OnlineCourseCalendarInfo courseCalendarInfo;

    /**
     * Index 0 is the year, 1 the month and 2 the day; onGet sets the day to "1".
     */
    private String[] currentDate = new String[3];

    /**
     * Picker position; the scroll buttons clamp it to 0..monthCount.
     */
    private int monthIndex = 0;

    private int startYear = 0;
    private int startMonth = 0;
    private int endYear = 0;
    private int endMonth = 0;

    /**
     * Result of DateUtil.monthsBetween for the start and end dates; the picker has monthCount + 1
     * positions.
     */
    private int monthCount = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_course_calender, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        calendarView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        backButton.setOnClickListener(this);
        renewLayout.setOnClickListener(this);
        scrollUpButton.setOnClickListener(this);
        scrollDownButton.setOnClickListener(this);

        monthPicker.setContentTextTypeface(EnTypefaceUtils.loadTypeface("fonts/Quicksand.ttf"));
        calendarView.setWeeColor(getActivity().getResources().getColor(R.color.transparent),
                getActivity().getResources().getColor(R.color.color_57b0f7));

        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar, boolean isClick) {
                // A tapped day without a scheme is not a course day. The only feedback is the
                // holiday toast when its date string equals an entry of vacationDays; otherwise
                // nothing happens.
                if (isClick && TextUtils.isEmpty(calendar.getScheme())) {
                    // Month and day are zero-padded: month 3 and day 7 become 03 and 07. Only
                    // entries written in that exact form can match.
                    String date = calendar.getYear()+"-"+String.format("%02d", calendar.getMonth())+"-"+String.format("%02d", calendar.getDay());
                    // The null check means the loop does nothing before onGet has stored the data.
                    for (int i = 0; courseCalendarInfo != null && i < courseCalendarInfo.vacationDays.size(); i++) {
                        if (TextUtils.equals(date, courseCalendarInfo.vacationDays.get(i))) {
                            ToastUtil.showShortToast(getContext(), "春节不上课，要好好休息哦");
                            break;
                        }
                    }
                    return;
                }

                // The scheme is built in onGet as String.valueOf(status) + lessonDay. For a
                // one-digit status, the first character is the status and substring(1) is the
                // lesson day.
                if (isClick && !TextUtils.isEmpty(calendar.getScheme())) {
                    // Prefix 5 only shows a toast, and 6 opens the carnival entrance. Prefixes 1,
                    // 2 and 4 open the course directory for that lesson day, and any other prefix
                    // reports the course as locked.
                    if (calendar.getScheme().startsWith("5")) {
                        ToastUtils.showToast(getContext(), "嘉年华暂未开放");
                    } else if (calendar.getScheme().startsWith("6")) {
                        openCarnival(calendar.getScheme().substring(1)+"");
                    } else if (calendar.getScheme().startsWith("1") || calendar.getScheme().startsWith("2") || calendar.getScheme().startsWith("4")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("lesson_day", calendar.getScheme().substring(1)+"");

                        CourseDirectoryFragment courseDirectoryFragment = (CourseDirectoryFragment) newFragment(getContext(), CourseDirectoryFragment.class);
                        courseDirectoryFragment.setArguments(bundle);
                        showFragment(courseDirectoryFragment);
                    } else {
                        ToastUtil.showShortToast(getContext(), "课程尚未解锁");
                    }
                }
            }
        });
        calendarView.setTextColor(0xff873417, 0xffd9dae8, 0xffffffff, 0xffffffff, 0xffffffff);

        // Starts the only request; onProcess does not look at the id.
        loadDefaultData(1);
    }

    private void openCarnival(String lessonDay) {
        Bundle args = new Bundle();
        args.putString("lesson_day", lessonDay);
        BaseUIFragment fragment = newFragment(getContext(), CarnivalEntranceFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private String[] buildMonthLabels() {
        String[] labels = new String[monthCount + 1];
        for (int i =0; i < monthCount + 1; i++) {
            // Position i shows (startMonth + i - 1) % 12 + 1, which wraps after 12. For example,
            // startMonth 11 with monthCount 3 gives 11, 12, 1, 2.
            labels[i] = String.valueOf((startMonth + i - 1)%12+1);
        }
        monthLabels = labels;
        return labels;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_renew:
                showFragment(newFragment(getContext(), CoursePurchaseFragment.class));
                UMengUtils.onEvent("studyCalendar_recharge_click");
                break;
            case R.id.iv_scroll_up:
                monthIndex--;
                // Clamped to the range 0..monthCount that onGet sets on the picker.
                monthIndex = Math.max(monthIndex, 0);
                monthPicker.a(monthIndex);
                break;
            case R.id.iv_scroll_down:
                monthIndex++;
                // Clamped at monthCount, the last picker position.
                monthIndex = Math.min(monthIndex, monthCount);
                monthPicker.a(monthIndex);
                break;
        }
    }


    @Override
    public BaseObject onProcess(int from, int result, Object... objects) {
        // The id and the extra arguments are not used, so every load fetches the same calendar
        // URL.
        String url = OnlineServices.getCourseCalendarUrl();
        DataAcquirer<OnlineCourseCalendarInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineCourseCalendarInfo());
    }

    @Override
    public void onGet(int from, int result, BaseObject baseObject, Object... objects) {
        super.onGet(from, result, baseObject, objects);

        courseCalendarInfo = (OnlineCourseCalendarInfo) baseObject;
        // A null result skips the whole setup below, leaving the screen unfilled.
        if (courseCalendarInfo != null) {
            // currentCourseDate is split on "-" into year, month and day. Only year and month go
            // into currentDate, and the day is forced to 1. cDate keeps the real day for
            // highlighting the current course day below.
            String[] cDate = courseCalendarInfo.currentCourseDate.split("-");
            currentDate[0] = cDate[0];
            currentDate[1] = cDate[1];
            currentDate[2] = "1";

            yearText.setText(currentDate[0]);
            // Start and end years and months are only read by findCurrentMonthIndex.
            startYear = DateUtil.getYear(DateUtil.parseTimeMillis(courseCalendarInfo.startDate));
            startMonth = DateUtil.getMonth(DateUtil.parseTimeMillis(courseCalendarInfo.startDate));
            endYear = DateUtil.getYear(DateUtil.parseTimeMillis(courseCalendarInfo.endDate));
            endMonth = DateUtil.getMonth(DateUtil.parseTimeMillis(courseCalendarInfo.endDate));
            monthCount = DateUtil.monthsBetween(DateUtil.parseTimeMillis(courseCalendarInfo.startDate), DateUtil.parseTimeMillis(courseCalendarInfo.endDate));

            monthPicker.setDisplayedValues(buildMonthLabels());
            monthPicker.setMinValue(0);
            // The range 0..monthCount gives one position per label from buildMonthLabels.
            monthPicker.setMaxValue(monthCount);
            monthPicker.setWrapSelectorWheel(false);
            monthPicker.setOnValueChangedListener(monthChangeListener);

            // The picker starts on the month of currentCourseDate.
            monthIndex = findCurrentMonthIndex();
            monthPicker.setValue(monthIndex);

            // With done 12 and current 30, the text reads 完成课程：12/30.
            SpannableString spannableString = new SpannableString("完成课程：" + courseCalendarInfo.doneCourseDayCount + "/" + courseCalendarInfo.currentLessonDay);
            // The first span covers the five-character label plus the done count. For 12 that is
            // indices 0 to 7 exclusive, i.e. 完成课程：12.
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, 5 + String.valueOf(courseCalendarInfo.doneCourseDayCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts at the slash and covers it plus the current count. In the
            // example it runs from 7 to 10 exclusive, covering /30.
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_43a3ef)), spannableString.toString().indexOf("/"), spannableString.toString().indexOf("/") + String.valueOf(courseCalendarInfo.currentLessonDay).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            finishCountText.setText(spannableString);

            String[] sDate = courseCalendarInfo.startDate.split("-");
            String[] eDate = courseCalendarInfo.endDate.split("-");
            // The range takes the first two "-"-separated fields of startDate and endDate as year
            // and month; the day is ignored.
            calendarView.setRange(Integer.valueOf(sDate[0]), Integer.valueOf(sDate[1]), Integer.valueOf(eDate[0]), Integer.valueOf(eDate[1]));

            int color = 0x0;
            List<Calendar> mSchemeDatesList = new ArrayList<>();
            for (int i = 0; i < courseCalendarInfo.courseCalendar.size(); i++) {
                OnlineCourseCalendarInfo.CourseCalendar courseCal = courseCalendarInfo.courseCalendar.get(i);
                // Entries without a date get no mark.
                if (!TextUtils.isEmpty(courseCal.date)) {
                    String[] date = courseCal.date.split("-");

                    // Status picks a fixed ARGB mark color: one for 1, another for 2 or 6, and
                    // white for everything else.
                    if (1 == courseCal.status) {
                        color = 0xffff7070;
                    } else if (2 == courseCal.status || 6 == courseCal.status) {
                        color = 0xff74d957;
                    } else {
                        color = 0xffffffff;
                    }

                    // The entry on the current course date gets its own color unless its status is
                    // 2. The scheme string is the same in both branches, so a tap behaves the
                    // same.
                    if (TextUtils.equals(date[0], cDate[0])
                            && TextUtils.equals(date[1], cDate[1])
                            && TextUtils.equals(date[2], cDate[2])
                            && 2 != courseCal.status) {
                        mSchemeDatesList.add(createSchemeDate(Integer.valueOf(cDate[0]), Integer.valueOf(cDate[1]), Integer.valueOf(cDate[2]), 0xffffc303, String.valueOf(courseCal.status) + courseCal.lessonDay));
                    } else {
                        mSchemeDatesList.add(createSchemeDate(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]), color, String.valueOf(courseCal.status) + courseCal.lessonDay));
                    }
                }
            }
            calendarView.setSchemeDate(mSchemeDatesList);
            // Registered only after data has arrived. On each calendar month change it updates
            // currentDate's year and month, the year text and the picker position.
            calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
                @Override
                public void onMonthChange(int year, int month) {
                    currentDate[0] = String.valueOf(year);
                    currentDate[1] = String.valueOf(month);
                    yearText.setText(currentDate[0]);
                    monthIndex = findCurrentMonthIndex();
                    // If setValue rejects the position, the exception is printed and the picker
                    // keeps its value. The calendar is still given the current month.
                    try {
                        monthPicker.setValue(monthIndex);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    calendarView.setCurrentMonth(currentDate);
                }
            });
            // Scrolls the calendar to day 1 of the current course month.
            calendarView.scrollToCalendar(Integer.valueOf(currentDate[0]), Integer.valueOf(currentDate[1]), Integer.valueOf(currentDate[2]));
        }
    }

    private NumberPickerView.OnValueChangeListener monthChangeListener = new NumberPickerView.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
            // Moving forward, each step from label 12 to label 1 adds one to the year. With labels
            // 11, 12, 1, 2, a move from 0 to 3 passes 12→1 once and adds one year; moving back
            // from 3 to 0 subtracts one.
            if (oldVal < newVal) {
                for (int i = oldVal; i < newVal; i++) {
                    if (TextUtils.equals("12", monthLabels[i]) && TextUtils.equals("1", monthLabels[i + 1])) {
                        currentDate[0] = String.valueOf(Integer.valueOf(currentDate[0]) + 1);
                    }
                }
            } else {
                for (int i = oldVal; i > newVal; i--) {
                    if (TextUtils.equals("1", monthLabels[i]) && TextUtils.equals("12", monthLabels[i - 1])) {
                        currentDate[0] = String.valueOf(Integer.valueOf(currentDate[0]) - 1);
                    }
                }
            }
            monthIndex = newVal;
            yearText.setText(currentDate[0]);
            // The month comes from the label at the new position and the day stays as stored; then
            // the calendar is scrolled to match.
            currentDate[1] = monthLabels[newVal];
            calendarView.scrollToCalendar(Integer.valueOf(currentDate[0]), Integer.valueOf(currentDate[1]), Integer.valueOf(currentDate[2]));
        }
    };

    /**
     * Walks the months from startMonth of startYear onward, counting positions from zero, and
     * returns the position of currentDate's year and month. With start month 11, month 2 of the
     * following year is position 3 (11, 12, 1, 2). If there is no match, it returns the last
     * counted position, or -1 when startYear is after endYear.
     */
    private int findCurrentMonthIndex() {
        int index = -1;
        for (int i = startYear; i <= endYear; i++) {
            if (i == startYear) {
                for (int k = startMonth; k <= 12; k++) {
                    index++;
                    if (i == Integer.valueOf(currentDate[0]) && k == Integer.valueOf(currentDate[1])) {
                        return index;
                    }
                }
            } else if (i == endYear) {
                for (int k = 1; k <= endMonth; k++) {
                    index++;
                    if (i == Integer.valueOf(currentDate[0]) && k == Integer.valueOf(currentDate[1])) {
                        return index;
                    }
                }
            } else {
                for (int k = 1; k <= 12; k++) {
                    index++;
                    if (i == Integer.valueOf(currentDate[0]) && k == Integer.valueOf(currentDate[1])) {
                        return index;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Packs a date, its mark color and its scheme string into the calendar widget's Calendar bean.
     * The date-selected listener reads the scheme back from this bean.
     */
    private Calendar createSchemeDate(int year, int month, int day, int color, String scheme) {
        Calendar mSchemeDate = new Calendar();
        mSchemeDate.setYear(year);
        mSchemeDate.setMonth(month);
        mSchemeDate.setDay(day);
        mSchemeDate.setSchemeColor(color);
        mSchemeDate.setScheme(scheme);

        return mSchemeDate;
    }

    @Override
    public void onFail(int from, int result, BaseObject baseObject, Object... objects) {
        // The || short-circuits, so getRawResult is only read when the login check fails. In both
        // matching cases super.onFail is skipped.
        if((Utils.getLoginType() == 0 && TextUtils.isEmpty(Utils.getToken())) || TextUtils.equals(baseObject.getRawResult(), "20003")){
            notifyCoursesUnlocked();
        } else {
            super.onFail(from, result, baseObject, objects);
        }

    }

    /**
     * Despite the name, this only sends friendAction set to tokenInvalid through
     * notifyFriendsDataChange.
     */
    private void notifyCoursesUnlocked() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.tokenInvalid);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // MainHomeworkFragment is the only class listed as a friend.
        return new Class[]{MainHomeworkFragment.class};
    }
}
