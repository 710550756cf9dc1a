/*
 * Toggles the listen view's playback. While playing (playState 1), it stops the player and resets
 * the list. Otherwise it starts again from verse 0, which passes playVerse's guard, and then
 * switches to the speaking icon.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

class ListenPlayClickListener implements View.OnClickListener {
    ChPoetryListenView listenView;

    @Override
    public void onClick(View v) {
        if (listenView.playState == 1) {
            try {
                listenView.playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            listenView.playingIndex = 0;
            listenView.scrollToVerse(listenView.playingIndex);
            listenView.playState = 0;
            listenView.updatePlayIcon(false);
        } else {
            listenView.playingIndex = 0;
            listenView.playVerse(listenView.playingIndex);
            listenView.updatePlayIcon(true);
        }
    }
}
