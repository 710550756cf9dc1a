package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.event.CYFocusEventListener;
import com.cyvorio.base.coretext.QuestionTextView;

class EnFillBlanksQuestionView$2
  implements CYFocusEventListener
{
  QuestionTextView textView;
  EnFillBlanksQuestionView view;
  
  @Override
  public void a(boolean focused, int tabId) {}
  
  @Override
  public void a(int tabId)
  {
    // Order matters: currentTextView must be set before updateFocus, and currentEditable and
    // focusIndex before getFocusEditablRealTabId, which reads both. The listener gets a 0-based
    // blank index.
    this.view.currentTextView = this.textView;
    this.view.updateFocus();
    this.view.currentEditable = this.textView.a(tabId);
    this.view.focusIndex = this.view.indexOfEditable(this.view.currentEditable);
    if (this.view.indexChangeListener != null) {
      this.view.indexChangeListener.onIndexChanged(this.view.getFocusEditablRealTabId() - 1, this.view.focusIndex, this.view.hasAtMostOneEmptyBlank());
    }
  }
}
