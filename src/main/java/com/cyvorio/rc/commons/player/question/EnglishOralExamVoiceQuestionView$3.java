package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.services.engrole.AudioPlayRecordStatusListener;

class EnglishOralExamVoiceQuestionView$3 implements
		AudioPlayRecordStatusListener {
	EnglishOralExamVoiceQuestionView owner;

	@Override
	public void onRecordStatusChanged(int state) {
		// States 1 and 2 only toggle the head play button. States 3 and 4 also toggle item taps
		// and notify questionStatusChangeListener, which must be non-null. Other states are
		// ignored.
		switch (state) {
		case 1: {
			owner.setHeadViewEnable(false);
			break;
		}
		case 2: {
			owner.setHeadViewEnable(true);
			break;
		}
		case 3: {
			owner.questionStatusChangeListener.onStatusChanged(false);
			owner.clickEnabled = false;
			owner.setHeadViewEnable(false);
			break;
		}
		case 4: {
			owner.questionStatusChangeListener.onStatusChanged(true);
			owner.clickEnabled = true;
			owner.setHeadViewEnable(true);
			break;
		}
		default:
			break;
		}
	}
}
