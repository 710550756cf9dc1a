/*
 * Shows a poem reading question and reacts to its voice result: showResult reveals a score icon,
 * grays the microphone area and recolors the question text with the result's color note, while
 * onDetachedFromWindow stops recording and playback. The nested builder turns "blank" tags into
 * blank blocks that center when they stand alone at a line start, and "para_begin" tags into
 * paragraphs styled by the owning view's paragraphStyle.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;
import android.widget.ImageView;

import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.VoxEvalKeyBoard;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.ScoreUtils;
import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;

/**
 * 诗词朗读题View
 */
public class PoemReadQuestionView extends BaseVoiceView {

    private QuestionTextView questionView;
    private IQuestionView.IndexChangeListener indexListener;
    private ImageView resultIcon;
    public CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An active recording is stopped first, then the keyboard is put back to READY whether or
        // not it was recording.
        if (voiceKeyBoard != null && voiceKeyBoard.isRecording()) {
            voiceKeyBoard.stopRecord();
        }
        if (voiceKeyBoard != null) {
            voiceKeyBoard.setState(VoxEvalKeyBoard.VoxState.READY);
        }
        // Stopping playback and clearing audio blocks are wrapped so that a failure is only
        // printed and does not escape detachment.
        try {
            playerBusService.stopPlay();
            AudioBlock.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setResultIcon(VoxResult voxResult) {
        resultIcon.setImageResource(ScoreUtils.getWordVoiceResultIcon(voxResult.overall));
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
    }


    /**
     * Applies the color to both the mic button's parent and grandparent. A grandparent that is
     * missing or not a View throws, which is caught and printed, leaving at most the parent
     * changed.
     */
    private void setBackGround(int colorResId) {
        try {
            if (micButton.getParent() != null) {
                View v1 = (View) micButton.getParent();
                View v2 = (View) v1.getParent();

                v1.setBackgroundResource(colorResId);
                v2.setBackgroundResource(colorResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener indexListener) {
        this.indexListener = indexListener;
    }

    @Override
    public void showResult(VoxResult voxResult) {
        super.showResult(voxResult);
        resultIcon.setVisibility(VISIBLE);
        // Reads the inherited voxResult field rather than the parameter, after super.showResult
        // has run.
        setResultIcon(this.voxResult);
        setBackGround(R.color.gray);
        QuestionRenderHelper.highlightAnswerText(questionView, questionInfo.question, true, this.voxResult.colorNote);
    }

    @Override
    public void onRecordFailed() {
        super.onRecordFailed();
    }

    /**
     * 填空块居中显示，段落使用view的段落样式，文本使用指定颜色
     */
    static class PoemBlockBuilder extends CoreTextBlockBuilder {
        PoemReadQuestionView view;

        @Override
        protected <T extends CYBlock> T createBlock(TextEnv te, String txName, String title) {
            if("blank".equals(txName)) {
                return (T) new CenteredBlankBlock(this, te, title);
            } else if("para_begin".equals(txName)) {
                // The owning view's paragraphStyle is read at build time, so view must be assigned
                // before text containing a para_begin tag is built.
                return (T) this.createParagraphBlock(this.view.paragraphStyle, te, title);
            } else {
                return super.createBlock(te, txName, title);
            }
        }

        @Override
        public CYTextBlock createTextBlock(TextEnv te, String title) {
            return new ColorTextBlock(te, title);
        }
    }

    static class CenteredBlankBlock extends BlankBlock {
        final PoemBlockBuilder builder;

        @Override
        public void setX(int x) {
            // 独占一行且位于行首时水平居中
            if(getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                x = (getTextEnv().l() - this.getWidth()) / 2;
            }

            super.setX(x);
        }

        CenteredBlankBlock(PoemBlockBuilder builder, TextEnv env, String text) {
            super(env, text);
            this.builder = builder;
        }
    }
}
