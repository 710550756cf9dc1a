/*
 * Draws an integer as a row of digits that roll vertically when setNumber is called. setNumber
 * keeps the previous target as fromText and the new one as toText, then starts a ValueAnimator
 * whose 0-to-1 value is stored in fraction. Each update redraws, and onDraw interpolates every
 * digit between its old and new value. Digits are aligned from the right, and a digit missing from
 * the shorter number counts as 0.
 */
package com.cyvorio.en.widgets.scrollerNum;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Number whose digits roll vertically from the shown value to a new one. Each digit steps through
 * the digits in between, one step per scrollVelocity ms.
 */
public class MultiScrollNumber extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String fromText = "0";
    private String toText = "0";
    private float fraction = 1f;
    private int scrollVelocity = 50;
    private ValueAnimator animator;

    public MultiScrollNumber(Context context) {
        this(context, null);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScrollVelocity(int velocity) {
        scrollVelocity = velocity;
    }

    /** Typeface from an asset path, e.g. "fonts/x.ttf"; a missing asset keeps the default. */
    public void setTextFont(String assetPath) {
        try {
            paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        requestLayout();
    }

    public void setNumber(int number) {
        if (animator != null) {
            animator.cancel();
        }
        // Takes the last target, not what is on screen, so an interrupted roll jumps to its end
        // value before the new roll begins.
        fromText = toText;
        toText = String.valueOf(number);
        int steps = 0;
        for (int i = 0; i < toText.length(); i++) {
            // Duration follows the largest single-digit jump: 95 to 103 compares 0 with 1, 9 with
            // 0 and 5 with 3, so steps is 9 and the roll lasts 450 ms at the default 50.
            steps = Math.max(steps, Math.abs(digitAt(toText, i) - digitAt(fromText, i - toText.length() + fromText.length())));
        }
        requestLayout();
        animator = ValueAnimator.ofFloat(0f, 1f);
        // At least one step, so setting the same number still runs a short animation; the long
        // cast keeps the product from overflowing int.
        animator.setDuration(Math.max(1, steps) * (long) scrollVelocity);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        fraction = 0f;
        animator.start();
    }

    private static int digitAt(String text, int index) {
        // Out-of-range indexes return 0, which acts as leading-zero padding for the shorter
        // number.
        return index < 0 || index >= text.length() ? 0 : text.charAt(index) - '0';
    }

    private float digitWidth() {
        return paint.measureText("0");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Every cell is as wide as "0", and only toText's length counts, so leading digits that
        // disappear when the number shrinks are not drawn at all.
        int width = (int) (digitWidth() * toText.length()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (fm.bottom - fm.top) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.bottom - fm.top;
        float w = digitWidth();
        float left = (getWidth() - w * toText.length()) / 2f;
        // fm.top is negative, so subtracting it moves from the top of the centred line box down to
        // the baseline.
        float baseline = (getHeight() - lineHeight) / 2f - fm.top;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < toText.length(); i++) {
            int from = digitAt(fromText, i - toText.length() + fromText.length());
            int to = digitAt(toText, i);
            // For 2 to 7 at fraction 0.5, position is 4.5: lower is 4 and offset is half a line,
            // so 4 is drawn half a line up and 5 half a line down.
            float position = from + (to - from) * fraction;
            int lower = (int) Math.floor(position);
            float offset = (position - lower) * lineHeight;
            float x = left + w * i + w / 2f;
            canvas.drawText(String.valueOf(lower), x, baseline - offset, paint);
            if (offset > 0) {
                canvas.drawText(String.valueOf(lower + 1), x, baseline - offset + lineHeight, paint);
            }
        }
        canvas.restore();
    }
}
