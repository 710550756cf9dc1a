package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.widget.AbsListView;

import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.xutils.Utils;

class EnglishVoiceQuestionView$3 implements Runnable {
	EnglishVoiceQuestionView owner;

	@Override
	public void run() {
		// The header fills what is left of the window after 56 dp, the status bar and the first
		// child. For example, a 1920 px window at 3x density (56 dp = 168 px), a 72 px status bar
		// and a 600 px child give 1080.
		int top = UIUtils.getWindowHeight((Activity) owner.context)
				- UIUtils.dip2px(owner.context, 56.0F)
				- Utils.getStatusBarHeight()
				- owner.getChildAt(0).getHeight();

		// -1 is MATCH_PARENT width, and visibility 0 is VISIBLE.
		owner.headView.setLayoutParams(new AbsListView.LayoutParams(-1, top));
		owner.headView.setVisibility(0);
	}
}
