package com.cyvorio.rc.commons.player.question;

import android.view.MotionEvent;
import android.view.View;

class VoiceQuestionView$1 implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
