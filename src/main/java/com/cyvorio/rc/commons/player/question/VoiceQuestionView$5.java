package com.cyvorio.rc.commons.player.question;

import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

class VoiceQuestionView$5 implements IVoiceRecordListener {
	VoiceQuestionView questionView;

	@Override
	public void onRecordStart() {
		// Stops bus playback before recording.
		questionView.bindKeyBoard();
		// The recording indicator shows only for the question on screen, and only while the
		// keyboard reports RECORDING.
		if (questionView.questionInfo.index == questionView.questionService.getCurrentQuestion()
				&& questionView.voiceKeyBoard.getState() == ChivoxService.VoiceState.RECORDING) {
			questionView.recordingView.setVisibility(View.VISIBLE);
		} else {
			questionView.recordingView.setVisibility(View.GONE);
		}
		if (questionView.audioBlock != null) {
			questionView.audioBlock.setEnabled(false);
		}
	}

	@Override
	public void onRecordStop() {
		questionView.recordingView.setVisibility(View.GONE);
		if (questionView.audioBlock != null) {
			questionView.audioBlock.setEnabled(true);
		}
	}

	@Override
	public void onResult(VoxResult result) {

		// Locks on the class object, so results for every instance are handled one at a time.
		synchronized (VoiceQuestionView.class) {
			questionView.voxResult = result;
			questionView.replayPending = false;

			// The result must be non-null; its overall score picks the badge.
			questionView.showScoreAnimation(questionView.voxResult.overall);

			try {
				// Highlighting errors are printed so the submit and unlock steps below still run.
				QuestionRenderHelper.highlightAnswerText(questionView.questionText, questionView.questionInfo.content, questionView.questionInfo.type == 2 ? false : true, questionView.voxResult.colorNote);
			} catch (Exception e) {
				e.printStackTrace();
			}

			questionView.recordingView.setVisibility(View.GONE);

			questionView.submitView.setEnabled(true);
			// The submit view's parent must be a LinearLayout, or the cast throws.
			LinearLayout layout = (LinearLayout) questionView.submitView.getParent();

			layout.setBackgroundColor(questionView.getResources().getColor(R.color.color_white_100));

			// The dialog opens only when this question's index equals the question count, the last
			// one.
			if (questionView.questionInfo.index == questionView.questionService.getQuestionCount()) {
				questionView.showDialogForCurrent();
			}

			if (questionView.audioBlock != null) {
				questionView.audioBlock.setEnabled(true);
			}
		}
	}

	@Override
	public void onRecordCancel() {
		questionView.recordingView.setVisibility(View.GONE);
		// Cancel disables submit and hides the badge, but voxResult keeps the earlier result.
		questionView.submitView.setEnabled(false);
		questionView.scoreImage.setVisibility(View.INVISIBLE);

		if (questionView.audioBlock != null) {
			questionView.audioBlock.setEnabled(true);
		}
	}

	@Override
	public void onRecordError() {
		questionView.bindKeyBoard();
	}
}
