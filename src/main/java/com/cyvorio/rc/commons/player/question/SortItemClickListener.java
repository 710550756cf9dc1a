/*
 * Handles taps on the answer slots of a sort question. Each tap first deselects every other slot,
 * then toggles the tapped one. Selecting a slot highlights the choice whose id matches the slot's
 * stored choice. Tapping a slot that is already selected clears its choice and, if all slots had
 * been filled, tells the index listener. The view field must be set before the first click
 * arrives.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.SortAnswerInfo;

import java.util.List;

class SortItemClickListener implements AdapterView.OnItemClickListener {

    SortQuestionView view;

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        List<SortAnswerInfo> lst = view.answerAdapter.getAnswerList();
        for (int i = 0; i < lst.size(); i++) {
            // The tapped slot is skipped here, so its own selected flag still decides which branch
            // runs below.
            if (position != i && lst.get(i).selected) {
                lst.get(i).selected = false;
            }
        }

        SortAnswerInfo info = view.answerAdapter.getItem(position);
        if (!info.selected) {
            info.selected = true;
            String key = view.answerAdapter.getItem(position).choice;
            int selectIndex = -1;
            // Looks for the choice whose id equals the slot's stored choice. selectIndex stays -1
            // when no choice matches.
            for (int i = 0; i < view.choicesAdapter.getCount(); i++) {
                if (TextUtils.equals(key, ((ChoiceInfo) view.choicesAdapter.getItem(i)).id)) {
                    selectIndex = i;
                    break;
                }
            }

            // An empty slot, or a choice id that is not in the list, leaves no choice highlighted.
            if (!TextUtils.isEmpty(info.choice) && selectIndex >= 0) {
                view.choicesAdapter.setSelectedPosition(selectIndex);
            } else {
                view.choicesAdapter.clearSelection();
            }

        } else {
            // This check runs before the choice is cleared, so it reports only when a previously
            // complete answer is about to become incomplete.
            if (view.isAllFilled() && view.indexChangeListener != null) {
                view.indexChangeListener.onIndexChanged(0, 0, false);
            }

            if (!TextUtils.isEmpty(info.choice)) {
                info.choice = "";
            }

            view.choicesAdapter.clearSelection();
        }

        view.answerAdapter.notifyDataSetChanged();
    }
}
