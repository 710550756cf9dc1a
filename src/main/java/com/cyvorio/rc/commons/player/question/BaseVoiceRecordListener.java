/*
 * Relays recording events to a BaseVoiceView and then calls the view's matching hook, which is
 * empty in the base view. Start and finish stop playback. A result is stored and re-enables the
 * mic; a failure disables it.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

class BaseVoiceRecordListener implements IVoiceRecordListener {

    BaseVoiceView view;

    @Override
    public void onRecordStart() {
        view.stopAudio();
        view.onRecordStart();
    }

    @Override
    public void onRecordStop() {
        view.onRecordStop();
    }

    @Override
    public void onRecordResult(VoxResult result) {
        view.voxResult = result;
        view.micButton.setEnabled(true);
        // Expects the mic's parent to be a LinearLayout that contains a view with id divide. That
        // divider is hidden and the row whitened before showResult runs.
        LinearLayout linearLayout = (LinearLayout) view.micButton.getParent();
        linearLayout.setBackgroundColor(view.getResources().getColor(R.color.color_white_100));
        linearLayout.findViewById(R.id.divide).setVisibility(View.GONE);

        view.showResult(result);
    }

    @Override
    public void onRecordFailed() {
        view.micButton.setEnabled(false);
        view.onRecordFailed();
    }

    @Override
    public void onRecordFinish() {
        view.stopAudio();
        view.onRecordFinish();
    }
}
