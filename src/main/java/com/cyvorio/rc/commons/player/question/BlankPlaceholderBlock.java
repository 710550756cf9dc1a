/*
 * Blank block whose only change is horizontal placement: a request for x 0 under monopoly
 * alignment is swapped for a computed offset.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class BlankPlaceholderBlock extends BlankBlock {


    BlankPlaceholderBlock(TextEnv textEnv, String s) {
        super(textEnv, s);
    }

    @Override
    public void setX(int i) {
        // Example: with getTextEnv().l() at 600 and a width of 200, x becomes (600 - 200) / 2 =
        // 200. Any other x passes through unchanged.
        if( getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && i == 0 ){
            i = (getTextEnv().l() - getWidth()) / 2;
        }
        super.setX(i);
    }
}
