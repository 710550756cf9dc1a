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

/**
 * 选择题试题界面View
 */
public class ChoiceQuestionView extends RelativeLayout implements IQuestionView<ChoiceQuestionView.ChoiceQuestionInfo> {

    private LinearLayout choiceLayout;
    private String selectedChoice;
    private CYSinglePageView.Builder builder;
    private NextClickListener nextClickListener;
    private OnAnimStartListener animStartListener;

    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private IndexChangeListener indexChangeListener;

    protected ChoiceQuestionView() {
        super(null);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * Returns "" when nothing is selected or JSON building fails; otherwise a one-element array,
     * e.g. [{"blank_id":"1","choice":"B"}]. blank_id is always "1".
     */
    @Override
    public String getAnswer() {
        String answerJson =  "";
        if (!TextUtils.isEmpty(selectedChoice)) {
            try {
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("blank_id", "1");
                obj.put("choice", selectedChoice);
                array.put(obj);
                answerJson = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return answerJson;
    }

    @Override
    public void setAnswer(String answer) {
        if(!TextUtils.isEmpty(answer)){
            String choice = "";
            try {
                // Only the last element's "choice" survives the loop. Unparsable input leaves
                // choice as "", which matches no tag.
                JSONArray jsonArray = new JSONArray(answer);
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject object = (JSONObject) jsonArray.opt(i);
                    choice = object.getString("choice");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Expects the option rows under the second child of choiceLayout, each holding a
            // question_choice_item whose tag is its choice string. Matching rows get selected with
            // white text; other rows are not cleared here.
            LinearLayout parent = (LinearLayout) choiceLayout.getChildAt(1);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++){
            LinearLayout child = (LinearLayout) parent.getChildAt(i).findViewById(R.id.question_choice_item);
                String tag = (String)child.getTag();
                if(TextUtils.equals(choice,tag)){
                    TextView textView = (TextView) child.findViewById(R.id.choice);
                    textView.setTextColor(Color.WHITE);
                    child.setSelected(true);
                    selectedChoice = choice;
                }
            }

        }

    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        this.nextClickListener = listener;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    public void setOnAnimStartListener(OnAnimStartListener listener) {
        this.animStartListener = listener;
    }

    /**
     * displayMode 2 together with questionType 41 or 3007 picks special paragraph and audio blocks
     * in the block builder.
     */
    public static class ChoiceQuestionInfo {
        public int questionType;
        public int displayMode;
        public boolean audioEnabled = false;
    }

    public static class AnswerInfo implements Serializable {
        public int index;
        public String content;

        /**
         * Two distinct instances are equal only when index is positive and both index and non-null
         * content match, so an index of 0 or a null content never equals another instance.
         */
        @Override
        public boolean equals(Object o) {
            if(this == o){
                return true;
            }
            AnswerInfo answerInfo = (AnswerInfo) o;
            if(index>0 && index == answerInfo.index && content!=null && content.equals(answerInfo.content)){
                return true;
            }
            return false;
        }
    }

    public interface OnAnimStartListener {
    }
}
