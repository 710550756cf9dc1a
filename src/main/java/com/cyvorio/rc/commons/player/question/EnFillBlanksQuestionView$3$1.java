package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class EnFillBlanksQuestionView$3$1
  extends BlankBlock
{
  EnFillBlanksQuestionView$3$1(EnFillBlanksQuestionView$3 builder, TextEnv env, String content)
  {
    super(env, content);
  }
  
  // 独占一行的空在行首时居中显示
  @Override
  public void setX(int x)
  {
    if ((getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) && (x == 0)) {
      // Example: with l() 320 and width 80, x becomes 120. Other positions and align styles are
      // left as given.
      x = (getTextEnv().l() - getWidth()) / 2;
    }
    super.setX(x);
  }
}
