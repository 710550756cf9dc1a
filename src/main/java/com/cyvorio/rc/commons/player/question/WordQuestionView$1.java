package com.cyvorio.rc.commons.player.question;

import android.view.MotionEvent;
import android.view.View;

class WordQuestionView$1 implements View.OnTouchListener {
	WordQuestionView questionView;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards touches to the pager so swipes here turn its pages. Returns whether the pager
		// handled them.
		return questionView.viewPager.dispatchTouchEvent(event);
	}
}
