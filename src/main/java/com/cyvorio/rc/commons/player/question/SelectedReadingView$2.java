/*
 * Reads the seek bar's x position in the window and uses it as the page label's starting
 * horizontal offset.
 */
package com.cyvorio.rc.commons.player.question;

import com.nineoldandroids.view.ViewHelper;

class SelectedReadingView$2 implements Runnable {
	SelectedReadingView owner;

	@Override
	public void run() {
		int[] segmentLocation = new int[2];
		this.owner.seekBar.getLocationInWindow(segmentLocation);
		this.owner.textOffsetX = (float) segmentLocation[0];
		ViewHelper.h(this.owner.pageIndexText, this.owner.textOffsetX);
	}
}
