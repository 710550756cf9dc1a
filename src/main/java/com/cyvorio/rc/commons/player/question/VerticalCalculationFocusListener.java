/*
 * Records the focused editable of a vertical calculation question and reports each focus change to
 * the index listener. The report carries the tab id minus one and whether every other editable
 * already has text.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.event.CYFocusEventListener;

class VerticalCalculationFocusListener implements CYFocusEventListener {
    VerticalCalculationQuestionView view;

    @Override
    public void onFocusChange(boolean focused, int editableIndex) {
        if (focused) {
            view.currentEditable = view.questionView.findEditableByTabId(editableIndex);
        }

        if (view.indexChangeListener != null) {
            // For example, focus on tab 2 while only tab 2 is empty reports index 1 with true.
            view.indexChangeListener.onIndexChanged(editableIndex - 1, 0,
                    view.isFilledExcept(editableIndex));
        }
    }

    @Override
    public void onClick(int editableTabId) {

    }
}
