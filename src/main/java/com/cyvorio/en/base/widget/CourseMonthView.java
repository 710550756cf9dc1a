/*
 * Draws each day cell of a course calendar month grid on top of SimpleMonthView, which supplies
 * the cell size, the baseline and the text paints. The constructor restyles the inherited paints
 * with the Quicksand font and gives other-month text a white color. For each cell, onDrawText then
 * draws an optional filled circle and after it the day number, whose paint depends on selection,
 * scheme and month.
 */
package com.cyvorio.en.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.base.utils.EnTypefaceUtils;
import com.cyvorio.rc.commons.widgets.calendarview.Calendar;
import com.cyvorio.rc.commons.widgets.calendarview.SimpleMonthView;

/**
 * Month view of the course calendar: scheme days get a colored circle and a scheme-dependent text color.
 */
public class CourseMonthView extends SimpleMonthView {

    private int mRadius;

    public CourseMonthView(Context context) {
        super(context);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);
        // This is only a default fill, because onDrawText replaces the color with each day's
        // scheme color before it draws a circle.
        mSchemeBasicPaint.setColor(0xFFFFFFFF);

        mOtherMonthTextPaint.setColor(0xFFFFFFFF);

        mSelectTextPaint.setTypeface(EnTypefaceUtils.loadTypeface("fonts/Quicksand.ttf"));
        mSchemeTextPaint.setTypeface(EnTypefaceUtils.loadTypeface("fonts/Quicksand.ttf"));
        mOtherMonthTextPaint.setTypeface(EnTypefaceUtils.loadTypeface("fonts/Quicksand.ttf"));
        mCurMonthTextPaint.setTypeface(EnTypefaceUtils.loadTypeface("fonts/Quicksand.ttf"));

    }

    private Paint mTextPaint = new Paint();
    private Paint mPointPaint = new Paint();
    private Paint mSchemeBasicPaint = new Paint();
    /**
     * Field initializers run after super(context) returns and before the constructor body, so
     * getContext() already works here.
     */
    private float mCircleRadius = UIUtils.dip2px(getContext(),12.5f);
    private int mPadding=UIUtils.dip2px(getContext(),5);
    @Override
    protected void onPreviewHook() {
        super.onPreviewHook();
        // Integer division happens before the multiplication, so a cell of 88 by 100 gives min 88,
        // then 88 / 11 = 8, then 8 * 5 = 40.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    /**
     * This hook is left empty, so no per-cell state is prepared before each cell is drawn.
     */
    @Override
    protected void onLoopStart(int x, int y) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {

        return super.onDrawSelected(canvas, calendar, x, y, hasScheme);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        super.onDrawScheme(canvas, calendar, x, y);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float baselineY = y + mTextBaseLine;
        int cx = x + mItemWidth / 2;
        // The circle is drawn before the text so that the number sits on top of it, and
        // other-month scheme days get no circle. The circle's top edge lies mPadding/2 below the
        // cell top, and that half is truncated by integer division.
        if (hasScheme&&calendar.isCurrentMonth()) {
            mSchemeBasicPaint.setColor(calendar.getSchemeColor());
            canvas.drawCircle(x + mItemWidth / 2, y + mPadding/2+mCircleRadius, mCircleRadius, mSchemeBasicPaint);
        }
        // Selection takes priority over scheme for the text paint, though a scheme circle drawn
        // above may still sit underneath the number.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            // Only the scheme's leading characters pick the color, so "4" and "42" both take the
            // first branch, and any other start falls back to white.
            if (calendar.getScheme().startsWith("4")){
                mSchemeTextPaint.setColor(0xff873417);
            } else if(calendar.getScheme().startsWith("3")){
                mSchemeTextPaint.setColor(0xff4a546d);
            } else if(calendar.getScheme().startsWith("5")){
                mSchemeTextPaint.setColor(0xffe1e1e1);
            }else{
                mSchemeTextPaint.setColor(0xffffffff);
            }

            // Other-month scheme days fall back to mOtherMonthTextPaint, which the constructor set
            // to white.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

}
