/*
 * Text blocks built through b are RiddlesTextBlock instances created on riddleView, so riddleView
 * must be set before any text is built.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYTextBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class RiddleBlockBuilder extends CoreTextBlockBuilder {

    RiddleQuestionView riddleView;

    @Override
    public CYTextBlock b(TextEnv env, String text) {
        return riddleView.new RiddlesTextBlock(env,text);
    }
}
