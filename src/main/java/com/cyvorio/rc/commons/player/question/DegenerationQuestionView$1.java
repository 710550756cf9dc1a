package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.event.CYFocusEventListener;

class DegenerationQuestionView$1
  implements CYFocusEventListener
{
  DegenerationQuestionView view;
  
  @Override
  public void a(boolean focused, int tabId)
  {
    // Only gaining focus updates editable, so it keeps the last focused block after focus is lost.
    if (focused) {
      this.view.editable = this.view.textView.a(tabId);
    }
  }
  
  @Override
  public void a(int tabId) {}
}
