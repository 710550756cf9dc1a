/*
 * Tracks dragging of the seek bar. While the thumb moves, the page label shows the page for that
 * position and follows the thumb. Starting a drag stops ticks. Releasing re-arms the five-second
 * auto-hide and turns the released position into a page change with sync false, so the audio is
 * then seeked to that page.
 */
package com.cyvorio.rc.commons.player.question;

import android.os.Build;
import android.view.View;
import android.widget.SeekBar;

class SelectedReadingView$9 implements SeekBar.OnSeekBarChangeListener {
	SelectedReadingView owner;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// On API 16 and later, where getThumb exists, the label refreshes only once the thumb's
		// left edge has moved more than 10 pixels from where updatePageText last placed it, so
		// tiny moves are ignored.
		if (Build.VERSION.SDK_INT >= 16 && Math.abs(this.owner.lastThumbX - this.owner.seekBar.getThumb().getBounds().left) > 10.0f) {
			int index = SelectedReadingView.callFindIndexForTime(this.owner, (long) progress);
			if (index != this.owner.currentIndex) {
				this.owner.updatePageText(index, this.owner.pagePaths.size(), "onSeekBarProgressChanged..");
			} else {
				this.owner.updatePageText(this.owner.currentIndex, this.owner.pagePaths.size(), "onSeekBarProgressChanged..");
			}
		}
	}

	/**
	 * Dragging shows the label, cancels auto-hide and stops ticks so progress
	 * cannot move the thumb.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		this.owner.pageIndexText.setVisibility(View.VISIBLE);
		this.owner.uiHandler.removeMessages(SelectedReadingView.IMSG_TITLE_HIDE);
		this.owner.stopProgressTimer();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		this.owner.uiHandler.sendEmptyMessageDelayed(SelectedReadingView.IMSG_TITLE_HIDE, 5000);
		SelectedReadingView.callShowPage(this.owner, SelectedReadingView.callFindIndexForTime(this.owner, (long) seekBar.getProgress()), false);
	}
}
