package com.cyvorio.rc.commons.player.question;

import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;

class VoiceQuestionView$2 implements PlayStatusChangeListener {
	VoiceQuestionView questionView;

	@Override
	public void onPlayStatusChanged(Song song, int status) {
		if (questionView.replayPending) {
			questionView.voiceKeyBoard.resetVoiceInput();
			questionView.replayPending = false;
		}
	}
}
