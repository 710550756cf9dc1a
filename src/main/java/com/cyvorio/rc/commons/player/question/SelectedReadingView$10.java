package com.cyvorio.rc.commons.player.question;

import android.view.View;

import com.hyena.framework.service.audio.listener.SeekCompleteListener;

class SelectedReadingView$10 implements SeekCompleteListener {
	SelectedReadingView owner;

	/**
	 * After a seek, the bar snaps to the current sentence start and ticking restarts. The label
	 * hides unless the bar is still pressed.
	 */
	@Override
	public void a(boolean isBackMode) {
		SelectedReadingView.callUpdateProgress(this.owner, SelectedReadingView.callGetSentenceTime(this.owner, this.owner.currentIndex), this.owner.seekBar.getMax());
		this.owner.updatePageText(this.owner.currentIndex, this.owner.pagePaths.size(), "onSeekComplete..");
		this.owner.startProgressTimer(false);
		if (!this.owner.seekBar.isPressed()) {
			this.owner.pageIndexText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void a(long position) {
	}
}
