/*
 * Drives the tip icon animation from player status changes. Only events for the tip mp3 can start
 * it, and only while the view is shown.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.UiThreadHandler;

class AudioReadPlayStatusListener implements PlayStatusChangeListener {

    AudioReadView view;

    @Override
    public void onStatusChange(final Song song, int i) {
        // Matches by file name only. A song with no file is treated as other audio.
        if (song.getFile() != null && "audio_read_tip.mp3".equals(song.getFile().getName())) {
            if (!view.isShown()) {
                // While hidden, tip events are ignored and the animation state stays as it is.
                return;
            }
            // Status 4 starts the animation; -1, 5, 6, 7 and 8 stop it. Both are posted to the UI
            // thread handler, and other codes change nothing.
            switch (i) {
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setAnimating(true);
                        }
                    });
                    break;
                case -1:
                case 5:
                case 6:
                case 7:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setAnimating(false);
                        }
                    });
                    break;
            }

        } else {
            // Any other audio stops the animation at once, on the thread that delivered the event.
            view.setAnimating(false);
        }
    }
}
