// Stand-in for the NumberPickerView library widget
// cn.carbswang.android.numberpickerview.library.NumberPickerView: a vertical picker of values
// between a min and a max, shown as their displayed labels (the chosen one in the middle, its
// neighbours above and below). Dragging up or down steps the value and tells the listener.
// a(int) is the member as the project calls it: move to a value the way a user would.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    private boolean wrapSelectorWheel = true;
    private OnValueChangeListener onValueChangeListener;
    private float lastY;
    private float dragOffset;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setContentTextTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        value = Math.max(value, minValue);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        value = Math.min(value, maxValue);
        invalidate();
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public int getValue() {
        return value;
    }

    /** Sets the value without telling the listener; a value outside min..max is refused. */
    public void setValue(int value) {
        if (value < minValue || value > maxValue) {
            throw new IllegalArgumentException("value " + value + " is outside " + minValue + ".." + maxValue);
        }
        this.value = value;
        invalidate();
    }

    /** Moves to the value as a user scroll would, so the listener hears the change. */
    public void a(int value) {
        changeValue(Math.max(minValue, Math.min(maxValue, value)));
    }

    private void changeValue(int newValue) {
        int oldValue = value;
        if (newValue == oldValue) {
            return;
        }
        value = newValue;
        invalidate();
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldValue, newValue);
        }
    }

    private static final int NONE = Integer.MIN_VALUE;

    /** The value delta steps from the current one, wrapping around only when allowed; else NONE past an end. */
    private int valueAt(int delta) {
        int count = maxValue - minValue + 1;
        int at = value + delta;
        if (at >= minValue && at <= maxValue) {
            return at;
        }
        return wrapSelectorWheel && count > 0 ? minValue + ((at - minValue) % count + count) % count : NONE;
    }

    private String labelOf(int at) {
        int index = at - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(at);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / 3f;
        float centerX = getWidth() / 2f;
        for (int delta = -1; delta <= 1; delta++) {
            int at = valueAt(delta);
            if (at == NONE || (delta != 0 && at == value)) {
                continue;
            }
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, delta == 0 ? 22 : 16,
                    getResources().getDisplayMetrics()));
            paint.setColor(delta == 0 ? Color.BLACK : Color.GRAY);
            float centerY = itemHeight * (delta + 1.5f) + dragOffset;
            canvas.drawText(labelOf(at), centerX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = Math.max(1f, getHeight() / 3f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by one row shows the previous value, dragging up the next one.
                while (Math.abs(dragOffset) >= itemHeight) {
                    int step = dragOffset > 0 ? -1 : 1;
                    dragOffset += step * itemHeight;
                    int at = valueAt(step);
                    if (at == NONE) {
                        dragOffset = 0;
                        break;
                    }
                    changeValue(at);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
