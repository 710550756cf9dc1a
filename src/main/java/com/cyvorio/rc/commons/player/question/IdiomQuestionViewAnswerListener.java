/*
 * Passes IdiomAnswerView callbacks back into IdiomQuestionView. Choice changes redraw the
 * keyboard, and completion advances once no answers remain. A first correct idiom plays the coin
 * sound, records the idiom, adds 4 points and refreshes the score and lives labels.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.IdiomAnswerView;

class IdiomQuestionViewAnswerListener implements IdiomAnswerView.OnAnswerListener {
    IdiomQuestionView questionView;

    @Override
    public void onAnswerComplete() {
        // The keyboard is redrawn before the completion check, so placed keys update even when the
        // question advances.
        questionView.keyboardAdapter.notifyDataSetChanged();
        if (questionView.questionInfo.answers.isEmpty()) {
            questionView.nextClickListener.onNextClicked();
        }
    }

    @Override
    public void onChoiceChanged() {
        questionView.keyboardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAnswerCorrect(IdiomQuestionView.AnswerInfo correctInfo) {
        // AnswerInfo does not override equals, so this is an identity check, and a repeated
        // callback for the same object awards nothing.
        if (!questionView.questionInfo.filledAnswers.contains(correctInfo)) {
            questionView.playCoinSound();
            // A solved idiom is marked incorrect only when a hint was used and retry is allowed.
            if (questionView.hintUsed && questionView.questionInfo.allowRetry) {
                correctInfo.correct = false;
            } else {
                correctInfo.correct = true;
            }
            questionView.questionInfo.filledAnswers.add(correctInfo);
            // For example, a score of 8 becomes 12 and the label shows "：12+" followed by
            // targetScore.
            questionView.questionInfo.currentScore += 4;
            questionView.scoreView.setText("：" + questionView.questionInfo.currentScore + "+" + questionView.questionInfo.targetScore);
            questionView.countView.setText("：" + questionView.questionInfo.lives);
        }
        // Cleared even for duplicates, so a hint only affects the next correct idiom.
        questionView.hintUsed = false;
    }
}
