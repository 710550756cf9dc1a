package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;

/**
 * Replaces the blank, paragraph-start and audio blocks with this view's own versions. Plain text
 * becomes colour-capable blocks so results can be highlighted.
 */
class VoiceQuestionView$3 extends CoreTextBlockBuilder {
	VoiceQuestionView questionView;

	@Override
	protected <T extends CYBlock> T createBlock(TextEnv env, String tag, String args) {
		CYBlock block = null;
		if ("blank".equals(tag)) {
			block = new VoiceQuestionView$3$1(this, env, args);
		} else if ("para_begin".equals(tag)) {
			block = this.createParagraphBlock(questionView.paragraphStyle, env, args);
		} else if ("audio".equals(tag)) {
			CoreTextBlockBuilder.EnableBoxAudioBlock boxAudioBlock =
					new CoreTextBlockBuilder.EnableBoxAudioBlock(env, args, 1);
			boxAudioBlock.init(args, false);
			block = boxAudioBlock;
			// Only the last audio block built is kept. The record and replay listeners lock and
			// unlock that one block alone.
			questionView.audioBlock = boxAudioBlock;
		} else {
			block = super.createBlock(env, tag, args);
		}
		// Unchecked cast: the caller's T must match the block type created for the tag.
		return (T) block;
	}

	@Override
	public CYTextBlock createTextBlock(TextEnv env, String params) {
		return new ColorTextBlock(env, params);
	}
}
