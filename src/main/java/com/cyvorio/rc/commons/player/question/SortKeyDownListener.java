/*
 * Writes each key press from the keyboard into the selected answer slot of a sort question. It
 * then moves the selection to the next empty slot through the view and clears the highlight in the
 * choices list.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.bean.SortAnswerInfo;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;

import java.util.List;

class SortKeyDownListener implements IKeyBoardView.KeyDownListener {
    SortQuestionView view;

    @Override
    public void onKeyDown(String text) {
        if (view.answerAdapter != null) {
            List<SortAnswerInfo> answerList = view.answerAdapter.getAnswerList();
            for (int i = 0; i < answerList.size(); i++) {
                // Only the first selected slot receives the text. When no slot is selected, the
                // key press is ignored.
                if (answerList.get(i).selected) {
                    answerList.get(i).choice = text;
                    view.answerAdapter.notifyDataSetChanged();
                    view.focusNextUnfilled();
                    view.choicesAdapter.clearSelection();
                    break;
                }
            }
        }
    }
}
