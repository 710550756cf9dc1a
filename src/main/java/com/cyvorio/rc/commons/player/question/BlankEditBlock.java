/*
 * Supplies the editable blank block for select-words questions and decides how each blank is
 * drawn. Blocks on their own line at x 0 get shifted horizontally in setX. The block keeps the
 * builder that created it so it can read the shared question info when its face is made. For the
 * face, it parses the block's JSON content and looks up its "id" in the question's blank list.
 * Only a matching blank in the question and subject type pair that the builder also special-cases
 * gets a styled circle face; every other case uses the parent's face.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYEditFace;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.rc.commons.coretext.CoreTextEditFace;

import org.json.JSONException;
import org.json.JSONObject;

class BlankEditBlock extends BlankBlock {

    /**
     * createEditFace reads questionInfo through this reference, so the builder's questionInfo has
     * to be assigned before edit faces are created.
     */
    final SelectWordsQuestionBlockBuilder questionBuilder;

    BlankEditBlock(SelectWordsQuestionBlockBuilder questionBuilder, TextEnv textEnv, String content) {
        super(textEnv, content);
        this.questionBuilder = questionBuilder;
    }

    @Override
    public void setX(int x) {
        // A block on its own line at x == 0 is centred in the page width
        x = getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0 ?
                (getTextEnv().l() - getWidth()) / 2 : x;
        super.setX(x);
    }

    @Override
    protected CYEditFace createEditFace(TextEnv textEnv, ICYEditable editable) {
        // When questionInfo or its blanks are null, or no blank id matches, control falls through
        // to the parent's default face at the end.
        if(questionBuilder.questionInfo != null && questionBuilder.questionInfo.blanks != null) {
            for(int i=0; i<questionBuilder.questionInfo.blanks.size(); i++){
                SelectWordsQuestionView.AnswerInfo answerInfo = questionBuilder.questionInfo.blanks.get(i);
                JSONObject jsonObject = null;
                try {
                    // The content is parsed again on each pass; a parse failure leaves jsonObject
                    // null, so that pass matches nothing.
                    jsonObject = new JSONObject(getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optInt gives -1 when "id" is missing, so such content matches no blank unless a
                // blank's id is itself -1.
                if (jsonObject != null && answerInfo.blankId
                        == jsonObject.optInt("id",-1)){
                    // Only questionType 2 with subjectType 41 gets the circle face.
                    // SelectWordsQuestionBlockBuilder uses the same test, so keep the two in step.
                    if (2 == questionBuilder.questionInfo.questionType && String.valueOf(questionBuilder.questionInfo.subjectType).equals("41")){
                        CoreTextEditFace textEditFace = new CoreTextEditFace(textEnv, this, CoreTextEditFace.Style.CIRCLE);
                        textEditFace.setFillColor(0xFF5FACFF);
                        textEditFace.setStrokeColor(0XFFFFD100);
                        textEditFace.setStrokeWidth(6);
                        textEditFace.setUnfocusedTextColor(0xFFFFFFFF);
                        textEditFace.setFocusedTextColor(0XFF5EA6F4);
                        return textEditFace;
                    }
                    // The first matching blank settles the outcome, so the search stops here and
                    // the parent's face is used.
                    break;
                }
            }

        }
        return super.createEditFace(textEnv, editable);
    }
}
