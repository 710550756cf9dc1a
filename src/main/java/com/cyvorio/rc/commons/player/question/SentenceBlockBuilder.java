/*
 * Picks the block created for each tag while sentence-question CoreText is parsed. Blank tags get
 * a SentenceBlankBlock bound to this builder, para_begin tags get an editable paragraph block
 * styled by the owning view, and every other tag falls back to the parent builder.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

/**
 * 连词成句试题的CoreText，blank 与 para_begin 标签使用自定义的块
 */
class SentenceBlockBuilder extends CoreTextBlockBuilder {

    /**
     * Must be assigned before a para_begin tag is handled, because its paragraphStyle is read
     * there.
     */
    SentenceQuestionView sentenceView;

    @Override
    protected <T extends CYBlock> T a(TextEnv textEnv, String tag, String content) {
        CYBlock result = null;
        if ("blank".equals(tag)) {
            result = new SentenceBlankBlock(this, textEnv, content);
        } else if ("para_begin".equals(tag)) {
            result = createEditParagraphBlock(sentenceView.paragraphStyle, textEnv, content);
        } else {
            result = super.a(textEnv, tag, content);
        }
        // Unchecked cast: the caller's T has to match the block type chosen above.
        return (T) result;
    }
}
