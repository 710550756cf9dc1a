/*
 * Forwards every next-button click to the poem view's nextClickListener, which must be non-null.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

class PoemQuestionNextButtonListener implements View.OnClickListener {
    PoemQuestionView questionView;

    @Override
    public void onClick(View v) {
        questionView.nextClickListener.onNextClicked();
    }
}
