/*
 * Block factory for match questions: "blank" creates a MatchQuestionBlankBlock that keeps this
 * builder, "para_begin" creates a BoxEditParagraphBlock, and every other type goes to
 * CoreTextBlockBuilder.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class MatchQuestionBlockBuilder extends CoreTextBlockBuilder {

    @Override
    protected <T extends CYBlock> T createBlock(TextEnv textEnv, String blockType, String value) {
        CYBlock block;
        if ("blank".equals(blockType)) {
            block = new MatchQuestionBlankBlock(this, textEnv, value);
        }  else if ("para_begin".equals(blockType)) {
            block = new BoxEditParagraphBlock(textEnv, value);
        } else {
            block = super.createBlock(textEnv, blockType, value);
        }
        // The cast is unchecked, so a caller expecting another block type gets a
        // ClassCastException at its own call site.
        return (T) block;
    }
}
