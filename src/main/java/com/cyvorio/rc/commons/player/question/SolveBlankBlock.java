/*
 * Blank block for solve questions. It positions itself like the sentence blank and picks its
 * editing face from the current step's answers. The builder's stepQuestion supplies the single
 * answers, which are matched against the blank's JSON content by id.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYEditFace;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.rc.commons.coretext.CoreTextEditFace;

import org.json.JSONException;
import org.json.JSONObject;

class SolveBlankBlock extends BlankBlock {

    final SolveBlockBuilder builder;

    SolveBlankBlock(SolveBlockBuilder builder, TextEnv textEnv, String content) {
        super(textEnv, content);
        this.builder = builder;
    }

    @Override
    public void setX(int x) {
        // 单独成行则居中
        boolean isMonopoly = getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY;
        // Only a monopoly block at x == 0 moves, to half of l() minus its width, e.g. (500 - 101)
        // / 2 = 199.
        if (isMonopoly && x == 0) {
            x = (getTextEnv().l() - getWidth()) / 2;
        }

        super.setX(x);
    }

    @Override
    protected CYEditFace createEditFace(TextEnv textEnv, ICYEditable editable) {
        if (null != builder.stepQuestion) {
        }

        // 该空的答案为单个运算符或比较符时，展示圆形编辑框
        if (null != builder.stepQuestion && null != builder.stepQuestion.singleAnswers) {
            for (int i = 0; i < builder.stepQuestion.singleAnswers.size(); i++) {
                SolveQuestionView.AnswerInfo answerInfo = builder.stepQuestion.singleAnswers.get(i);
                JSONObject blankContent = null;
                // The block content is parsed as JSON on each pass. If it is not valid JSON,
                // blankContent stays null, no answer can match, and the default face is used.
                try {
                    blankContent = new JSONObject(getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Content without an id yields -1, so it matches no answer unless an optionId is
                // -1.
                if (null != blankContent && answerInfo.optionId == blankContent.optInt("id", -1)) {
                    // Only the first alternative counts: an answer "×|x" yields "×", which passes
                    // the check below.
                    String firstAnswer = answerInfo.answer.split("\\|")[0];
                    if (!TextUtils.isEmpty(firstAnswer)) {
                        // Matches exactly one character out of > < = + - × ÷; anything longer or
                        // different keeps the default face.
                        if (firstAnswer.matches("^[><=+\\-\u00d7\u00f7]{1}$")) {
                            return new CoreTextEditFace(textEnv, this, CoreTextEditFace.Style.CIRCLE);
                        }
                    }
                    // The search stops at the first answer whose optionId matches, whatever its
                    // text.
                    break;
                }
            }
        }
        return super.createEditFace(textEnv, editable);
    }
}
