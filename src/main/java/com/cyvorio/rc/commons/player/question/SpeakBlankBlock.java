/*
 * Blank block for a spoken poem's text that centers itself when laid out alone on a line: a
 * MONOPOLY block given x 0 moves to half the leftover page width.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class SpeakBlankBlock extends BlankBlock {

    final SpeakBlockBuilder owner;

    SpeakBlankBlock(SpeakBlockBuilder p_builder, TextEnv p_env, String p_content) {
        super(p_env, p_content);
        this.owner = p_builder;
    }

    @Override
    public void setX(int x) {
        super.setX(getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0 ? (getTextEnv().getPageWidth() - getWidth()) / 2 : x);
    }

}
