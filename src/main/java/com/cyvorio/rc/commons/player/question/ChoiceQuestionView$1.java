package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class ChoiceQuestionView$1
  extends CoreTextBlockBuilder
{
  ChoiceQuestionView.ChoiceQuestionInfo questionInfo;
  ChoiceQuestionView choiceView;

  /**
   * Branch order matters. The first audio branch wins whenever audioEnabled is true, so audio
   * styles 3 and 4 apply only in display mode 2 with audio disabled.
   */
  @Override
  protected <T extends CYBlock> T a(TextEnv env, String tag, String content)
  {
    CYBlock block;
    if ("blank".equals(tag)) {
      block = new ChoiceQuestionView$1$1(this, env, content);
    }
    else if ("para_begin".equals(tag)) {
      // Any display mode other than 2 always gets the edit paragraph block. questionType is
      // compared as a decimal string, so "41" matches only the int 41.
      if (2 != this.questionInfo.displayMode) {
        block = createEditParagraphBlock(this.choiceView.paragraphStyle, env, content);
      } else if ("41".equals(String.valueOf(this.questionInfo.questionType))) {
        block = createEnMatchBlock(this.choiceView.paragraphStyle, env, content);
      } else if ("3007".equals(String.valueOf(this.questionInfo.questionType))) {
        block = createEnWordHeroBlock(this.choiceView.paragraphStyle, env, content);
      } else {
        block = createEditParagraphBlock(this.choiceView.paragraphStyle, env, content);
      }
    }
    else if (("audio".equals(tag)) && (this.questionInfo.audioEnabled))
    {
      CoreTextBlockBuilder.BoxAudioBlock audioBlock = new CoreTextBlockBuilder.BoxAudioBlock(env, content, 2);
      block = audioBlock;
      audioBlock.init(content, false);
    }
    else if ((2 == this.questionInfo.displayMode) && ("audio".equals(tag)) && (String.valueOf(this.questionInfo.questionType).equals("41")))
    {
      CoreTextBlockBuilder.BoxAudioBlock audioBlock = new CoreTextBlockBuilder.BoxAudioBlock(env, content, 3);
      block = audioBlock;
      audioBlock.init(content, false);
    }
    else if ((2 == this.questionInfo.displayMode) && ("audio".equals(tag)) && (String.valueOf(this.questionInfo.questionType).equals("3007")))
    {
      CoreTextBlockBuilder.BoxAudioBlock audioBlock = new CoreTextBlockBuilder.BoxAudioBlock(env, content, 4);
      block = audioBlock;
      audioBlock.init(content, false);
    }
    else
    {
      // All other tags, including audio not matched above, fall back to the base builder.
      block = super.a(env, tag, content);
    }
    return (T) block;
  }
}
