/*
 * Draws a coretext word block in a color stored on the block, so that single words of a question
 * can be recolored. Both drawText and drawPinyin write mColor into the Paint they are given before
 * delegating, so the value last stored by setColor or resetColor shows on the next redraw.
 * QuestionRenderHelper relies on this: it resets every block, recolors some, then asks the page to
 * invalidate. Words with pinyin get fixed side margins, and four poem paragraph styles force a
 * fixed content width.
 */
package com.cyvorio.rc.commons.player.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYStyle;
import com.hyena.coretext.blocks.CYTextBlock;
import com.hyena.coretext.utils.Const;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.base.coretext.TextBlock;

public class ColorTextBlock extends TextBlock {

    /**
     * Color applied to both text and pinyin at draw time; it starts at 0xFF262626 and resetColor
     * restores it, the same value Color.parseColor("#262626") gives for result "0" in
     * QuestionRenderHelper.
     */
    private int mColor = 0xFF262626;

    public ColorTextBlock(TextEnv env, String paragraphId) {
        super(env, paragraphId);
    }

    @Override
    public int getMarginLeft() {
        // A non-empty pinyin gets five times Const.DP_1 on each side; a null word or empty pinyin
        // defers to the parent margin.
        if (word != null && !TextUtils.isEmpty(word.pinyin)) {
            return 5 * Const.DP_1;
        }
        return super.getMarginLeft();
    }

    @Override
    public int getMarginRight() {
        if (word != null && !TextUtils.isEmpty(word.pinyin)) {
            return 5 * Const.DP_1;
        }
        return super.getMarginRight();
    }

    @Override
    public int getContentWidth() {
        CYStyle style = getParagraphStyle();
        if (style != null && ("chinese_recite_pinyin_poem".equals(style.getStyleName()) ||
                "chinese_recite_poem".equals(style.getStyleName()) || "chinese_read_pinyin_poem".equals(style.getStyleName()) ||
                "chinese_read_poem".equals(style.getStyleName()))) {
            // In these styles every block gets the same width whatever its glyph; for example,
            // where dip2px(25f) yields 75 px, each block is 75 px wide.
            int mContentWidth = UIUtils.dip2px(25f);
            return mContentWidth;
        }
        return super.getContentWidth();
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void resetColor() {
        mColor = 0xFF262626;
    }

    @Override
    protected void drawPinyin(Canvas canvas, String pinyin, float x, float y, Paint pinyinPaint) {
        pinyinPaint.setColor(mColor);
        super.drawPinyin(canvas, pinyin, x, y, pinyinPaint);
    }

    @Override
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        // Setting the color on every call keeps this block's color independent of whatever an
        // earlier draw left in the Paint.
        paint.setColor(mColor);
        super.drawText(canvas, text, x, y, paint);
    }

    @Override
    protected ColorTextBlock buildChildBlock(TextEnv env, Paint textPaint, CYTextBlock.Word word) {
        // The cast requires the parent builder to return a ColorTextBlock, otherwise it throws
        // ClassCastException; children start at the default color, not at this block's current
        // one.
        ColorTextBlock block = (ColorTextBlock) super.buildChildBlock(env, textPaint, word);
        block.setColor(0xFF262626);
        return block;
    }
}
