package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class ChoiceQuestionView$1$1
  extends BlankBlock
{
  ChoiceQuestionView$1$1(ChoiceQuestionView$1 builder, TextEnv env, String content)
  {
    super(env, content);
  }
  
  // 独占一行的空在行首时居中显示
  @Override
  public void setX(int x)
  {
    // Example: with l() 300 and width 100, x becomes 100. Any x other than 0, or another align
    // style, is passed through unchanged.
    if ((getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) && (x == 0)) {
      x = (getTextEnv().l() - getWidth()) / 2;
    }
    super.setX(x);
  }
}
