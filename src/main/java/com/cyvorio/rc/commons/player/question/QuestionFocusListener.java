/*
 * Relays focus changes in a question's blanks back to BasicQuestionView.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.event.CYFocusEventListener;

/**
 * 焦点变化时记录当前输入框, 并通知题目的 indexChangeListener.
 */
class QuestionFocusListener implements CYFocusEventListener {

    BasicQuestionView questionView;

    @Override
    public void onFocusChange(boolean p_hasFocus, int p_tabId) {
        if (p_hasFocus) {
            questionView.currentEditable = questionView.questionTextView.findEditableByTabId(p_tabId);
        }
        // Sent on both gaining and losing focus. Tab id 3 becomes index 2, paired with whether
        // every other blank is filled.
        if (questionView.indexChangeListener != null) {
            questionView.indexChangeListener.onIndexChanged(p_tabId - 1, 0, questionView.isFilledExcept(p_tabId));
        }
    }

    @Override
    public void onClick(int p_tabId) {

    }
}
