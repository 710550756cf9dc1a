/*
 * Lays out a coretext word block with a paragraph indent and pinyin margins. The left margin
 * treats a block as leading its paragraph when it has no previous block or follows a
 * ParagraphBlock or CYBreakLineBlock. The right margin depends only on whether the word has
 * pinyin.
 */
package com.cyvorio.rc.commons.player.utils;

import android.text.TextUtils;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBreakLineBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.hyena.coretext.utils.Const;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.base.coretext.ParagraphBlock;

public class GradedTextBlock extends CYTextBlock {

    public GradedTextBlock(TextEnv context, String paragraphId) {
        super(context, paragraphId);
    }

    @Override
    public int getMarginLeft() {
        // The indent is twice the sum of this block's width and 10dp; a 40 px block where
        // dip2px(10f) is 30 px gets (40 + 30) * 2 = 140 px.
        if (getPrevBlock() != null && !(getPrevBlock() instanceof ParagraphBlock)
                && !(getPrevBlock() instanceof CYBreakLineBlock)) {
            if (word != null && !TextUtils.isEmpty(word.pinyin)) {
                return 5 * Const.DP_1;
            }
            return super.getMarginLeft();
        } else {
            // first block of a paragraph gets an indent
            return (getWidth() + UIUtils.dip2px(10f)) * 2;
        }
    }

    @Override
    public int getMarginRight() {
        // Applies to every block with pinyin, including the first of a paragraph, whose left
        // margin is the indent instead.
        if (word != null && !TextUtils.isEmpty(word.pinyin)) {
            return 5 * Const.DP_1;
        }
        return super.getMarginRight();
    }
}
