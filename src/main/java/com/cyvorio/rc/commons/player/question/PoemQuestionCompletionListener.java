/*
 * When the audio MediaPlayer finishes, the poem view switches to its paused look and the progress
 * ring fills, with both its maximum and its progress set to the track duration.
 */
package com.cyvorio.rc.commons.player.question;

import android.media.MediaPlayer;

class PoemQuestionCompletionListener implements MediaPlayer.OnCompletionListener {
    PoemQuestionView questionView;

    @Override
    public void onCompletion(MediaPlayer mp) {
        questionView.showPausedState();
        questionView.progressView.setMaxValue(questionView.mediaPlayer.getDuration());
        questionView.progressView.setprogress(questionView.mediaPlayer.getDuration());
    }
}
