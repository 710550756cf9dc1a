/*
 * Builds core-text blocks for the audio-read view. Blank tags become AudioReadBlankBlock,
 * paragraph starts use the view's paragraph style, and text becomes ColorTextBlock.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;

class AudioReadBlockBuilder extends CoreTextBlockBuilder {

    AudioReadView view;

    @Override
    protected <T extends CYBlock> T createBlock(TextEnv textEnv, String s, String s1) {
        if ("blank".equals(s)) {
            return (T) new AudioReadBlankBlock(this, textEnv, s1);
        } else if ("para_begin".equals(s)) {
            // The view field must be set before a para_begin tag is built, or reading
            // paragraphStyle fails.
            return (T) createParagraphBlock(view.paragraphStyle, textEnv, s1);
        } else {
            // Every other tag goes to the base builder.
            return super.createBlock(textEnv, s, s1);
        }
    }

    @Override
    public CYTextBlock createTextBlock(TextEnv textEnv, String s) {
        return new ColorTextBlock(textEnv, s);
    }
}
