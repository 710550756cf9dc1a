/*
 * An image-loader displayer that wraps each usable bitmap in a rounded drawable which also strokes
 * an outline. The inner StrokeDrawable reads the outer instance's radius, colour and width, so
 * those values are fixed when the displayer is built.
 */
package com.cyvorio.rc.commons.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.hyena.framework.imageloader.base.LoadedFrom;
import com.hyena.framework.imageloader.base.displayer.ImageDisplayer;
import com.cyvorio.en.question.carnival.util.NewRoundBitmapDisplayer;

/**
 * 以圆角显示加载到的图片，并沿圆角描一圈边（颜色、宽度为像素）。没有可用图片时保持原样。
 */
public class RoundedStrokeDisplayer extends ImageDisplayer {

    private final int roundPixels;
    private final int strokeColor;
    private final int strokeWidth;

    public RoundedStrokeDisplayer(ImageView imageView, int roundPixels, int strokeColor, int strokeWidth) {
        super(imageView.getContext(), imageView);
        this.roundPixels = roundPixels;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        // A null or recycled bitmap leaves the current drawable untouched.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageDrawable(new StrokeDrawable(bitmap));
        }
    }

    /**
     * Inner (non-static) class, so it can reach the displayer's final settings. The stroke is
     * drawn after the rounded image, on top of it.
     */
    private class StrokeDrawable extends NewRoundBitmapDisplayer.RoundedDrawable {

        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF strokeRect = new RectF();

        StrokeDrawable(Bitmap bitmap) {
            // The same radius is passed for both radius arguments of the base drawable.
            super(bitmap, roundPixels, roundPixels, 0);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // 描边画在图片边缘以内，半个线宽的内缩让整条边都可见
            float inset = strokeWidth / 2f;
            // drawRect and topRadius come from the base drawable, so the outline follows the same
            // bounds and corner radius as the image. With a stroke width of 4, the outline
            // rectangle is shrunk by 2 on every side.
            strokeRect.set(drawRect.left + inset, drawRect.top + inset, drawRect.right - inset, drawRect.bottom - inset);
            canvas.drawRoundRect(strokeRect, topRadius, topRadius, strokePaint);
        }
    }
}
