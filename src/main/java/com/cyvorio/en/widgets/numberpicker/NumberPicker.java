/*
 * A three-row wheel picker whose whole position is the pixel offset, where each row is a third of
 * the view's height. Dragging changes the offset directly. Releasing either flings it through the
 * scroller or settles it. computeScroll advances the scroller each frame and, when it finishes,
 * calls settle, which snaps to the nearest row; only once the offset sits on a row does settle
 * write value and notify the listener. setValue and onSizeChanged recompute the offset from value,
 * so the two stay in step.
 */
package com.cyvorio.en.widgets.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

/**
 * Vertical wheel of values min..max (shown through the displayed values when set) with three
 * visible rows; the middle row is the value. Dragging moves the wheel, a release flings it and it
 * always settles on a row, then reports the change. With wrap the wheel runs round.
 */
public class NumberPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private boolean wrap;
    private int textColor = 0xff4a546d;
    private float[] textSizes = {16f, 19f, 16f};
    private OnValueChangeListener listener;
    /** Wheel position in px: row index times row height. */
    private int offset;
    private float lastY;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // A quarter of the system maximum keeps flings from spinning the wheel too far.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 4;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // With max still 0, setMinValue(1) clamps the value up to 1 as well, because the lower
        // bound is applied last.
        setValue(Math.max(value, minValue));
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(Math.min(value, maxValue));
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // When min exceeds max the lower bound wins, and value equals min.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        // Stops a running roll so computeScroll can't overwrite this jump.
        scroller.setFinished(true);
        // Example: min 1, value 4, height 150 gives rows of 50 and an offset of 150. Before layout
        // the row height is 1, and onSizeChanged recomputes the offset.
        offset = (this.value - minValue) * rowHeight();
        invalidate();
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    /** Replaces the displayed values and the max value together, keeping the value in range. */
    public void updateDisplayedValues(int maxValue, String[] displayedValues) {
        this.displayedValues = displayedValues;
        this.maxValue = maxValue;
        // Clamps the value to the new max without notifying the listener.
        setValue(value);
    }

    public void setWrapSelectorWheel(boolean wrap) {
        this.wrap = wrap;
    }

    public void setCustomInputTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /** Text sizes in sp of the upper, middle (selected) and lower rows. */
    public void setCustomInputTextSize(float[] sizes) {
        textSizes = sizes;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the wheel to value, rolling there when animate is set. */
    public void scrollToValue(int target, boolean animate) {
        // On the animated path, value changes only when the roll ends and settle runs, and settle
        // is what notifies.
        target = Math.max(minValue, Math.min(maxValue, target));
        if (!animate) {
            int old = value;
            setValue(target);
            notifyChange(old);
            return;
        }
        scroller.startScroll(0, offset, 0, (target - minValue) * rowHeight() - offset, 300);
        invalidate();
    }

    private int count() {
        return maxValue - minValue + 1;
    }

    private int rowHeight() {
        // At least 1 so the divisions by row height never divide by zero before layout.
        return Math.max(1, getHeight() / 3);
    }

    private int indexAt(int row) {
        // With wrap, rows fold into the range, e.g. count 12 and row -1 give 11; without wrap the
        // row is used as is.
        return wrap ? ((row % count()) + count()) % count() : row;
    }

    private String textOf(int index) {
        // Falls back to the number when the displayed values are fewer than the rows.
        if (displayedValues != null && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(minValue + index);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Row height follows the view height, so the offset must be rebuilt for the same value.
        offset = (value - minValue) * rowHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowHeight = rowHeight();
        // The row nearest the centre line; the rows two above and two below it are also drawn, so
        // partly scrolled rows still show at the edges.
        int centerRow = Math.round(offset / (float) rowHeight);
        float density = getResources().getDisplayMetrics().scaledDensity;
        paint.setColor(textColor);
        for (int row = centerRow - 2; row <= centerRow + 2; row++) {
            if (!wrap && (row < 0 || row >= count())) {
                continue;
            }
            float y = getHeight() / 2f + row * rowHeight - offset;
            // 0 for a row on the centre line, 1 for a row one row height or more away.
            float distance = Math.min(1f, Math.abs(y - getHeight() / 2f) / rowHeight);
            // Interpolates from the middle size to the outer size, e.g. sizes {16, 19, 16} half a
            // row above give 19 + (16 - 19) * 0.5 = 17.5 sp.
            paint.setTextSize((textSizes[1] + ((y < getHeight() / 2f ? textSizes[0] : textSizes[2]) - textSizes[1]) * distance) * density);
            // Alpha falls from 255 on the centre line to 102 one row away.
            paint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifts the baseline by half the text height so each row is vertically centred on y.
            canvas.drawText(textOf(indexAt(row)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty range (max below min) ignores touches.
        if (count() <= 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.setFinished(true);
                lastY = event.getY();
                // Keeps parent scrollers from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset and brings later rows to the centre.
                offset = clamp(offset + (int) (lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // With wrap the limit is large but finite, so offset plus fling distance
                    // doesn't overflow.
                    int range = wrap ? Integer.MAX_VALUE / 4 : (count() - 1) * rowHeight();
                    // The velocity is negated because the offset grows opposite to the finger's
                    // direction.
                    scroller.fling(0, offset, 0, -velocity, 0, 0, wrap ? -range : 0, range);
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    private int clamp(int newOffset) {
        // Without wrap the offset stays between the first and last rows.
        return wrap ? newOffset : Math.max(0, Math.min((count() - 1) * rowHeight(), newOffset));
    }

    private void settle() {
        // Example: row height 50, offset 130 gives round(2.6) = 3, so a target of 150 and a 20 px
        // roll over 200 ms.
        int target = Math.round(offset / (float) rowHeight()) * rowHeight();
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, 200);
            invalidate();
        } else {
            int old = value;
            // With wrap the row index may be negative or beyond count, and indexAt folds it back
            // into range.
            value = minValue + indexAt(target / rowHeight());
            notifyChange(old);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        scroller.computeScrollOffset();
        // Clamping each frame keeps a fling from passing the ends when wrap is off.
        offset = clamp(scroller.getCurrY());
        if (scroller.isFinished()) {
            // The scroll may end between rows, so settle either rolls again or, when on a row,
            // stores the value.
            settle();
        } else {
            invalidate();
        }
    }

    private void notifyChange(int oldValue) {
        invalidate();
        // The listener hears only real changes.
        if (oldValue != value && listener != null) {
            listener.onValueChange(this, oldValue, value);
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }
}
