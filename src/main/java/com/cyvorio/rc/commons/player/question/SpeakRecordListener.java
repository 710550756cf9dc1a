/*
 * Connects voice-recording events to ChPoetrySpeakView. It stops playback when recording starts or
 * fails, and on a result it stores the result, shows the score and colored text and re-enables the
 * container.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

class SpeakRecordListener implements IVoiceRecordListener {

    ChPoetrySpeakView speakView;

    @Override
    public void onRecordStart() {
        speakView.stopPlayback();

    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onResult(VoxResult voxResult) {
        // Locks on VoiceQuestionView.class, a monitor shared by every instance and by any other
        // code that locks that class. This needs poetryInfo2 to be set and a LinearLayout as the
        // container's parent.
        synchronized (VoiceQuestionView.class) {
            speakView.voxResult = voxResult;
            speakView.showScoreAnimation(speakView.voxResult.overall);
            QuestionRenderHelper.renderColorNote(speakView.questionView, speakView.poetryInfo2.content, speakView.poetryInfo2.mode != 2, speakView.voxResult.colorNote);
            speakView.container.setEnabled(true);
            LinearLayout layout = (LinearLayout) speakView.container.getParent();
            layout.setBackgroundColor(speakView.getResources().getColor(R.color.color_white_100));
        }
    }

    @Override
    public void onRecordCancel() {
        // Disables the container and hides the badge with INVISIBLE, which keeps its layout space.
        speakView.container.setEnabled(false);
        speakView.scoreImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRecordError() {
        speakView.stopPlayback();
    }
}
