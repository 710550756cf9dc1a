/*
 * Mirrors the keyboard's current expression into the edited block and highlights the number blocks
 * in use. On every key press it joins the keyboard's content list into currentEditable and drops
 * focus from all non-editable blocks. It then refills numberStack from the keyboard's number list
 * and gives focus to one matching block per number. The view, with its keyboard, current editable
 * and stack, must be set first.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;

import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;

import java.util.List;

class TwentyFourKeyListener implements IKeyBoardView.KeyDownListener {
    TwentyFourQuestionView view;

    @Override
    public void onKeyDown(String text) {
        String content = "";
        // The text is rebuilt from the whole list each time, so it always matches the keyboard
        // state. For example, ["3", "*", "8"] becomes "3*8".
        for (int i = 0 ;i < view.keyBoardView.getContentList().size(); i++) {
            content = content + view.keyBoardView.getContentList().get(i);
        }
        view.currentEditable.setText(content);

        List<ICYEditable> editableList = view.questionView.getTabEditableList();
        List<String> numList = view.keyBoardView.getNumList();
        for (int i = 0 ; i < editableList.size(); i++) {
            ICYEditable editable = editableList.get(i);
            // Non-editable blocks are the ones matched against entered numbers below. Clearing all
            // their focus first lets that loop recount the highlights from scratch.
            if (!editable.isEditable()) {
                editable.setFocus(false);
            }
        }

        // Highlight one unused number block for every number already entered.
        view.numberStack.clear();
        if (numList != null && numList.size() > 0) {
            for (int i = 0 ;i < numList.size(); i++) {
                String number = numList.get(i);
                view.numberStack.push(number);
                for (int j = 0 ; j < editableList.size(); j++) {
                    ICYEditable editable = editableList.get(j);
                    if (!editable.isEditable() && TextUtils.equals(number, editable.getText())) {
                        // Blocks that already have focus are skipped, so repeated numbers each
                        // claim a different block. For example, two entered 6s highlight two
                        // blocks showing 6.
                        if (!editable.hasFocus()) {
                            editable.setFocus(true);
                            break;
                        }
                    }
                }
            }
        }
    }
}
