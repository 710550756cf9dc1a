package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.event.CYFocusEventListener;

class EnSelectSentenceQuestionView$3
  implements CYFocusEventListener
{
  EnSelectSentenceQuestionView view;
  
  @Override
  public void a(boolean focused, int tabId)
  {
    // Any focus change, gained or lost, hides the choice keyboard and reports. Only gaining focus
    // updates lastFocusedEditable.
    this.view.hideChoiceKeyBoard();
    if (focused) {
      this.view.lastFocusedEditable = this.view.questionTextView.a(tabId);
    }
    if (this.view.indexChangeListener != null) {
      this.view.indexChangeListener.onIndexChanged(-1, 0, this.view.isAllFilledExcept(tabId));
    }
  }
  
  @Override
  public void a(int tabId) {}
}
