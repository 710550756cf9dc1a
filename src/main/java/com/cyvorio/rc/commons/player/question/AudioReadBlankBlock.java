/*
 * A blank block for audio-read text that keeps a reference to its builder and adjusts its own
 * horizontal placement.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class AudioReadBlankBlock extends BlankBlock {

    final AudioReadBlockBuilder builder;

    AudioReadBlankBlock(AudioReadBlockBuilder builder, TextEnv textEnv, String s) {
        super(textEnv, s);
        this.builder = builder;
    }

    @Override
    public void setX(int x) {
        // Only a MONOPOLY-aligned block placed at x 0 is centered: page width 300 and block width
        // 100 give x 100. Any other x is kept.
        super.setX(getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0 ? (getTextEnv().getPageWidth() - getWidth()) / 2 : x);
    }
}
