/*
 * Block factory for sort questions. "blank" tags become SortBlankBlock, "para_begin" tags become
 * editable paragraph blocks styled by the view's paragraphStyle, and every other style falls back
 * to CoreTextBlockBuilder.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class SortQuestionBlockBuilder extends CoreTextBlockBuilder {
    /**
     * Must be set before any "para_begin" block is built, because its paragraphStyle is read at
     * that point.
     */
    SortQuestionView view;

    @Override
    protected <T extends CYBlock> T buildBlock(TextEnv env, String style, String content) {
        if ("blank".equals(style)) {
            return (T) new SortBlankBlock(this, env, content);
        } else if ("para_begin".equals(style)) {
			return (T) createEditParagraphBlock(view.paragraphStyle, env, content);
        }
        return super.buildBlock(env, style, content);
    }
}
