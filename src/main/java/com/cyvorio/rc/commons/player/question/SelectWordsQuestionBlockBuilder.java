/*
 * Turns typed content segments into blocks for a select-words question. Blanks become
 * BlankEditBlock instances bound to this builder. For questionType 2 with subjectType 41,
 * paragraph starts use the match-style block and audio uses a BoxAudioBlock. All other types go to
 * the parent builder. questionInfo and questionView must be assigned before building, since those
 * branches read them.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class SelectWordsQuestionBlockBuilder extends CoreTextBlockBuilder {

    SelectWordsQuestionView.SelectWordsQuestionInfo questionInfo;
    SelectWordsQuestionView questionView;

    @Override
    protected <T extends CYBlock> T createBlock(TextEnv textEnv, String type,
                                      String content) {
        CYBlock block;
        if ("blank".equals(type)) {
            block = new BlankEditBlock(this, textEnv, content);
        }else if ("para_begin".equals(type)) {
            if (2 == questionInfo.questionType && String.valueOf(questionInfo.subjectType).equals("41")){
                block = createEnMatchBlock(questionView.paragraphStyle, textEnv, content);
            }else {
                block = createEditParagraphBlock(questionView.paragraphStyle, textEnv, content);
            }
        } else if ("audio".equals(type)){
            if (2 == questionInfo.questionType && String.valueOf(questionInfo.subjectType).equals("41")){
                BoxAudioBlock boxAudioBlock = new BoxAudioBlock(textEnv, content,3);
                boxAudioBlock.init(content,false);
                block = boxAudioBlock;
            } else {
                block = super.createBlock(textEnv, type, content);
            }
        }else {
            block = super.createBlock(textEnv, type, content);
        }
        // The unchecked cast relies on the caller asking for a type compatible with the block each
        // branch creates.
        return (T) block;
    }
}
