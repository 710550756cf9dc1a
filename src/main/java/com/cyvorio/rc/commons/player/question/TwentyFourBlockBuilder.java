/*
 * Block factory for twenty-four point questions. "blank" tags become TwentyFourBlankBlock, and
 * "para_begin" tags become editable paragraphs styled by the view. Plain text that is exactly "=24
 * " becomes a TwentyFourPointTextBlock, and everything else goes to the base builder.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.utils.TwentyFourPointTextBlock;

class TwentyFourBlockBuilder extends CoreTextBlockBuilder {
    /**
     * Must be set before any "para_begin" block is built, because its paragraphStyle is read at
     * that point.
     */
    TwentyFourQuestionView view;

    @Override
    protected <T extends CYBlock> T buildBlock(TextEnv env, String style, String content) {
        if ("blank".equals(style)) {
            return (T) new TwentyFourBlankBlock(this, env, content);
        } else if ("para_begin".equals(style)) {
            return (T) createEditParagraphBlock(view.paragraphStyle, env, content);
        }
        return super.buildBlock(env, style, content);
    }

    @Override
    public CYTextBlock buildTextBlock(TextEnv textEnv, String text) {
        // The match is exact, trailing space included, so "=24" without the space is built as
        // ordinary text.
        if (TextUtils.equals(text, "=24 ")) {
            TwentyFourPointTextBlock block = new TwentyFourPointTextBlock(textEnv, text);
            return block;
        }
        return super.buildTextBlock(textEnv, text);
    }
}
