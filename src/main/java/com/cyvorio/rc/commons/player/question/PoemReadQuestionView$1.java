package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;

/**
 * 填空块居中显示，段落使用view的段落样式，文本使用指定颜色
 */
class PoemReadQuestionView$1 extends CoreTextBlockBuilder {
    PoemReadQuestionView view;

    /**
     * Unchecked cast: the caller picks T and must expect the block type returned for that name.
     */
    @Override
    protected <T extends CYBlock> T createBlock(TextEnv te, String txName, String title) {
        // Blanks get the self-centering block.
        if("blank".equals(txName)) {
            return (T) new PoemReadQuestionView$1$1(this, te, title);
        } else if("para_begin".equals(txName)) {
            // Paragraph starts take the view's paragraphStyle, so the view must be set and hold
            // that style before building.
            return (T) this.createParagraphBlock(this.view.paragraphStyle, te, title);
        } else {
            // Every other block name keeps the default behavior.
            return super.createBlock(te, txName, title);
        }
    }

    @Override
    public CYTextBlock createTextBlock(TextEnv te, String title) {
        // Every plain text run becomes a ColorTextBlock, so text can be colored.
        return new ColorTextBlock(te, title);
    }
}
