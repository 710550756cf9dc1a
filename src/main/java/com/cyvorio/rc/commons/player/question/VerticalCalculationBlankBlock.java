/*
 * Blank placeholder block that VerticalCalculationBlockBuilder creates for each "blank" tag. It
 * keeps that builder as its owner and centers itself horizontally when it is laid out alone on a
 * line.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class VerticalCalculationBlankBlock extends BlankBlock {
    final VerticalCalculationBlockBuilder owner;

    VerticalCalculationBlankBlock(VerticalCalculationBlockBuilder owner, TextEnv env, String id) {
        super(env, id);
        this.owner = owner;
    }

    /** Centers a block that occupies its own line. */
    @Override
    public void setX(int x) {
        if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
            // Only an incoming x of 0 is replaced. For example, page width 640 and block width 40
            // give x = 300.
            x = (getTextEnv().getPageWidth() - getWidth()) / 2;
        }
        super.setX(x);
    }
}
