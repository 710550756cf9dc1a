/*
 * Plays the view's tip audio when the tip control is clicked.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

class AudioReadTipClickListener implements View.OnClickListener {

    AudioReadView view;

    @Override
    public void onClick(View v) {
        view.playTipAudio();
    }
}
