/*
 * Maps player status codes to UI state. Codes -1 and 7 stop progress ticks, make a further
 * player-service call, show the play icon and reveal the controls. Code 4 restarts ticks and shows
 * the pause icon. Codes 5, 6 and 8 only show the play icon, and all other codes are ignored.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;

class SelectedReadingView$8 implements PlayStatusChangeListener {
	SelectedReadingView owner;

	@Override
	public void a(Song song, int status) {
		switch (status) {
		case -1:
			try {
				this.owner.stopProgressTimer();
				this.owner.playerService.d();
			} catch (Exception e) {
				e.printStackTrace();
			}
			SelectedReadingView.callUpdatePlayButton(this.owner, false);
			SelectedReadingView.callSetMoreVisible(this.owner, true);
			return;
		case 4:
			this.owner.startProgressTimer(false);
			SelectedReadingView.callUpdatePlayButton(this.owner, true);
			return;
		case 6:
		case 8:
		case 5:
			SelectedReadingView.callUpdatePlayButton(this.owner, false);
			return;
		case 7:
			try {
				this.owner.stopProgressTimer();
				this.owner.playerService.d();
			} catch (Exception e) {
				e.printStackTrace();
			}
			SelectedReadingView.callUpdatePlayButton(this.owner, false);
			SelectedReadingView.callSetMoreVisible(this.owner, true);
			return;
		default:
			return;
		}
	}
}
