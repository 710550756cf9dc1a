/*
 * Single-choice question view that keeps the picked choice id in selectedChoice and stores it as a
 * JSON array holding one {blank_id, choice} object. getAnswer builds that string, and setAnswer
 * parses it back, stores it and highlights the matching item in choiceContainer. Init and revise
 * flags are ignored and getCorrectScore returns 0. AnswerInfo supplies an equality that also
 * accepts ChoiceQuestionView answers.
 */
package com.cyvorio.rc.commons.player.question;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.coretext.CYSinglePageView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreChoiceQuestionView extends RelativeLayout implements IQuestionView<ChoiceQuestionView.ChoiceQuestionInfo> {

    protected ScoreChoiceQuestionView() {
        super(null);
    }

    private IndexChangeListener indexChangeListener;
    private CYSinglePageView.Builder builder;

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void setIsInit(boolean bInit) {

    }

    @Override
    public void setIsRevise(boolean bRevise) {

    }

    /**
     * Choice id shared by getAnswer and setAnswer; an empty value means unanswered.
     */
    private String selectedChoice;
    /**
     * Must be set before setAnswer runs; its child at index 1 holds the choice items.
     */
    private LinearLayout choiceContainer;
    /**
     * Read by ScoreChoiceBlockBuilder when it builds paragraph blocks.
     */
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    @Override
    public String getAnswer() {

        // With no choice the result is ""; choice "C" gives [{"blank_id":"1","choice":"C"}].
        if (TextUtils.isEmpty(selectedChoice)) {
            return "";
        }
        String answer = "";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("blank_id", "1");
            jsonObject.put("choice", "" + selectedChoice);
            jsonArray.put(jsonObject);
            answer = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Only the last array entry's choice is used. Matching items get white text and the selected
     * state. An empty answer leaves the view as it is.
     * The restored choice is also kept as selectedChoice, which getAnswer returns.
     */
    @Override
    public void setAnswer(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            String choice = "";
            try {
                // A parse error keeps the choice read so far, or "" if none was read, and that
                // value is still stored and used for matching.
                JSONArray jsonArray = new JSONArray(answer);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    choice = jsonObject.getString("choice");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selectedChoice = choice;
            LinearLayout keyboard_container = (LinearLayout) choiceContainer.getChildAt(1);
            int count = keyboard_container.getChildCount();
            // Each item's question_choice_item tag is compared with the choice. Items that don't
            // match are left as they are.
            for (int i = 0; i < count; i++) {
                LinearLayout choiceItem = (LinearLayout) keyboard_container.getChildAt(i).findViewById(R.id.question_choice_item);
                if (TextUtils.equals(choice, (String) choiceItem.getTag())) {
                    TextView tv_choice = choiceItem.findViewById(R.id.choice);
                    tv_choice.setTextColor(Color.WHITE);
                    choiceItem.setSelected(true);
                }
            }
        }
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {

    }

    public static class ChoiceQuestionInfo {

        public boolean audioEnabled = false;

    }

    public static class AnswerInfo implements Serializable{

        public String answerText;
        public int answerId;

        /**
         * Equal only for the same instance, or when answerId is above zero and matches the other's
         * answerId (or index) and answerText equals its answerText (or content).
         */
        @Override
        public boolean equals(Object o) {
            // Example: answerId 2 with answerText "B" equals another AnswerInfo with 2 and "B", or
            // a ChoiceQuestionView.AnswerInfo with index 2 and content "B". With answerId 0 or a
            // null answerText, only the same instance matches.
            if (this == o) {
                return true;
            }
            if (o instanceof AnswerInfo) {
                final AnswerInfo otherInfo = (AnswerInfo) o;
                return answerId > 0 && answerId == otherInfo.answerId && answerText != null && answerText.equals(otherInfo.answerText);
            }
            // Any other type, including null, is unequal.
            if (!(o instanceof ChoiceQuestionView.AnswerInfo)) {
                return false;
            }
            final ChoiceQuestionView.AnswerInfo otherInfo = (ChoiceQuestionView.AnswerInfo) o;
            if(answerId > 0 && answerId == otherInfo.index && answerText != null && answerText.equals(otherInfo.content)){
                return true;
            }else{
                return false;
            }
        }
    }

}
