package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class EnSelectSentenceQuestionView$1$1
  extends BlankBlock
{
  EnSelectSentenceQuestionView$1$1(EnSelectSentenceQuestionView$1 builder, TextEnv env, String content)
  {
    super(env, content);
  }
  
  // 独占一行的空在行首时居中显示
  @Override
  public void setX(int x)
  {
    if ((getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) && (x == 0)) {
      // Example: with l() 360 and width 120, x becomes 120. Any nonzero x is kept.
      x = (getTextEnv().l() - getWidth()) / 2;
    }
    super.setX(x);
  }
}
