/*
 * Switches a keyboard choice between unselected (0 or 3) and selected (1), and adds it to or
 * removes it from the answer view, but only while answerView.selectable is true.
 */
package com.cyvorio.rc.commons.player.question;

class IdiomQuestionViewChoiceListener implements IdiomQuestionView.OnItemClickListener {
    IdiomQuestionView questionView;

    @Override
    public void onChoiceClick(IdiomQuestionView.ChoiceInfo choice) {
        if(questionView.answerView.selectable){
            // Choices in state 2 are already placed and ignore clicks.
            if (choice.state == 0 || choice.state == 3) {
                choice.state = 1;
                questionView.answerView.addChoice(choice);
            } else if (choice.state == 1) {
                choice.state = 0;
                questionView.answerView.removeChoice(choice);
            }
        }
    }
}
