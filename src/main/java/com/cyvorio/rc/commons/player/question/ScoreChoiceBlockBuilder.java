/*
 * Builds blocks for score choice questions. Blank tags become ScoreBlankPlaceholderBlock and
 * paragraph starts use scoreView's paragraphStyle. Audio tags become a BoxAudioBlock when audio is
 * enabled, and every other type goes to the base builder.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class ScoreChoiceBlockBuilder extends CoreTextBlockBuilder {
    ScoreChoiceQuestionView scoreView;
    ChoiceQuestionView.ChoiceQuestionInfo choiceInfo;

    @Override
    protected <T extends CYBlock> T a(TextEnv env, String type, String text) {
        CYBlock block = null;
        if ("blank".equals(type)) {

            block = new ScoreBlankPlaceholderBlock(this, env, text);

        } else if ("para_begin".equals(type)) {

            block = createEditParagraphBlock(scoreView.paragraphStyle, env, text);

        } else if ("audio".equals(type) && choiceInfo.audioEnabled) {

            BoxAudioBlock audioBlock = new BoxAudioBlock(env, text, 2);
            audioBlock.init(text,false);
            block = audioBlock;
        } else {
            block = super.a(env, type, text);
        }
        return (T) block;
    }
}
