/*
 * Applies sudoku keyboard input to the focused editable cell. The key text replaces the cell's
 * text and the "delete" key empties it. The cell's text color is reset on every press.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;

import com.hyena.coretext.CYPageView;
import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;

class SudokuKeyListener implements IKeyBoardView.KeyDownListener {
    SudokuQuestionView view;

    @Override
    public void onKeyDown(String text) {
        // When no editable has focus, the key press does nothing.
        ICYEditable editable = view.questionView.findEditableByTabId(CYPageView.FOCUS_TAB_ID);
        if (editable != null) {
            editable.setTextColor(0xFF5D758B);

            if (!TextUtils.equals(text, "delete")) {
                view.questionView.setEditableText(CYPageView.FOCUS_TAB_ID, text);
            } else {
                view.questionView.setEditableText(CYPageView.FOCUS_TAB_ID, "");
            }
        }
    }
}
