/*
 * Draws a ring-shaped progress indicator. A full background ring is drawn first and the progress
 * arc on top of it. Each setter updates one Paint or the stored progress and calls invalidate, so
 * onDraw always shows the latest values.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：底环加上从 12 点方向顺时针画出的进度弧，进度 0～100。
 */
public class CircleProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // The default ring width is 3dp, truncated to whole pixels. At density 2.625, for example,
        // 7.875 becomes 7.
        setProgressWidth((int) (3 * getResources().getDisplayMetrics().density));
    }

    public void setProgressBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /** 环的宽度，像素 */
    public void setProgressWidth(int width) {
        // Both paints get the same width, so onDraw can take the inset from progressPaint alone
        // and the two rings line up.
        bgPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    /** 进度，超出 0～100 时取边界值 */
    public void setProgress(int progress) {
        // Clamping keeps the sweep in onDraw between 0 and 360 degrees. For example, 130 is stored
        // as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is pulled in by half the stroke width to
        // keep the whole ring inside the padded bounds.
        float inset = progressPaint.getStrokeWidth() / 2;
        arcRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(arcRect, bgPaint);
        // The arc starts at -90 degrees, which is 12 o'clock. The sweep is proportional to
        // progress, so 25 sweeps 90 degrees clockwise.
        canvas.drawArc(arcRect, -90, 360f * progress / 100, false, progressPaint);
    }
}
