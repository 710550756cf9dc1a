/*
 * Links recording events to the audio-read view. Start and finish stop its audio. A result is
 * stored, shown as a score badge and colored into the text. A failure disables the mic and hides
 * the badge.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

class AudioReadVoiceRecordListener implements IVoiceRecordListener {

    AudioReadView view;

    @Override
    public void onRecordStart() {
        view.stopAudio();
    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onRecordResult(VoxResult result) {
        // Locks on the VoiceQuestionView class object, so this update runs one at a time with any
        // other code that locks the same class.
        synchronized (VoiceQuestionView.class) {
            view.voxResult = result;
            view.showScoreAnimation(view.voxResult.overall);
            boolean rightAnswer = view.questionInfo.type != 2;
            QuestionRenderHelper.highlightAnswerText(view.questionText, view.questionInfo.text,
                    rightAnswer, view.voxResult.colorNote);
            view.micButton.setEnabled(true);
            // The mic button's parent must be a LinearLayout, or the cast throws. The row is reset
            // to white once a result arrives.
            LinearLayout linearLayout = (LinearLayout) view.micButton.getParent();
            linearLayout.setBackgroundColor(view.getResources().getColor(R.color.color_white_100));
        }
    }

    @Override
    public void onRecordFailed() {
        view.micButton.setEnabled(false);
        view.tipImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRecordFinish() {
        view.stopAudio();
    }
}
