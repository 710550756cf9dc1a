/*
 * A RelativeLayout kept at a fixed width-to-height ratio from XML attributes, sizing one side from
 * the other. onMeasure takes the size the parent offers, then, by the basedOnWidth flag, derives
 * either height from width or width from height, and measures the children with exact specs.
 * Without attributes the ratios stay -1 and it lays out as a plain RelativeLayout.
 */
package com.cyvorio.en.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvorio.en.R;

public class CustomScaleRelativeLayout extends RelativeLayout {

    private int heightRatio = -1;

    private int widthRatio = -1;

    private int basedOnWidth;

    public CustomScaleRelativeLayout(Context context) {
        super(context);
    }

    public CustomScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustomScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null && getContext() != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomScaleView);
            if (a != null) {
                heightRatio = a.getInteger(1, 1);
                widthRatio = a.getInteger(0, 1);
                // Index 2 defaults to 0; only the value 1 makes width the base, and any other
                // value makes height the base.
                basedOnWidth = a.getInteger(2, 0);
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For EXACTLY and AT_MOST this takes the full offered size of each side, and 0 for
        // UNSPECIFIED, before the ratio is applied.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if (widthRatio != -1 && heightRatio != -1) {
            if (basedOnWidth == 1) {
                int viewWidth = getMeasuredWidth();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
                // Width 300 with a 16:9 ratio gives height 300 * 9 / 16 = 168, truncated.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth * heightRatio / widthRatio, MeasureSpec.EXACTLY);
            } else {
                int viewHeight = getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
                // Height 200 with a 4:3 width-to-height ratio gives width 200 * 4 / 3 = 266,
                // truncated.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight * widthRatio / heightRatio, MeasureSpec.EXACTLY);
            }

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
