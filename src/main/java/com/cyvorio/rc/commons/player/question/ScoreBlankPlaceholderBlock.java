/*
 * Blank block for score choice questions. It keeps the builder that made it in outer and changes
 * horizontal placement only under monopoly alignment.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class ScoreBlankPlaceholderBlock extends BlankBlock {

    final ScoreChoiceBlockBuilder outer;

    ScoreBlankPlaceholderBlock(ScoreChoiceBlockBuilder outer, TextEnv textEnv, String s) {
        super(textEnv, s);

        this.outer = outer;
    }

    @Override
    public void setX(int i) {
        // Only x 0 is changed: with l() at 600 and a width of 200 it becomes 200. Any other x
        // passes through.
        if( getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && i == 0 ){
            i = (getTextEnv().l() - getWidth()) / 2;
        }
        super.setX(i);
    }
}
