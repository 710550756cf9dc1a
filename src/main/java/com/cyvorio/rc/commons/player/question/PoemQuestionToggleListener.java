/*
 * Click handler that switches the poem view between playing and paused through togglePlayPause.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

class PoemQuestionToggleListener implements View.OnClickListener {
    PoemQuestionView questionView;

    @Override
    public void onClick(View v) {
        questionView.togglePlayPause();
    }
}
