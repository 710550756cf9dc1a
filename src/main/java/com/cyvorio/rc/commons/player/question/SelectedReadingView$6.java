/*
 * Receives playback progress and records the total on the view. In a runnable handed to
 * UiThreadHandler, it turns the position into a sentence index, pages the pager when that differs
 * from the current page, and moves the seek bar.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.framework.service.audio.listener.ProgressChangeListener;
import com.hyena.framework.utils.UiThreadHandler;

class SelectedReadingView$6 implements ProgressChangeListener {
	SelectedReadingView owner;

	@Override
	public void a(final long position, final long totalms) {
		this.owner.duration = totalms;
		UiThreadHandler.a(new Runnable() {

			@Override
			public void run() {
				int index = SelectedReadingView.callFindIndexForTime(owner, position);
				if (index != owner.currentIndex) {
					SelectedReadingView.callShowPage(owner, index, true);
					owner.updatePageText(index,owner.pagePaths.size(),
							"onPlayProgressChange");
				}

				SelectedReadingView.callUpdateProgress(owner, position, totalms);
			}
		});

	}
}
