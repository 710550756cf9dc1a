package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

/**
 * A blank block that centers itself when it sits alone at the start of a line.
 */
class PoemReadQuestionView$1$1 extends BlankBlock {
    final PoemReadQuestionView$1 builder;

    @Override
    public void setX(int x) {
        // 独占一行且位于行首时水平居中
        if(getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
            // Integer division rounds down. For example, if l() returns 600 and the width is 200,
            // x becomes 200; if l() returns 601, it is still 200.
            x = (getTextEnv().l() - this.getWidth()) / 2;
        }

        super.setX(x);
    }

    /**
     * Keeps the builder that created it.
     */
    PoemReadQuestionView$1$1(PoemReadQuestionView$1 builder, TextEnv env, String text) {
        super(env, text);
        this.builder = builder;
    }
}
