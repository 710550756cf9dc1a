/*
 * Builds the blocks of a fill-in-the-blank question by tag name, passing itself as owner so that
 * blank blocks can read questionInfo.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class QuestionBlockBuilder extends CoreTextBlockBuilder {


    BasicQuestionView questionView;
    BasicQuestionView.BasicQuestionInfo questionInfo;

    @Override
    protected <T extends CYBlock> T createBlock(TextEnv env, String name, String content) {
        T ret = null;
        // The para_begin and audio checks read questionInfo, and para_begin also reads
        // questionView, so both must be set before building text with those tags. Blank blocks
        // null-check questionInfo themselves.
        if ("blank".equals(name)) {
            ret = (T) new QuestionBlankBlock(this, env, content);
        } else if ("para_begin".equals(name)) {
            // 题型2、子类型41使用连线段落，其余使用可编辑段落
            if (2 == questionInfo.questionType && String.valueOf(questionInfo.subType).equals("41")) {
                ret = (T) createEnMatchBlock(questionView.paragraphStyle, env, content);
            } else {
                ret = (T) createEditParagraphBlock(questionView.paragraphStyle, env, content);
            }
        } else if ("audio".equals(name) && 2 == questionInfo.questionType && String.valueOf(questionInfo.subType).equals("41")) { // 题型2、子类型41使用方框音频块
            // Audio in type 2 subtype 41 is boxed, and init runs right after construction with the
            // same content.
            ret = (T) new BoxAudioBlock(env, content, 3);
            ((BoxAudioBlock) ret).init(content, false);
        } else {
            ret = super.createBlock(env, name, content);
        }
        return ret;
    }

}
