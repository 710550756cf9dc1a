/*
 * Handles the state view's buttons. Retry and continue replay video from the start when it had
 * completed and resume it otherwise, while audio simply starts. Retry rechecks the network first,
 * and close hides the state view.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

import com.cyvorio.rc.commons.widgets.VideoStateView;

class PoemQuestionVideoStateCallback implements VideoStateView.CallBackListener {
    PoemQuestionView questionView;

    @Override
    public void onRetry() {
        if (questionView.isVideo) {
            if (!questionView.showNetworkStateIfNeeded()) {
                if (questionView.completed) {
                    questionView.playVideo();
                } else {
                    questionView.resumeVideo();
                }
            }
        } else {
            questionView.startAudio();
        }
    }

    @Override
    public void onClose() {
        questionView.videoStateView.setVisibility(View.GONE);
    }

    @Override
    public void onContinue() {
        if (questionView.isVideo) {
            if (questionView.completed) {
                questionView.playVideo();
            } else {
                questionView.resumeVideo();
            }
        } else {
            questionView.startAudio();
        }
    }
}
