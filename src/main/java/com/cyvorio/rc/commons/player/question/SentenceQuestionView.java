/*
 * Holds the state of a word-ordering question: a list of choice tags, a list of chosen tags, and
 * the answers built from them. The tag listeners in this package mark a choice selected, add it to
 * answerTagList and record it in selectedTagViews or selectedBuildViews. Clicking a chosen tag
 * reverses all three steps. When a blank loses focus, recordAnswer joins the chosen words with '|'
 * into an AnswerInfo, and getAnswer serializes every recorded answer as JSON.
 */
package com.cyvorio.rc.commons.player.question;

import android.widget.RelativeLayout;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.coretext.blocks.ICYEditable;
import com.hyena.coretext.event.CYFocusEventListener;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.widgets.tag.TagBuildTextView;
import com.cyvorio.rc.commons.widgets.tag.TagListView;
import com.cyvorio.rc.commons.widgets.tag.TagView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentenceQuestionView extends RelativeLayout implements IQuestionView<SentenceQuestionView.SentenceQuestionInfo> {

    /**
     * Looked up by choice position: by pos in SentenceTagBuildSelectListener and by choiceIndex in
     * recordAnswer.
     */
    List<ChoiceInfo> choices;
    TagListView choiceTagList;  //选词列表
    TagListView answerTagList;  //已选词列表
    private SentenceQuestionInfo questionInfo;
    private CYSinglePageView.Builder builder;
    protected QuestionTextView questionTextView;
    private IQuestionView.IndexChangeListener indexChangeListener;
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * Maps a chosen word's text to its TagView in choiceTagList, whose view tag holds its position
     * there. Choices with identical text share one key, so a later selection replaces the earlier
     * entry.
     */
    HashMap<String, TagView> selectedTagViews;
    protected ICYEditable currentEditable;
    /**
     * Maps a choice position to its selected TagBuildTextView. SentenceTagBuildSelectListener
     * fills it and SentenceTagBuildClickListener empties it.
     */
    HashMap<Integer, TagBuildTextView> selectedBuildViews;

    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    public void setAnswer(String answer) {

    }

    /**
     * Builds a JSON array with one {blank_id, combine} object per recorded answer, e.g.
     * [{"blank_id":1,"combine":"I|am|ok"}]. An empty list gives "[]", and a JSONException keeps
     * the objects already added.
     */
    public String getAnswer() {
        JSONArray answerJson;
        answerJson = new JSONArray();
        try {
            for (AnswerInfo answer : questionInfo.answers) {
                JSONObject answerObj = new JSONObject();
                answerObj.put("blank_id", answer.blankId);
                answerObj.put("combine", answer.combine);
                answerJson.put(answerObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerJson.toString();
    }

    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    public void setNextClickListener(IQuestionView.NextClickListener nextClickListener) {

    }

    protected CYFocusEventListener getFocusEventListener() {
        return new CYFocusEventListener() {
            @Override
            public void a(boolean hasFocus, int blankIndex) {
                // Gaining focus stores the editable returned by questionTextView.a(blankIndex);
                // losing focus records the chosen words as an answer.
                if (hasFocus) {
                    //获得焦点，记录当前空
                    currentEditable = questionTextView.a(blankIndex);
                } else {
                    recordAnswer();
                }
            }

            @Override
            public void a(int index) {
                // Acts only when the editable at index exists and has focus. Its text is cleared,
                // and if that text was a selected word, the matching choice is deselected and its
                // map entry removed.
                ICYEditable editable = questionTextView.a(index);
                if (editable != null && editable.hasFocus()) {
                    String text = editable.getText();
                    editable.setText("");
                    if (text != null && selectedTagViews.get(text) != null) {
                        TagView view = selectedTagViews.get(text);
                        int tagPos = (int) view.getTag();
                        choiceTagList.tagViews.get(tagPos).setIsSelect(false);
                        selectedTagViews.remove(text);
                    }
                }
            }
        };
    }

    /**
     * Each call with at least one chosen word appends a new AnswerInfo to questionInfo.answers.
     */
    protected void recordAnswer() {
        // Type 74 reads build views and takes each word's text from choices by choiceIndex. Other
        // types read the text shown on answerTagList's tag views.
        if (questionInfo.questionType == 74) {
            //已选词列表中的选项
            if (answerTagList.buildViews.size() != 0) {
                AnswerInfo answerInfo = new AnswerInfo();
                // The blank id comes from the first blank, or is 1 when that element is null.
                if (questionInfo.blanks.get(0) != null) {
                    answerInfo.blankId = questionInfo.blanks.get(0).blankId;
                } else {
                    answerInfo.blankId = 1;
                }
                StringBuilder combine = new StringBuilder();
                // Joins the words with '|' and puts none after the last, so chosen words I, am, ok
                // give "I|am|ok".
                for (int i = 0; i < answerTagList.buildViews.size(); i++) {
                    if (i == answerTagList.buildViews.size() - 1) {
                        combine.append(choices.get(answerTagList.buildViews.get(i).choiceIndex).text);
                    } else {
                        combine.append(choices.get(answerTagList.buildViews.get(i).choiceIndex).text + "|");
                    }
                }
                answerInfo.combine = combine.toString();
                questionInfo.answers.add(answerInfo);
            }
        } else {
            //已选词列表中的选项
            if (answerTagList.tagViews.size() != 0) {
                AnswerInfo answerInfo = new AnswerInfo();
                if (questionInfo.blanks.get(0) != null) {
                    answerInfo.blankId = questionInfo.blanks.get(0).blankId;
                } else {
                    answerInfo.blankId = 1;
                }
                StringBuilder combine = new StringBuilder();
                // Same join as above, using each tag view's displayed text.
                for (int i = 0; i < answerTagList.tagViews.size(); i++) {
                    if (i == answerTagList.tagViews.size() - 1) {
                        combine.append(answerTagList.tagViews.get(i).getText());
                    } else {
                        combine.append(answerTagList.tagViews.get(i).getText() + "|");
                    }
                }
                answerInfo.combine = combine.toString();
                questionInfo.answers.add(answerInfo);
            }
        }
    }

    public int getCorrectScore() {
        return 0;
    }

    protected SentenceQuestionView() {
        super(null);
    }

    /**
     * blanks supplies the blank id for recorded answers; answers collects what recordAnswer builds
     * and getAnswer serializes.
     */
    public static class SentenceQuestionInfo {
        public List<AnswerInfo> blanks;
        public List<AnswerInfo> answers;
        public int questionType;
    }

    public static class ChoiceInfo implements Serializable {
        public String text;
    }

    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String combine;
        public String key;

        /**
         * Two answers are equal when blankId is positive and the same on both, and key is non-null
         * and equal; combine is not compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                AnswerInfo answerObj = (AnswerInfo) obj;
                if (this.blankId > 0 && this.blankId == answerObj.blankId) {
                    if (this.key != null && this.key.equals(answerObj.key)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

}
