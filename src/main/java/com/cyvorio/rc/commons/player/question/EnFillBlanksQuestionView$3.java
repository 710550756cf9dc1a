package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class EnFillBlanksQuestionView$3
  extends CoreTextBlockBuilder
{
  EnFillBlanksQuestionView view;

  /**
   * Overrides only blank and para_begin tags. Paragraphs always use the edit style here, and every
   * other tag goes to the base builder.
   */
  @Override
  protected <T extends CYBlock> T a(TextEnv env, String tag, String content)
  {
    if ("blank".equals(tag)) {
      return (T) new EnFillBlanksQuestionView$3$1(this, env, content);
    }
    if ("para_begin".equals(tag)) {
      return (T) createEditParagraphBlock(this.view.paragraphStyle, env, content);
    }
    return super.a(env, tag, content);
  }
}
