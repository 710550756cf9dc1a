/*
 * Lets the user pick a year, month and day on three wheels, seeded from a dotted date string and
 * read back in the same dotted form. setDialogData sets the button texts and the listener, then
 * setDate splits the string and sets up the wheels in the order year, month, day. The month
 * listener reads the year wheel, so the year wheel must be set up first. The year and month
 * listeners rebuild the day wheel through getDaysInMonth, so February follows leap years. getDate
 * reads the displayed string at each wheel's current index and zero-pads the month and day.
 */
package com.cyvorio.en.dialog.base.customizedDialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.en.widgets.numberpicker.NumberPicker;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.Calendar;

public class DatePickerDialog extends FrameDialog implements View.OnClickListener {
    private CommonDialogUtils.OnDialogButtonClickListener listener;
    /**
     * Number of years on the year wheel, counting down from the seed year.
     */
    private final int yearCount = 30;
    private NumberPicker yearPicker;
    private TextView yearLabel;
    private NumberPicker monthPicker;
    private TextView monthLabel;
    private NumberPicker dayPicker;
    private TextView dayLabel;
    private TextView cancelButton;
    private TextView okButton;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_date_picker, null);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        yearPicker = (NumberPicker) rootView.findViewById(R.id.dialog_picker_first);
        yearLabel = (TextView) rootView.findViewById(R.id.dialog_picker_first_txt);
        monthPicker = (NumberPicker) rootView.findViewById(R.id.dialog_picker_second);
        monthLabel = (TextView) rootView.findViewById(R.id.dialog_picker_second_txt);
        dayPicker = (NumberPicker) rootView.findViewById(R.id.dialog_picker_third);
        dayLabel = (TextView) rootView.findViewById(R.id.dialog_picker_third_txt);
        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
        okButton = (TextView) rootView.findViewById(R.id.btn_ok);
    }

    /**
     * Expects "year.month.day" with a 1-based month. Missing parts leave the later wheels unset,
     * and an empty or null string sets up nothing.
     */
    private void setDate(String date){
        if (!TextUtils.isEmpty(date)) {
            // The dot is escaped because split takes a regular expression, and an unescaped dot
            // would match every character.
            String[] dates = date.split("\\.");
            if (dates != null && dates.length > 0) {
                setYear(dates[0]);
                if (dates.length > 1) {
                    setMonth(dates[1]);
                }
                if (dates.length > 2) {
                    setDay(dates);
                }
            }
        }
    }

    private void setYear(String year) {
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(yearCount - 1);
        yearPicker.setCustomInputTextColor(getActivityIn().getResources().getColor(R.color.color_4a546d));
        yearPicker.setCustomInputTextSize(new float[]{16.0F, 19.0F, 16.0F});
        // Wheel index i shows the seed year minus i, so index 0 is the seed year and index 29 is
        // 29 years earlier.
        String[] yearValues = createDescendingValues(yearCount, Integer.valueOf(year));
        yearPicker.setDisplayedValues(yearValues);
        yearPicker.setWrapSelectorWheel(true);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (dayPicker != null && monthPicker != null && oldVal != newVal
                        && monthPicker.getDisplayedValues() != null && dayPicker.getDisplayedValues() != null) {
                    // February's length depends on the year, so the day list follows the year wheel too.
                    String[] dayValues = createAscendingValues(getDaysInMonth(monthPicker.getValue() + 1,
                            Integer.valueOf(picker.getDisplayedValues()[newVal])));
                    // Swaps the day list only when the day count differs. For example, moving
                    // February from a leap year to a non-leap year goes from 29 values to 28,
                    // while moving between two non-leap years leaves the day wheel alone.
                    if (dayValues.length != dayPicker.getDisplayedValues().length) {
                        dayPicker.updateDisplayedValues(dayValues.length - 1, dayValues);
                        dayPicker.scrollToValue(0, true);
                    }
                }
            }
        });
        // preselects the year eight years before the given one
        int ageValue = Integer.valueOf(year) - 8;
        // With seed year Y the values run from Y down to Y-29, so Y-8 sits at index 8. If nothing
        // matches, findIndex falls back to index 0.
        yearPicker.setValue(findIndex(String.valueOf(ageValue), yearValues));
    }

    private void setMonth(String month){
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setCustomInputTextColor(getActivityIn().getResources().getColor(R.color.color_4a546d));
        monthPicker.setCustomInputTextSize(new float[]{16.0F, 19.0F, 16.0F});
        // Month index 0..11 shows "1".."12", so the wheel index plus one is the 1-based month that
        // getDaysInMonth expects.
        String[] monthValues = createAscendingValues(12);
        monthPicker.setDisplayedValues(monthValues);
        monthPicker.setWrapSelectorWheel(true);
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (dayPicker != null && yearPicker != null && oldVal != newVal) {
                    // Reads the year as displayed text rather than as an index, because index 0 is
                    // the seed year and not a calendar value.
                    String year = yearPicker.getDisplayedValues()[yearPicker.getValue()];
                    String[] dayValues = createAscendingValues(getDaysInMonth(newVal + 1, Integer.valueOf(year)));
                    // Unlike the year listener, this always rebuilds the day list and scrolls back
                    // to day 1, even when the month length is unchanged.
                    dayPicker.updateDisplayedValues(dayValues.length - 1, dayValues);
                    dayPicker.scrollToValue(0, true);
                }
            }
        });
        monthPicker.setValue(findIndex(month, monthValues));
    }

    private void setDay(String[] dates){
        dayPicker.setMinValue(0);
        // Month and year come straight from the seed string here, not from the wheels, so a seeded
        // February gets 28 or 29 days from its own year.
        int days = getDaysInMonth(Integer.valueOf(dates[1]),
                Integer.valueOf(dates[0]));
        // Indices run 0..days-1 and display "1" up to the day count.
        dayPicker.setMaxValue(days - 1);
        dayPicker.setCustomInputTextColor(getActivityIn().getResources().getColor(R.color.color_4a546d));
        dayPicker.setCustomInputTextSize(new float[]{16.0F, 19.0F, 16.0F});
        String[] dayValues = createAscendingValues(days);
        dayPicker.setDisplayedValues(dayValues);
        dayPicker.setWrapSelectorWheel(true);
        dayPicker.setValue(findIndex(dates[2], dayValues));
    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.btn_ok:
                // OK reports index 0 and cancel reports index 1; the caller can then read the
                // choice with getDate.
                listener.onButtonClick(this, 0);
                break;
            case R.id.btn_cancel:
                listener.onButtonClick(this, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Builds strings so they can serve as displayed values; for example, length 3 starting at 10
     * gives "10", "9", "8".
     */
    private String[] createDescendingValues(int length, int firstValue){
        String[] values = new String[length];
        for(int i = 0; i < length; i++){
            values[i] = String.valueOf(firstValue - i);
        }
        return values;
    }

    /**
     * Produces "1" up to length; for example, length 3 gives "1", "2", "3".
     */
    private String[] createAscendingValues(int length){
        String[] values = new String[length];
        for(int i = 0; i < length; i++){
            values[i] = String.valueOf(i + 1);
        }
        return values;
    }

    /**
     * Must run after onCreateView, since it writes to the views looked up there.
     */
    public void setDialogData(String data, String okText, String cancelText,
                              CommonDialogUtils.OnDialogButtonClickListener listener) {
        this.listener = listener;
        cancelButton.setText(cancelText);
        okButton.setText(okText);
        setDate(data);
    }

    /**
     * 获取当前界面选中的年月日
     */
    public String getDate(){
        String year = yearPicker.getDisplayedValues()[yearPicker.getValue()];
        String month = monthPicker.getDisplayedValues()[monthPicker.getValue()];
        // Pads single digits, so month 3 and day 7 of year Y come out as "Y.03.07", a form that
        // setDate and findIndex accept back.
        if(Integer.valueOf(month) < 10){
            month = "0" + month;
        }
        String day = dayPicker.getDisplayedValues()[dayPicker.getValue()];
        if(Integer.valueOf(day) < 10){
            day = "0" + day;
        }
        return year + "." + month + "." + day;
    }

    private int findIndex(String numSelected, String[] dataSrc){
        int index = 0;
        if(dataSrc != null) {
            for (int i = 0; i < dataSrc.length; i++) {
                // Also matches a zero-padded seed such as "07" against "7". The loop keeps the
                // last match rather than stopping early, and with no match the result stays 0.
                if (TextUtils.equals(numSelected, dataSrc[i]) || TextUtils.equals(numSelected, "0" + dataSrc[i])) {
                    index = i;
                }
            }
        }
        return index;
    }

    // month is 1-based here
    private int getDaysInMonth(int month, int year) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                Calendar calendar = Calendar.getInstance();
                // Calendar months are 0-based, so 1 means February. Setting the first of February
                // in that year makes getActualMaximum return 28 or 29.
                calendar.set(year, 1, 1);
                days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            // Any month outside 1..12 yields 0 days.
            default:
                break;
        }
        return days;
    }
}
