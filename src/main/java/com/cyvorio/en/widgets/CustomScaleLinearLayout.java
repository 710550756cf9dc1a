/*
 * A LinearLayout whose height follows its width by a ratio read from XML attributes. onMeasure
 * first takes the width the parent offers, then measures the children with exact specs: that
 * width, and width × heightRatio / widthRatio for the height. When built in code without
 * attributes, both ratios stay -1 and it measures as a plain LinearLayout.
 */
package com.cyvorio.en.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvorio.en.R;

public class CustomScaleLinearLayout extends LinearLayout {

    private int heightRatio = -1;

    private int widthRatio = -1;

    public CustomScaleLinearLayout(Context context) {
        super(context);
    }

    public CustomScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustomScaleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null && getContext() != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomScaleView);
            if (a != null) {
                // Index 1 is the height ratio and index 0 the width ratio; an attribute missing
                // from XML reads as 1, so the default shape is square.
                heightRatio = a.getInteger(1, 1);
                widthRatio = a.getInteger(0, 1);
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 yields the spec's size for EXACTLY and AT_MOST, so even
        // wrap_content fills the offered width; UNSPECIFIED gives 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if (widthRatio != -1 && heightRatio != -1) {
            int viewWidth = getMeasuredWidth();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
            // Integer division truncates: width 300 at 16:9 gives 300 * 9 / 16 = 168.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth * heightRatio / widthRatio, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
