/*
 * Runs a select-words question in which choice tags fill editable blanks in the rendered text.
 * Focus events from the text view set currentEditable, and losing focus records that blank's text
 * into questionInfo.userAnswers, which getAnswer turns into JSON. focusNextEmptyBlank saves the
 * current answer first. It then moves focus forward through questionInfo.blanks to the next empty
 * blank, wrapping to the start, and notifies the index listener. Two maps keyed by blank tab id
 * let a cleared or refilled blank release the choice that filled it.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectWordsQuestionView extends RelativeLayout implements IQuestionView<SelectWordsQuestionView.SelectWordsQuestionInfo>{

    /**
     * Blank ids are used as the tab ids of the editables in the text view; that is how blanks,
     * answers and focus are matched.
     */
    public static class SelectWordsQuestionInfo {
        public List<AnswerInfo> blanks;
        public List<AnswerInfo> userAnswers;

        public int questionType;
        public int subjectType;
    }

    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String key;
        public String combine;

        /**
         * Equality needs a positive blankId on this object, equal ids and a non-null equal key;
         * combine is ignored. For example, two answers with id 0 and the same key are unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else {
                AnswerInfo info = (AnswerInfo) o;
                return blankId > 0 && blankId == info.blankId && key != null
                        && key.equals(info.key);
            }
        }
    }

    public static class ChoiceInfo implements Serializable {
        public String text;
    }

    protected QuestionTextView questionTextView;

    /**
     * The blank that a choice tap fills; it is set on focus gain and by focusNextEmptyBlank, and
     * read by both tag listeners.
     */
    protected ICYEditable currentEditable;

    private IQuestionView.IndexChangeListener indexChangeListener;

    private CYSinglePageView.Builder builder;

    private SelectWordsQuestionInfo questionInfo;

    ArrayList<ChoiceInfo> choices;

    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    TagListView tagListView;

    /**
     * Maps a blank's tab id to the tag filling it; the tag view's own tag value is the key used to
     * unselect it in tagListView.tags.
     */
    HashMap<Integer, TagView> selectedTagViews;

    /**
     * Same mapping for build-text choices, resolved through tagListView.buildTags.
     */
    HashMap<Integer, TagBuildTextView> selectedBuildTextViews;

    protected SelectWordsQuestionView() {
        super(null);
    }

    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void setAnswer(String s) {

    }

    @Override
    public boolean focusNextEmptyBlank() {
        // Saving first stores the text of the blank being left, so moving focus does not drop its
        // answer.
        saveCurrentAnswer();
        // With nothing focused this is -1, so the forward pass starts at index 0.
        int currentIndex = getCurrentIndex();
        // With blanks [5,7,9] and focus on 7 (index 1), this pass checks 9; if 9 has text, the
        // wrap pass checks 5 and then 7 itself.
        for (int i = currentIndex + 1; i < questionInfo.blanks.size(); i++) {
            ICYEditable editable = questionTextView
                    .findEditableByTabId(questionInfo.blanks.get(i).blankId);
            if (editable != null && TextUtils.isEmpty(editable.getText())) {
                currentEditable = editable;
                this.questionTextView.setFocus(currentEditable.getTabId());
                currentEditable.setFocus(true);
                if (indexChangeListener != null) {
                    // The second argument is 0 here; the third says whether every other editable
                    // already has text.
                    indexChangeListener.onIndexChanged(currentEditable.getTabId(), 0, areOtherBlanksFilled(currentEditable.getTabId()));
                }
                return true;
            }
        }

        // Wrap around and look for an empty blank up to the current one
        for (int i = 0; i < (currentIndex + 1); i++) {
            // If the focused tab id is not among the blanks, getCurrentIndex returns
            // blanks.size(), the forward pass is skipped and this check ends the wrap pass at that
            // index.
            if (questionInfo == null || questionInfo.blanks == null
                    || questionInfo.blanks.size() <= 0
                    || i >= questionInfo.blanks.size()) {
                break;
            }
            ICYEditable editable = questionTextView.findEditableByTabId(questionInfo.blanks
                    .get(i).blankId);
            if (editable != null && TextUtils.isEmpty(editable.getText())) {
                currentEditable = editable;
                this.questionTextView.setFocus(currentEditable.getTabId());
                currentEditable.setFocus(true);
                if (indexChangeListener != null) {
                    indexChangeListener.onIndexChanged(currentEditable.getTabId(), 0, areOtherBlanksFilled(currentEditable.getTabId()));
                }
                return true;
            }
        }

        // Both passes together cover every blank, so this is reached when no blank with an
        // editable was empty, and it then returns false.
        return !isAllBlanksFilled();
    }

    /**
     * Scans every editable in the text view, not only questionInfo.blanks, and fails at the first
     * empty one whose tab id differs from exceptId; a null list counts as filled.
     */
    private boolean areOtherBlanksFilled(int exceptId) {
        boolean isOtherBlanksFilled = false;
        List<ICYEditable> editableList = questionTextView.getEditableList();
        if (editableList != null) {
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                if (TextUtils.isEmpty(editable.getText()) && editable.getTabId() != exceptId) {
                    return false;
                }
            }
        }
        isOtherBlanksFilled = true;

        return isOtherBlanksFilled;
    }

    @Override
    public String getAnswer() {
        // Stays null until saveCurrentAnswer has run with a focused blank.
        if (questionInfo.userAnswers == null) {
            return null;
        }
        // Yields e.g. [{"blank_id":5,"combine":"word"}] in the order answers were last saved; key
        // is not written.
        JSONArray jsonArray = new JSONArray();
        try {
            for (AnswerInfo info : questionInfo.userAnswers) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("blank_id", info.blankId);
                jsonObject.put("combine", info.combine);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    protected CYFocusEventListener getFocusEventListener(){
        return new CYFocusEventListener() {

            @Override
            public void a(boolean hasFocus, int tabId) {
                // Gaining focus only tracks the editable; the answer is written on focus loss.
                if (hasFocus) {
                    currentEditable = questionTextView.findEditableByTabId(tabId);
                } else {
                    saveCurrentAnswer();
                }
            }

            @Override
            public void a(int tabId) {
                ICYEditable editable = questionTextView.findEditableByTabId(tabId);
                if (editable != null) {
                    if (editable.hasFocus()) {
                        // Clear the blank and release the choice that filled it
                        editable.setText("");
                        if (selectedTagViews.get(tabId) != null) {
                            int tagId = (int) selectedTagViews.get(tabId).getTag();
                            tagListView.tags.get(tagId).setIsSelect(false);
                            selectedTagViews.remove(tabId);
                        }
                        if (selectedBuildTextViews.get(tabId) != null) {
                            int tagId = (int) selectedBuildTextViews.get(tabId).getTag();
                            tagListView.buildTags.get(tagId).setIsSelect(false);
                            selectedBuildTextViews.remove(tabId);
                        }
                    }
                    focusNextEmptyBlank();
                }
            }

        };
    }

    /**
     * Works as an upsert: an entry with the same blankId is taken out and re-added at the end with
     * fresh text, so this method does not add a second entry for one blank.
     */
    protected void saveCurrentAnswer() {
        if (currentEditable == null) {
            return;
        }
        if (questionInfo.userAnswers == null) {
            questionInfo.userAnswers = new ArrayList<>();
        }
        AnswerInfo answerInfo = null;
        for (AnswerInfo i : questionInfo.userAnswers) {
            if (currentEditable != null && i.blankId == currentEditable.getTabId()) {
                answerInfo = i;
                break;
            }
        }

        if (null != answerInfo) {
            questionInfo.userAnswers.remove(answerInfo);
        } else {
            answerInfo = new AnswerInfo();
        }

        // Stores the editable's tab id as blankId and its current text, empty text included, as
        // combine.
        answerInfo.blankId = currentEditable == null ? 1 : currentEditable.getTabId();
        answerInfo.combine = currentEditable == null ? "" : currentEditable.getText();
        questionInfo.userAnswers.add(answerInfo);
    }

    /**
     * Returns the position of the focused blank in questionInfo.blanks, -1 with no focus, or
     * blanks.size() if its tab id is absent; focus on 9 in [5,7,9] gives 2.
     */
    public int getCurrentIndex() {
        if (currentEditable == null) {
            return -1;
        }

        int index = 0;
        for (AnswerInfo info : questionInfo.blanks) {
            if (info.blankId == currentEditable.getTabId()) {
                break;
            }
            index++;
        }
        return index;
    }

    protected boolean isAllBlanksFilled() {

        // Blanks with no editable are skipped and so count as filled; an empty blank list gives
        // true.
        for (AnswerInfo info : questionInfo.blanks) {
            ICYEditable editable = questionTextView.findEditableByTabId(info.blankId);
            if (editable == null) {
                continue;
            }
            if (TextUtils.isEmpty(editable.getText())) {
                return false;
            }
        }
        return true;
    }
}
