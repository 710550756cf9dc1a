/*
 * Shows an English question split into sub-questions, with one QuestionTextView per entry of
 * questionInfo.subQuestions in the same order, each holding one or more blanks. When a blank is
 * tapped, TextViewFocusListener makes that view current and moves focus to it. It then reports the
 * blank's index within its sub-question, the sub-question index, and whether at most one blank is
 * still empty. getAnswer collects the text of every blank into a stepQuestionList JSON object,
 * with one entry per sub-question. SaveBlankPositionsTask records the screen y of each text view
 * once.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.coretext.blocks.ICYEditable;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.hyena.coretext.event.CYFocusEventListener;
import com.hyena.coretext.TextEnv;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnFillBlanksQuestionView extends LinearLayout implements IEnQuestionView<EnQuestionInfo> {

    //提前保存好每个光标的y坐标
    private List<Integer> blankYPositions = new ArrayList<>();
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    IQuestionView.IndexChangeListener indexChangeListener;
    /**
     * Blank that last received a tap; getFocusEditablRealTabId matches on its tab id.
     */
    ICYEditable currentEditable;
    //当前获得焦点的题目视图
    protected QuestionTextView currentTextView;

    private List<QuestionTextView> textViews;
    //所有光标
    private List<ICYEditable> editables = new ArrayList<>();
    protected EnQuestionInfo questionInfo;
    /**
     * Index into textViews of the sub-question holding currentEditable.
     */
    int focusIndex;

    /**
     * Rebuilt on each getAnswer call; stays null until the first build that finds sub-questions.
     */
    private JSONArray stepAnswers;

    protected EnFillBlanksQuestionView() {
        super(null);
    }

    @Override
    public void setQuestionStatusChangeListener(IEnQuestionView.QuestionStatusChangeListener listener){

    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }


    @Override
    public int getCorrectScore() {
        return 0;
    }

    public void setAnswer(String answer) {

    }

    @Override
    public String getAnswer() {
        buildStepAnswers();
        JSONObject answerObject = new JSONObject();
        try {
            answerObject.put("stepQuestionList", stepAnswers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerObject.toString();
    }
    /**
     * Replaces the array so that repeated getAnswer calls do not append the same sub-questions
     * twice.
     */
    private void resetStepAnswers() {
        this.stepAnswers = null;
        this.stepAnswers = new JSONArray();
    }


    //保存每个光标对应的答案
    private void buildStepAnswers() {
        // Without question data the previous stepAnswers is kept, which is null before any build.
        if (questionInfo == null || questionInfo.subQuestions == null) {
            return;
        }
        resetStepAnswers();
        for (int i = 0; i < questionInfo.subQuestions.size(); i++) {
            QuestionInfo info = questionInfo.subQuestions.get(i);
            JSONArray answers = new JSONArray();
            try {
                // Needs textViews to have at least as many entries as subQuestions; only
                // JSONException is caught here.
                QuestionTextView textView = textViews.get(i);
                List<ICYEditable> editables = textView.getEditableList();
                for (int j = 0; j < editables.size(); j++) {
                    ICYEditable editable = editables.get(j);
                    JSONObject answer = new JSONObject();
                    // blank_id counts from 1 within each sub-question; blanks "cat" and empty give
                    // [{"blank_id":1,"content":"cat"},{"blank_id":2,"content":""}].
                    answer.put("blank_id", j + 1);
                    answer.put("content", editable.getText());
                    answers.put(answer);
                }
                JSONObject stepAnswer = new JSONObject();
                stepAnswer.put("questionId", info.questionId);
                stepAnswer.put("questionID", info.questionId);
                // The blank list is stored as a JSON string, not a nested array, and the id goes
                // under both questionId and questionID.
                stepAnswer.put("answer", answers.toString());
                stepAnswer.put("isAdapt", info.isAdapt ? 1 : 0);
                stepAnswer.put("redoAnswerID", info.redoAnswerId == null ? "" : info.redoAnswerId);
                stepAnswer.put("spendTime", 0);
                stepAnswer.put("type", 0);
                stepAnswers.put(stepAnswer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    final void saveBlankPositions() {
        // The loop runs only while the list is empty, so positions are taken once and later calls
        // keep the first values. Entries are per text view, not per blank.
        if (blankYPositions.isEmpty()) {
            for (QuestionTextView view : textViews) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                blankYPositions.add(location[1]);
            }
        }
    }

    /**
     * 所有的光标中，只能当前光标有焦点，所以需要把所有其他那些没有被选中的光标，置为没有焦点的状态
     */
    final void updateFocus() {
        for (QuestionTextView view : textViews) {
            // Only the first blank of each text view is touched, so every view needs at least one.
            // The current view's first blank is focused unconditionally.
            ICYEditable editable = view.getEditableList().get(0);
            if (view != currentTextView) {
                if (editable != null && editable.isFocusable()) {
                    editable.setFocus(false);
                }
            } else {
                editable.setFocus(true);
            }
        }
    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setSubIndexChangeListener(IEnQuestionView.SubIndexChangeListener listener) {

    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener listener) {
    }

    /**
     * 是否最多只剩一个未填充的光标
     *
     * @return boolean true 表示当前是最后一个未填充的光标
     */
    public boolean hasAtMostOneEmptyBlank() {
        // Example: three blanks with two filled give a count of 1, so this returns true.
        return getLastBlankCount() <= 1;
    }

    private int getLastBlankCount() {
        // The shared editables list is rebuilt from scratch on each call so it mirrors the current
        // text views; null entries are not counted.
        editables.clear();
        if (textViews != null) {
            for (QuestionTextView view : textViews) {
                editables.addAll(view.getEditableList());
            }
        }
        int count = 0;
        for (int i = 0; i < editables.size(); i++) {
            ICYEditable editable = editables.get(i);
            if (editable != null && TextUtils.isEmpty(editable.getText())) {
                count++;
            }
        }
        return count;
    }


    /**
     * 获取实际选择的光标的第几个光标，因为一道题光标可以有多个
     * 里面返回的结果是1开始而非0，即光标下标值+1
     *
     * @return int
     */
    final int getFocusEditablRealTabId() {
        // Searches only the text view at focusIndex, so focusIndex must already match
        // currentEditable; if no tab id matches, the result stays 1.
        int realTabId = 1;
        List<ICYEditable> editableList = textViews.get(focusIndex).getEditableList();
        for (int i = 0; i < editableList.size(); i++) {
            ICYEditable editable = editableList.get(i);
            if (editable.getTabId() == currentEditable.getTabId()) {
                realTabId = i + 1;
                break;
            }
        }
        return realTabId;
    }

    /**
     * 获取指定光标在本次试题列表中的index
     */
    final int indexOfEditable(ICYEditable mediaEditText) {
        for (int i = 0; i < textViews.size(); i++) {
            List<ICYEditable> editableList = textViews.get(i).getEditableList();
            for (ICYEditable e : editableList) {
                if (e.getTabId() == mediaEditText.getTabId()) {
                    return i;
                }
            }
        }
        // Zero is also the result when no blank matches, the same value as for the first text
        // view.
        return 0;
    }

    static class SaveBlankPositionsTask
        implements Runnable
    {
        EnFillBlanksQuestionView view;

        @Override
        public void run()
        {
            this.view.saveBlankPositions();
        }
    }

    static class TextViewFocusListener
        implements CYFocusEventListener
    {
        QuestionTextView textView;
        EnFillBlanksQuestionView view;

        /**
         * This focus callback is ignored; all work happens in the single-argument a.
         */
        @Override
        public void a(boolean focused, int tabId) {}

        @Override
        public void a(int tabId)
        {
            // Order matters: updateFocus compares views against currentTextView, indexOfEditable
            // reads currentEditable, and getFocusEditablRealTabId reads focusIndex. Each field is
            // therefore set before its reader runs.
            this.view.currentTextView = this.textView;
            this.view.updateFocus();
            this.view.currentEditable = this.textView.a(tabId);
            this.view.focusIndex = this.view.indexOfEditable(this.view.currentEditable);
            if (this.view.indexChangeListener != null) {
                // The blank position is passed 0-based: the third blank of sub-question 1 gives
                // onIndexChanged(2, 1, ...).
                this.view.indexChangeListener.onIndexChanged(this.view.getFocusEditablRealTabId() - 1, this.view.focusIndex, this.view.hasAtMostOneEmptyBlank());
            }
        }
    }

    static class FillBlanksBlockBuilder
        extends CoreTextBlockBuilder
    {
        EnFillBlanksQuestionView view;

        @Override
        protected <T extends CYBlock> T a(TextEnv env, String tag, String content)
        {
            // blank and para_begin get this view's own blocks; every other tag goes to the parent
            // builder's a.
            if ("blank".equals(tag)) {
                return (T) new CenteredBlankBlock(this, env, content);
            }
            if ("para_begin".equals(tag)) {
                return (T) createEditParagraphBlock(this.view.paragraphStyle, env, content);
            }
            return super.a(env, tag, content);
        }
    }

    static class CenteredBlankBlock
        extends BlankBlock
    {
        CenteredBlankBlock(FillBlanksBlockBuilder builder, TextEnv env, String content)
        {
            super(env, content);
        }

        // 独占一行的空在行首时居中显示
        @Override
        public void setX(int x)
        {
            // Same centring as elsewhere: with getTextEnv().l() of 500 and a width of 100, x
            // becomes 200.
            if ((getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) && (x == 0)) {
                x = (getTextEnv().l() - getWidth()) / 2;
            }
            super.setX(x);
        }
    }
}
