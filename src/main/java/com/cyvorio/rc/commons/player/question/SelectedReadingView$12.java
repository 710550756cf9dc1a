/*
 * Handles taps for the view: the play icon calls one of two player-service methods chosen by the
 * owner's playing flag and updates the icon to match, while taps on the root layout do nothing.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

import com.cyvorio.rc.commons.R;

class SelectedReadingView$12 implements View.OnClickListener {
	SelectedReadingView owner;

	@Override
	public void onClick(View v) {
		if (R.id.read_play_icon == v.getId()) {
			try {
				if (this.owner.playing) {
					this.owner.playerService.a();
					SelectedReadingView.callUpdatePlayButton(this.owner, false);
				} else {
					this.owner.playerService.b();
					SelectedReadingView.callUpdatePlayButton(this.owner, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (R.id.rl_root_layout == v.getId()) {
		}
	}
}
