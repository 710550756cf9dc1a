package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.services.chivox.IVoiceReplayListener;

/**
 * Locks the question's audio block while the recording replays. Both end and error unlock it, so
 * it never stays disabled.
 */
class VoiceQuestionView$4 implements IVoiceReplayListener {
	VoiceQuestionView questionView;

	@Override
	public void onReplayStart() {
		if (questionView.audioBlock != null) {
			questionView.audioBlock.setEnabled(false);
		}
	}

	@Override
	public void onReplayEnd() {
		if (questionView.audioBlock != null) {
			questionView.audioBlock.setEnabled(true);
		}
	}

	@Override
	public void onReplayError() {
		if (questionView.audioBlock != null) {
			questionView.audioBlock.setEnabled(true);
		}
	}
}
