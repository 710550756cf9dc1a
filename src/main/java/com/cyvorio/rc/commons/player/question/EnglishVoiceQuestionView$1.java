package com.cyvorio.rc.commons.player.question;

import android.view.View;

class EnglishVoiceQuestionView$1 implements View.OnClickListener {
	EnglishVoiceQuestionView owner;

	@Override
	public void onClick(View v) {
		// Playback stops before the next-click listener takes over.
		owner.stopSubViews();
		if (owner.nextClickListener != null) {
			owner.nextClickListener.onNextClicked();
		}
	}
}
