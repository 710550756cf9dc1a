/*
 * Handles taps on riddle choices so that one choice is marked at a time. It clears isCorrect on
 * every choice, then marks the tapped one and records its id. It also enables nextView and redraws
 * the list.
 */
package com.cyvorio.rc.commons.player.question;

class ChoiceClickHandler implements RiddleQuestionView.OnItemClickListener {
    RiddleQuestionView riddleView;

    @Override
    public void onItemClick(RiddleQuestionView.ChoiceInfo choiceInfo) {
        // With no choice list, nothing changes and nextView keeps its current state.
        if (riddleView.keyboardAdapter.getChoices() != null) {
            riddleView.nextView.setEnabled(true);

            for (RiddleQuestionView.ChoiceInfo choice : riddleView.keyboardAdapter.getChoices()) {
                choice.isCorrect = false;
            }
            riddleView.selectedChoiceId = choiceInfo.choiceId;
            choiceInfo.isCorrect = true;
            riddleView.keyboardAdapter.notifyDataSetChanged();
        }
    }
}
