package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.CYPageView;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;

class EnSelectSentenceQuestionView$2
  implements IKeyBoardView.KeyDownListener
{
  EnSelectSentenceQuestionView view;
  
  @Override
  public void onKeyDown(final String key)
  {
    // Assumes a blank was focused before a key arrives, since lastFocusedEditable is read next.
    this.view.questionTextView.a(CYPageView.a, key);
    // Moves on only while some blank other than the last focused is still empty. The jump runs
    // after a 300 ms delay.
    if (!this.view.isAllFilledExcept(this.view.lastFocusedEditable.getTabId())) {
      UiThreadHandler.a(new Runnable()
      {
        @Override
        public void run()
        {
          EnSelectSentenceQuestionView$2.this.view.focusNextBlank();
        }
      }, 300L);
    }
  }
}
