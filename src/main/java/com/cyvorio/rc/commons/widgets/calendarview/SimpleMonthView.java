/*
 * Draws the 6 × 7 day grid that CalendarView supplies and turns taps into cells. On each draw it
 * asks the calendar view to rebuild the cell list, then runs the per-cell hook sequence with the
 * cell's pixel origin. Cell size and text baseline are computed in onSizeChanged. Touches map a
 * point back to a cell index in the same list, so drawing must happen before a tap can select
 * anything.
 */
package com.cyvorio.rc.commons.widgets.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个月的日期格子：6 行 7 列（周日在前），前后补上相邻月份的日期。点按某天即选中它。
 * 子类可覆盖各绘制步骤：每格依次 onLoopStart、选中时 onDrawSelected、有标记时 onDrawScheme、onDrawText。
 */
public class SimpleMonthView extends View {

    /**
     * All five text paints share their size and centre alignment, set in the constructor. Their
     * colours are set by CalendarView.setTextColor.
     */
    protected Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 选中日期的圆底 */
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 标记圆点 */
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 格子的宽、高，文字基线相对格子顶部的位置（像素） */
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    /**
     * Rebuilt by CalendarView.buildMonth on every onDraw. onTouchEvent reads the cells from the
     * last draw.
     */
    private final List<Calendar> items = new ArrayList<Calendar>(42);
    private CalendarView calendarView;

    public SimpleMonthView(Context context) {
        super(context);
        float textSize = 15 * getResources().getDisplayMetrics().scaledDensity;
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint,
                mSchemeTextPaint, mSelectTextPaint}) {
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xff57b0f7);
        mSchemePaint.setStyle(Paint.Style.FILL);
    }

    void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a height constraint, the view asks for six rows of 44dp each. Otherwise it takes
        // the given height, even under AT_MOST.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (6 * 44 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: leftover pixels stay as an unused strip on the right and at the
        // bottom. onTouchEvent clamps taps there to the last column or row.
        mItemWidth = w / 7;
        mItemHeight = h / 6;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        // ascent is negative, so this puts the midpoint of the glyph box at the cell's centre. For
        // an 88px cell with ascent -30 and descent 8, the baseline is 44 + 11 = 55.
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        onPreviewHook();
    }

    /** 格子尺寸确定之后 */
    protected void onPreviewHook() {
    }

    /** 开始画 (x, y) 处的格子之前 */
    protected void onLoopStart(int x, int y) {
    }

    /** 画选中日期的圆底；返回 true 表示已画 */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The circle's diameter is 4/5 of the cell's shorter side.
        float radius = Math.min(mItemWidth, mItemHeight) * 2 / 5f;
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, radius, mSelectedPaint);
        return true;
    }

    /** 在日期下方画标记颜色的圆点 */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        mSchemePaint.setColor(calendar.getSchemeColor());
        // The dot radius is 1/16 of the shorter side, and its centre sits three radii above the
        // cell bottom. For an 88px cell that is radius 5.5, centred 16.5px above the bottom.
        float radius = Math.min(mItemWidth, mItemHeight) / 16f;
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - radius * 3, radius, mSchemePaint);
    }

    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        Paint paint;
        // Priority order: selected, then other month, then today, then scheme, then normal. So
        // today's date shown on a neighbouring month's cell takes the other-month colour.
        if (isSelected) {
            paint = mSelectTextPaint;
        } else if (!calendar.isCurrentMonth()) {
            paint = mOtherMonthTextPaint;
        } else if (calendar.isCurrentDay()) {
            paint = mCurDayTextPaint;
        } else if (hasScheme) {
            paint = mSchemeTextPaint;
        } else {
            paint = mCurMonthTextPaint;
        }
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until setCalendarView has been called.
        if (calendarView == null) {
            return;
        }
        calendarView.buildMonth(items);
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            onLoopStart(x, y);
            boolean hasScheme = !TextUtils.isEmpty(calendar.getScheme());
            // equals compares dates only, so the stored selection matches this newly built cell. A
            // null selection never matches.
            boolean isSelected = calendar.equals(calendarView.getSelected());
            if (isSelected) {
                // The selection background is drawn before the scheme dot and the text, so both
                // appear on top of it.
                onDrawSelected(canvas, calendar, x, y, hasScheme);
            }
            if (hasScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cell size is zero before the first size change; the check guards the divisions below.
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            // Example: with 7-pixel-wide cells on a 51px view, a tap at x = 50 gives 50 / 7 = 7,
            // which is clamped to column 6.
            int col = Math.min(6, (int) event.getX() / mItemWidth);
            int row = Math.min(5, (int) event.getY() / mItemHeight);
            int index = row * 7 + col;
            // The index check covers taps left of or above the view, which give a negative index,
            // and a tap before the first draw, when items is still empty.
            if (calendarView != null && index >= 0 && index < items.size()) {
                calendarView.onDayClick(items.get(index));
            }
            performClick();
        }
        // Returning true for every event, including ACTION_DOWN, is what makes the view receive
        // the later ACTION_UP.
        return true;
    }
}
