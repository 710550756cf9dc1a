package com.cyvorio.rc.commons.player.question.homework;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

/** anonymous class */
class HWVerticalCalculationQuestionView$3 extends CoreTextBlockBuilder {

	HWVerticalCalculationQuestionView owner;

	@Override
	protected <T extends CYBlock> T createBlock(TextEnv env, String layoutInfo,
			String original) {
		// Only "para_begin" becomes a vertical-calculation block with the owner's paragraph style.
		// owner must be set before blocks are created.
		if("para_begin".equals(layoutInfo)){
			return (T) createVerticalCalculationBlock(owner.paragraphStyle, env, original);
		}
		return super.createBlock(env, layoutInfo, original);
	}

	
}
