/*
 * Advances the poem question by calling its nextClickListener, which must be set before this runs.
 */
package com.cyvorio.rc.commons.player.question;

class PoemQuestionCompletionRunnable implements Runnable {
    PoemQuestionView questionView;

    @Override
    public void run() {
        questionView.nextClickListener.onNextClicked();
    }
}
