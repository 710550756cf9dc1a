/*
 * Keeps the view's page index, saved reading state and audio position in step with the pager.
 * Selecting a page records the index and the accumulated seconds, and any scroll halts progress
 * ticks. When scrolling settles, a seek to that page's sentence is scheduled, or ticking simply
 * resumes after a playback-driven page change.
 */
package com.cyvorio.rc.commons.player.question;

import android.support.v4.view.ViewPager;

import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;

class SelectedReadingView$11 implements ViewPager.OnPageChangeListener {
	SelectedReadingView owner;

	@Override
	public void onPageSelected(int arg0) {
		this.owner.currentIndex = arg0;
		AppPreferences.a("read_spend_time" + this.owner.resourceUrl + BaseApp.b().b, Long.valueOf(((System.currentTimeMillis() - this.owner.startTime) / 1000) + this.owner.spendTime));
		AppPreferences.a("read_last_index" + this.owner.resourceUrl + BaseApp.b().b, this.owner.currentIndex);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		this.owner.pageScrolling = true;
		this.owner.stopProgressTimer();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 is the pager's idle state.
		if (state == 0) {
			if (!this.owner.suppressPageSync) {
				this.owner.pageScrolling = false;
				SelectedReadingView.callScheduleSeek(this.owner, (int) SelectedReadingView.callGetSentenceTime(this.owner, this.owner.currentIndex));
			} else {
				this.owner.suppressPageSync = false;
				this.owner.startProgressTimer(false);
			}
		}
	}
}
