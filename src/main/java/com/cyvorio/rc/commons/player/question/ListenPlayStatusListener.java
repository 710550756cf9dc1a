/*
 * Drives the listen view from player status. Status 7 moves on to the next verse through
 * playVerse, which also ends the run after the last verse.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.ToastUtils;

class ListenPlayStatusListener implements PlayStatusChangeListener {
    ChPoetryListenView listenView;

    @Override
    public void onStatusChange(Song song, int status) {
        if (status == 7) {
            listenView.playingIndex++;
            listenView.playVerse(listenView.playingIndex);
        } else if (status == -1) {
            if (!NetworkHelpers.isNetworkAvailable(listenView.getContext())) {
                ToastUtils.showToast(listenView.getContext(), "播放出错，请重新播放!");
                listenView.playingIndex = 0;
                listenView.scrollToVerse(listenView.playingIndex);
                listenView.playState = 0;
                listenView.updatePlayIcon(false);
            }
        }
    }
}
