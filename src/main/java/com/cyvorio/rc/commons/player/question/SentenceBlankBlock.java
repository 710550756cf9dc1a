/*
 * Blank block for the sentence question. It keeps a reference to the builder that created it and
 * moves itself horizontally only when its align style is monopoly.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

/**
 * 单独成行的空居中显示
 */
class SentenceBlankBlock extends BlankBlock {

    final SentenceBlockBuilder builder;

    SentenceBlankBlock(SentenceBlockBuilder builder,TextEnv textEnv, String content) {
        super(textEnv, content);
        this.builder = builder;
    }

    @Override
    public void setX(int x) {
        boolean isMonopoly = getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY;
        if (isMonopoly && x == 0) {
            // Only a monopoly block at x == 0 is moved. With l() at 600 and a width of 200, x
            // becomes (600 - 200) / 2 = 200; integer division drops an odd remainder.
            x = (getTextEnv().l() - getWidth()) / 2;
        }
        super.setX(x);
    }
}
