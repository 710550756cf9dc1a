/*
 * Builds a spoken poem's blocks. Blanks become SpeakBlankBlock, para_begin becomes an editable
 * paragraph styled by speakView, which must be set first, and other tags go to the parent builder.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;

class SpeakBlockBuilder extends CoreTextBlockBuilder {

    ChPoetrySpeakView speakView;

    @Override
    protected <T extends CYBlock> T createBlock(TextEnv env, String name, String content) {
        return "blank".equals(name) ? (T) new SpeakBlankBlock(this, env, content) : ("para_begin".equals(name) ? (T) createEditParagraphBlock(speakView.paragraphStyle, env, content) : super.createBlock(env, name, content));
    }

    @Override
    public CYTextBlock createTextBlock(TextEnv env, String text) {
        return new ColorTextBlock(env, text);
    }
}
