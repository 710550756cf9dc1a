/*
 * Draws one blank of a fill-in-the-blank question and reads the owning builder's question info to
 * choose its look. It uses a circle when the expected answer is a single operator, a fixed blue
 * rectangle for question type 2 subtype 41, and the default face otherwise. It also centers blocks
 * laid out alone on a line.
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

class QuestionBlankBlock extends BlankBlock {

    final QuestionBlockBuilder owner;

    QuestionBlankBlock(QuestionBlockBuilder p_builder, TextEnv p_env, String p_content) {
        super(p_env, p_content);
        this.owner = p_builder;
    }

    @Override
    public void setX(int x) {
        // A MONOPOLY block placed at x 0 is centered: page width 600 and block width 200 give x
        // 200. Any other x is kept.
        super.setX(getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0 ? (getTextEnv().getPageWidth() - getWidth()) / 2 : x);
    }

    /*
     * 若是运算符填空题则使用圆形
     */
    @Override
    protected CYEditFace createEditFace(TextEnv p_textEnv, ICYEditable p_editable) {
        if (owner.questionInfo != null && owner.questionInfo.answers != null) {
            for (int i = 0; i < owner.questionInfo.answers.size(); i++) {
                BasicQuestionView.AnswerInfo info = owner.questionInfo.answers.get(i);
                JSONObject jContent = null;
                try {
                    // The block content is parsed as JSON on every pass. If parsing fails,
                    // jContent stays null, nothing matches and the default face is used.
                    jContent = new JSONObject(getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Picks the answer whose blankId equals the content's id, which is -1 when the id
                // is absent.
                if (jContent != null && info.blankId == jContent.optInt("id", -1)) {
                    // Only the first of the "|"-separated accepted answers decides the style; for
                    // ">|<" that is ">".
                    String[] answers = info.answer.split("\\|");
                    if (answers != null && answers.length > 0) {
                        String answer = answers[0];
                        if (!TextUtils.isEmpty(answer) && answer.matches("^[><=+\\-×÷]{1}$")) { // 答案为单个运算符
                            return new CoreTextEditFace(p_textEnv, this, CoreTextEditFace.Style.CIRCLE);
                        } else if (!TextUtils.isEmpty(answer) && 2 == owner.questionInfo.questionType && String.valueOf(owner.questionInfo.subType).equals("41")) {
                            // 填空框外边框固定样式
                            CoreTextEditFace editFace = new CoreTextEditFace(p_textEnv, this, CoreTextEditFace.Style.RECT);
                            editFace.setStrokeColor(0xFF5EA6F4);
                            editFace.setStrokeWidth(6);
                            editFace.setCornerRadius(20);
                            editFace.setFocusedTextColor(0xFF5EA6F4);
                            return editFace;
                        }
                    }
                    // A matching answer that fits neither style ends the search and falls back to
                    // the default face.
                    break;
                }
            }
        }

        return super.createEditFace(p_textEnv, p_editable);
    }
}
