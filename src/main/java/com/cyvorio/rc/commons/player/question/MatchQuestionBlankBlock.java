/*
 * Blank block for match questions that centres itself on the page when its align style is
 * Style_MONOPOLY and it is placed at x 0. For example, a page width of 600 and a block width of
 * 200 give x 200. Other positions pass through unchanged.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class MatchQuestionBlankBlock extends BlankBlock {

    final MatchQuestionBlockBuilder builder;

    MatchQuestionBlankBlock(MatchQuestionBlockBuilder builder, TextEnv env, String text) {
        super(env, text);
        this.builder = builder;
    }

    @Override
    public void setX(int x) {
        CYPlaceHolderBlock.AlignStyle alignStyle = getAlignStyle();
        if (alignStyle == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) {
            if (x == 0) {
                x = (getTextEnv().getPageWidth() - getWidth()) / 2;
            }
        }
        super.setX(x);
    }
}
