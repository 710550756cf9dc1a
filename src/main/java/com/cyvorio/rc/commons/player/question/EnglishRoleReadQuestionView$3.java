package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;

import java.util.List;

class EnglishRoleReadQuestionView$3 implements
		EnglishRoleReadQuestionView.OnChangeNextListener {
	EnglishRoleReadQuestionView owner;

	@Override
	public void onItemPlayed(EnVoiceQuestionInfo info) {
		// The item is looked up by identity. If it is absent, position stays 0.
		boolean isLastItem = false;
		List list = owner.adapter.getItems();
		int position = 0;

		int i;

		for (i = 0; i < list.size(); ++i) {
			if (info == list.get(i)) {
				position = i;
				break;
			}
		}

		isLastItem = position == list.size() - 1;
		// Only showAnswer items report sub index progress. Playing the last item, of any kind,
		// enables the next button.
		if (info.showAnswer) {
			owner.notifyItemPlayed(position, isLastItem);
		}

		if (isLastItem) {
			owner.nextButton.setEnabled(true);
			owner.nextButton.setAlpha(1.0F);
		}

	}

	@Override
	public void onItemFinished(EnVoiceQuestionInfo info) {
		EnglishRoleReadQuestionView.notifyItemFinished(owner, info);
	}
}
