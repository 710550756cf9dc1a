package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.EnOralExamHeadView;

class EnglishOralExamVoiceQuestionView$2 implements
		EnOralExamHeadView.OnStatusChangeListener {
	EnglishOralExamVoiceQuestionView owner;

	@Override
	public void onStatusChanged(boolean enable) {
		// questionStatusChangeListener is called without a null check, so it must be set before
		// the head view reports a change.
		owner.questionStatusChangeListener.onStatusChanged(enable);
		if (enable) {
			owner.clickEnabled = true;
			for (int j = 0; j < owner.questionInfo.subQuestions.size(); j++) {
				// Enabling resets sortNo to 1 on every sub question and marks the item at
				// getCurrentIndex as mine.
				owner.questionInfo.subQuestions.get(j).sortNo = 1;
			}
			final int index = owner.getCurrentIndex();
			owner.adapter.getItem(index).isMine = true;
			owner.adapter.notifyDataSetChanged();
			owner.postDelayed(new Runnable() {

				@Override
				public void run() {
					owner.startFirstSubView();
				}
			}, 200);
		}
	}
}
