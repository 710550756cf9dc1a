/*
 * Runs the view's timed messages. The tick message calls the view's tick and re-sends itself every
 * INTERVAL seconds until removed. The seek message passes its position to the player service
 * unless a page scroll is in progress. The stop message pauses the audio service, and the hide
 * message collapses the controls.
 */
package com.cyvorio.rc.commons.player.question;

import android.os.Handler;
import android.os.Message;

import com.hyena.framework.clientlog.LogUtil;

class SelectedReadingView$7 extends Handler {
	SelectedReadingView owner;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SelectedReadingView.IMSG_TIME:
			owner.tickProgress();
			Message msgTime = owner.uiHandler
					.obtainMessage(SelectedReadingView.IMSG_TIME);
			owner.uiHandler.sendMessageDelayed(msgTime, SelectedReadingView.INTERVAL * 1000);
			return;
		case SelectedReadingView.IMSG_SEEK:{
			try {
				if (!owner.pageScrolling) {
					LogUtil.a("OnPageChangeListener", "msg.arg1 "
							+ msg.arg1);

					owner.playerService.a(msg.arg1);
				}
			} catch (Exception e) {
				LogUtil.b("OnPageChangeListener", e.toString());
			}
			break;
			}
		case SelectedReadingView.IMSG_STOP_AFTER_PAUSE: {
			if (owner.audioService != null) {
				owner.audioService.pause();
			}
			break;
		}
		case SelectedReadingView.IMSG_TITLE_HIDE:{
			SelectedReadingView.callSetMoreVisible(owner, false);
				break;
			}

		}
	}
}
