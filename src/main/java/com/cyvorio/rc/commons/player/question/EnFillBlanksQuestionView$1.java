package com.cyvorio.rc.commons.player.question;

class EnFillBlanksQuestionView$1
  implements Runnable
{
  EnFillBlanksQuestionView view;
  
  @Override
  public void run()
  {
    // Only the first run that sees an empty list records positions. Later runs do nothing.
    this.view.saveBlankPositions();
  }
}
