/*
 * Picks the block built for each tag while a solve question's CoreText is parsed. It also carries
 * the step whose answers SolveBlankBlock reads when choosing its editing face.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

/**
 * solve试题的CoreText，blank 与 para_begin 标签使用自定义的块
 */
class SolveBlockBuilder extends CoreTextBlockBuilder {

    /**
     * Must be set before a para_begin tag is handled, as its paragraphStyle is read there.
     */
    SolveQuestionView solveView;
    /**
     * May be null, in which case every blank gets the default editing face.
     */
    SolveQuestionView.StepQuestionInfo stepQuestion;

    @Override
    protected <T extends CYBlock> T a(TextEnv textEnv, String tag, String content) {
        CYBlock result;
        if ("blank".equals(tag)) {
            result = new SolveBlankBlock(this, textEnv, content);
        } else if ("para_begin".equals(tag)) {
            result = createEditParagraphBlock(solveView.paragraphStyle, textEnv, content);
        } else {
            result = super.a(textEnv, tag, content);
        }
        return (T) result;
    }

}
