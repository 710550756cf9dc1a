package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class EnSelectSentenceQuestionView$1
  extends CoreTextBlockBuilder
{
  EnSelectSentenceQuestionView view;

  @Override
  protected <T extends CYBlock> T a(TextEnv env, String tag, String content)
  {
    if ("blank".equals(tag)) {
      return (T) new EnSelectSentenceQuestionView$1$1(this, env, content);
    }
    if ("para_begin".equals(tag)) {
      return (T) createEditParagraphBlock(this.view.paragraphStyle, env, content);
    }
    return super.a(env, tag, content);
  }
}
