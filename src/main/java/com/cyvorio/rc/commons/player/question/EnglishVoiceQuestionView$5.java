package com.cyvorio.rc.commons.player.question;

import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;

class EnglishVoiceQuestionView$5 implements GuideBuilder.OnVisibleChangeListener {
	EnglishVoiceQuestionView owner;

	@Override
	public void onShow(String key) {

	}

	@Override
	public void onHide(String key) {
		// Once this guide hides, the play guide follows. Posting runs it outside the hide
		// callback.
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				owner.showPlayGuide();
			}
		});
	}
}
