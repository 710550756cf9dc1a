package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.base.coretext.BlankBlock;

class VoiceQuestionView$3$1 extends BlankBlock {
	final VoiceQuestionView$3 outer;

	VoiceQuestionView$3$1(VoiceQuestionView$3 voiceQuestionView$3, TextEnv env, String args) {
		super(env, args);
		this.outer = voiceQuestionView$3;
	}

	@Override
	public void setX(int x) {
		// a block that takes the whole line is centred when placed at the line start
		if (this.getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) {
			if (x == 0) {
				// For example, a page width of 720 and a block width of 200 give x = 260. Any
				// other x, or another align style, is kept as given.
				x = (this.getTextEnv().getPageWidth() - this.getWidth()) / 2;
			}
		}

		super.setX(x);
	}
}
