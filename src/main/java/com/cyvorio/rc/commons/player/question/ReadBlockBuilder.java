/*
 * Builds blocks for read questions. Blank tags become BlankPlaceholderBlock instances and
 * paragraph starts become edit paragraph blocks. Every other type goes to the base builder.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class ReadBlockBuilder extends CoreTextBlockBuilder {

    ReadQuestionView questionView;

    @Override
    protected <T extends CYBlock> T a(TextEnv env, String type, String text) {
        if("blank".equals(type)){
            return (T) new BlankPlaceholderBlock(env,text);
        }else if ("para_begin".equals(type)){
            // questionView must be set before a para_begin tag is built, because its
            // paragraphStyle is read here.
            return (T) createEditParagraphBlock(questionView.paragraphStyle,env,text);
        }

        return super.a(env, type, text);
    }
}
