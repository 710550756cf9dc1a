/*
 * Draws a progress ring: a 300-degree arc at the left of a 4:1 view, with a percentage label
 * beside it. The view also runs itself as a Runnable that reposts every 17 ms. While running is
 * true, each tick redraws and turns the arc 5 degrees. While finishing is true, each tick adds 1
 * to process until it reaches 100, then fires the finish callback and stops reposting. setProcess
 * only stores a clamped value, which onDraw shows in steps of 10.
 */
package com.cyvorio.en.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;

public class RingProcessView extends View implements Runnable {
    private int process = 0;
    private int displayProcess = 0;
    int startAngle = 0;
    /**
     * The arc spans 300 of 360 degrees, so the 60-degree gap appears to spin as run() advances
     * startAngle.
     */
    int sweepAngle = 300;
    private boolean running = false;
    private boolean finishing = false;
    private Paint ringPaint;
    private Paint textPaint;
    private int width;
    private int height;

    public RingProcessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setColor(Color.parseColor("#D9DDE7"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeWidth(UIUtils.dip2px(3.0F));
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#717d9c"));
        textPaint.setTextSize(UIUtils.dip2px(15.0F));
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public RingProcessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defaultWidth = getSuggestedMinimumWidth();
        int defaultHeight = getSuggestedMinimumHeight();

        width = measureWidth(defaultWidth, widthMeasureSpec);
        height = measureHeight(defaultHeight, heightMeasureSpec);

        // Keep a 4:1 aspect ratio
        if (height > width / 4) {
            // The larger side shrinks: a 400 by 200 spec gives height 100, while a 400 by 80 spec
            // keeps height 80 and gives width 320.
            height = width / 4;
        } else {
            width = height * 4;
        }

        // Text size tracks the full view height.
        textPaint.setTextSize(height);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY and AT_MOST both return the spec size, so wrap_content fills what the parent offers;
     * only UNSPECIFIED uses at least the suggested minimum.
     */
    private int measureWidth(int defaultWidth, int widthMeasureSpec) {
        int result = defaultWidth;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultWidth, specSize);
                break;
        }
        return result;
    }

    private int measureHeight(int defaultHeight, int heightMeasureSpec) {
        int result = defaultHeight;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultHeight, specSize);
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A square box inset from the left edge whose size depends on the height alone, which
        // keeps the ring round in the 4:1 view.
        RectF ovalRectF = new RectF(UIUtils.dip2px(2.0F), UIUtils.dip2px(2.0F),
                height - (UIUtils.dip2px(4.0F)), height - (UIUtils.dip2px(4.0F)));
        canvas.drawArc(ovalRectF, startAngle, sweepAngle, false, ringPaint);
        // Only refresh the shown percentage in steps of 10, or when finished
        if (process >= 100 || process - displayProcess >= 10) {
            // Example: a shown 20 with process 27 stays 20, and process 30 shows 30; a process
            // below the shown value leaves it unchanged.
            displayProcess = process;
        }

        textPaint.measureText(displayProcess + "%");
        // Half the text height minus the descent shifts the baseline so the glyphs' middle sits on
        // height / 2.
        float y = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
        canvas.drawText(displayProcess + "%", (width / 3), (height / 2) + y, textPaint);
    }

    /**
     * Values are clamped, so 130 becomes 100 and -5 becomes 0; nothing is invalidated here.
     */
    public void setProcess(int process) {
        if (process > 100) {
            this.process = 100;
        } else if (process < 0) {
            this.process = 0;
        } else {
            this.process = process;
        }
    }

    @Override
    public void run() {
        if (running) {
            invalidate();
            startAngle = startAngle + 5;
        } else {
            removeCallbacks(this);
        }

        // Starting from 40, this takes 60 ticks, about one second, to reach 100.
        if (finishing) {
            process++;
            if (process >= 100) {
                if (finishCallback != null)
                    finishCallback.onFinish();

                finishing = false;
                return;
            }
        }

        if (process >= 100) {
            process = 100;
        }

        postDelayed(this, 17);

    }

    private FinishCallback finishCallback;

    public interface FinishCallback {
        void onFinish();
    }
}
