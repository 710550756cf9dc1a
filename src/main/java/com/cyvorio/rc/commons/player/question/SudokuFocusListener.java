/*
 * Tracks focus among the editable cells of a sudoku question. When an editable gains focus it is
 * recorded as the view's currentEditable, and every focus change is forwarded to the index
 * listener.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.event.CYFocusEventListener;

class SudokuFocusListener implements CYFocusEventListener {
    SudokuQuestionView view;

    @Override
    public void onFocusChange(boolean focused, int editableIndex) {
        if (focused) {
            view.currentEditable = view.questionView.findEditableByTabId(editableIndex);
        }

        if (view.indexChangeListener != null) {
            // The tab id minus one is reported, so tab id 3 becomes index 2. Availability always
            // comes from the view's isIndexAvailable.
            view.indexChangeListener.onIndexChanged(editableIndex - 1, 0,
                    view.isIndexAvailable(editableIndex));
        }
    }

    @Override
    public void onClick(int editableTabId) {

    }
}
