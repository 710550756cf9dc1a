package com.cyvorio.rc.commons.player.question;

import android.os.Build;
import android.view.ViewTreeObserver;

class EnglishVoiceQuestionView$2 implements
		ViewTreeObserver.OnGlobalLayoutListener {
	EnglishVoiceQuestionView owner;

	@Override
	public void onGlobalLayout() {
		if (Build.VERSION.SDK_INT >= 16) {
			// The listener removes itself so this runs on the first layout only. The removal
			// method was renamed in API 16.
			owner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			owner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		// Autoplay is skipped only at position 1 for non-match questions.
		boolean needStartPlay = owner.currentPosition != 1
				|| owner.isMatchQuestion(owner.questionInfo);
		if (needStartPlay) {
			owner.startFirstSubView();
		}
	}
}
