/*
 * Cover tap handler: for video it restarts playback after the network check, and for audio it
 * rewinds and restarts.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

class PoemQuestionCoverClickListener implements View.OnClickListener {
    PoemQuestionView questionView;

    @Override
    public void onClick(View v) {
        if (questionView.isVideo) {
            questionView.startVideoPlayback();
        } else {
            questionView.restartAudio();
        }
    }
}
