/*
 * Image span that centres its drawable vertically on the text line. getSize sets the line's font
 * metrics around the drawable's height and returns its width, and draw translates the canvas to
 * the middle of the line before drawing.
 */
package com.cyvorio.rc.commons.coretext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class TextCenterImageSpan extends ImageSpan {
    /**
     * Protected, so only subclasses or code in this package can create the span.
     */
    protected TextCenterImageSpan() {
        super((Bitmap) null);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // The metrics reach a quarter of the font height either side of the drawable's middle:
            // with a 40 px drawable and a 32 px font, top = 20 - 8 = 12 and bottom = 28, so ascent
            // = -28 and descent = 12.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Example: line top 0, bottom 50 and drawable bottom 30 give yPos = 10.
        int yPos = top + (bottom - top - b.getBounds().bottom) / 2;
        canvas.translate(x, yPos);
        b.draw(canvas);
        canvas.restore();
    }
}
