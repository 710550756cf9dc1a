/*
 * Grades a multi-step solve question on its current step and reports the result as JSON. The step
 * id field that equals the current step's stepId decides how the answer is compared: a choice
 * string, a single input, or the texts of every editable blank against combinations of stored
 * alternatives. isCompleted runs that check, caches it in answered and also accepts
 * questionInfo.passed; getAnswer calls isCompleted, so each call regrades. SolveFocusListener
 * reads indexChangeListener, baseStage and isOtherBlanksFilled to report blank changes.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.coretext.blocks.ICYEditable;
import com.hyena.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolveQuestionView extends RelativeLayout implements IQuestionView<SolveQuestionView.SolveQuestionInfo> {

    protected HashMap<Integer, StepQuestionInfo> stepInfos;
    protected StepQuestionInfo currentStep;
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private int defaultStage;
    protected QuestionTextView questionTextView;
    protected IQuestionView.IndexChangeListener indexChangeListener;
    protected SolveQuestionInfo questionInfo;
    protected int baseStage;
    /**
     * The answer compared in the stepId, choiceStepId and inputStepId branches of checkFirstStep;
     * the other branch reads the blanks directly.
     */
    protected String mAnswer;
    /**
     * Each id selects a grading branch in checkFirstStep. They are tested in the order stepId,
     * choiceStepId, inputStepId, then the order, tag and match ids, so when two are equal the
     * earlier branch wins.
     */
    public int stepId;
    public int choiceStepId;
    private IQuestionView.NextClickListener nextClickListener;
    private JSONArray stepQuestionList;
    private boolean answered;
    private boolean needShowOverDialog;
    private int orderStepId;
    private int inputStepId;
    private int matchStepId;
    private int tagStepId;

    public static class SolveQuestionInfo {
        public boolean passed;
        public List<String> answerKeys = new ArrayList<String>();
        public HashMap<Integer, StepQuestionInfo> stepQuestions = new HashMap<Integer, StepQuestionInfo>();
    }

    /**
     * singleAnswers drives both grading and SolveBlankBlock's choice of edit face; singleAnswer is
     * used only by the input branch.
     */
    public static class StepQuestionInfo implements Serializable {
        public int stepId;
        public List<ChoiceInfo> choices = new ArrayList<ChoiceInfo>();
        public Map<String, Integer> choiceIndexes = new HashMap<>();
        public List<AnswerInfo> blankAnswers = new ArrayList<AnswerInfo>();
        public List<AnswerInfo> pairAnswers = new ArrayList<AnswerInfo>();
        public List<AnswerInfo> singleAnswers = new ArrayList<AnswerInfo>();

        public String singleAnswer;
    }

    public static class ChoiceInfo implements Serializable {
    }

    public static class AnswerInfo implements Serializable {
        public String answer;
        public String choices;
        public int optionId;

        /**
         * Matches another AnswerInfo on a positive, equal optionId and an equal non-null answer.
         * It also matches a MatchQuestionView.AnswerInfo whose blankIndex and answerText play
         * those roles; choices is not compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof AnswerInfo) {
                    AnswerInfo other = (AnswerInfo) obj;
                    return this.optionId > 0 && this.optionId == other.optionId
                            && this.answer != null && this.answer.equals(other.answer);
                }
                if (!(obj instanceof MatchQuestionView.AnswerInfo)) {
                    return false;
                }
                MatchQuestionView.AnswerInfo answerObj = (MatchQuestionView.AnswerInfo) obj;
                if (this.optionId > 0 && this.optionId == answerObj.blankIndex) {
                    if (this.answer != null && this.answer.equals(answerObj.answerText)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

    public interface SolveDialogOnClickListener {
    }

    public interface ShowDialog {
    }

    public void setNeedShowOverDialog(boolean needShowOverDialog) {
        this.needShowOverDialog = needShowOverDialog;
    }

    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    public void setAnswer(String answer) {

    }

    public boolean isCompleted() {
        // Regrades on each call and overwrites answered with the result, so a step that was right
        // can turn false when the blanks change.
        answered = checkFirstStep();
        return answered || questionInfo.passed;
    }

    public boolean checkFirstStep() {
        // Stays false when currentStep is null or its stepId matches none of the step id fields.
        boolean isRight = false;
        if (currentStep != null) {
            if (currentStep.stepId == stepId) {
                List<AnswerInfo> singleAnswers = currentStep.singleAnswers;
                if (singleAnswers == null || singleAnswers.isEmpty()) {
                    isRight = false;
                } else {
                    LogUtil.a("solve_debug", "1mAnswer: " + mAnswer + ",singleAnswers.get(0).choices: " + singleAnswers.get(0).choices);
                    // With '|', the answer must equal one of the alternatives, e.g. stored "A|B"
                    // accepts "A" and "B".
                    if (singleAnswers.get(0).choices.contains("|")) {
                        isRight = !TextUtils.isEmpty(mAnswer)
                                && Arrays.asList(singleAnswers.get(0).choices.split("\\|")).contains(mAnswer);
                    } else {
                        // Without '|', this is an exact match, and a null mAnswer fails.
                        isRight = TextUtils.equals(singleAnswers.get(0).choices, mAnswer);
                    }
                }

            } else if (currentStep.stepId == choiceStepId) {
                List<AnswerInfo> singleAnswers = currentStep.singleAnswers;
                if (singleAnswers != null && !singleAnswers.isEmpty()) {
                    // Removes every '|' from the stored choices in place, so "A|C" becomes "AC"
                    // and stays that way for later checks. The result is compared to mAnswer after
                    // StringUtils.formatAnswer.
                    if (singleAnswers.get(0).choices.contains("|")) {
                        singleAnswers.get(0).choices = singleAnswers.get(0).choices.replace("|", "");
                    }
                    LogUtil.a("solve_debug", "7mAnswer: " + mAnswer + ",singleAnswers.get(0).choices: " + singleAnswers.get(0).choices);
                    isRight = TextUtils.equals(singleAnswers.get(0).choices, StringUtils.formatAnswer(mAnswer));
                }

            } else if (currentStep.stepId == inputStepId) {
                // An empty or null expected answer leaves the step wrong; otherwise the match is
                // exact and case-sensitive.
                if (!TextUtils.isEmpty(currentStep.singleAnswer)) {
                    isRight = currentStep.singleAnswer.equals(mAnswer);
                }
            } else if (currentStep.stepId == orderStepId || currentStep.stepId == tagStepId || currentStep.stepId == matchStepId) {
                List<AnswerInfo> singleAnswers = currentStep.singleAnswers;
                Set<String> answerSet = new HashSet<>();
                if (singleAnswers != null && !singleAnswers.isEmpty()) {
                    // The first answer's alternatives set how many combinations are built.
                    String[] keys = singleAnswers.get(0).answer.split("\\|");

                    // 按位置组合各组答案，得到所有可接受的作答串
                    for (int i = 0; i < keys.length; i++) {
                        // With answers "A|B" and "C|D", combination 0 is "A|C|" and combination 1
                        // is "B|D|"; mixing "A" with "D" is not accepted.
                        String item = "";
                        for (int j = 0; j < singleAnswers.size(); j++) {
                            String[] jKeys = singleAnswers.get(j).answer.split("\\|");
                            if (i < jKeys.length) {
                                item += jKeys[i] + "|";
                            } else {
                                // An answer with fewer alternatives than the first contributes "
                                // |" in that position.
                                item += " |";
                            }
                        }
                        answerSet.add(item);
                    }
                }
                // The user's string is built the same way, with each blank's text followed by '|',
                // so blanks holding A and C give "A|C|". The number and order of editables must
                // match the stored answers for a hit.
                List<ICYEditable> editables = questionTextView.getEditableList();
                String answer = "";
                for (int i = 0; i < editables.size(); i++) {
                    ICYEditable item = editables.get(i);
                    answer += item.getText() + "|";
                }

                isRight = answerSet.contains(answer);
            }

        }
        return isRight;
    }

    public String getAnswer() {
        JSONObject answerJson = new JSONObject();
        try {
            // answerStage is 3 when the question counts as completed, otherwise defaultStage. The
            // JSON is still returned if a put fails, holding whatever was added.
            answerJson.put("answerStage", isCompleted() ? 3 : defaultStage);
            answerJson.put("stepQuestionList", stepQuestionList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerJson.toString();
    }

    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    public void setNextClickListener(IQuestionView.NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    public int getCorrectScore() {
        return 0;
    }

    /** 判断除指定空外的所有空是否均已填入答案 */
    protected boolean isOtherBlanksFilled(int notBlankId) {
        // A null editable list counts as filled, and only empty texts on blanks whose tabId
        // differs from notBlankId return false. For example, with notBlankId 2, an empty blank 2
        // is ignored while an empty blank 3 gives false.
        List<ICYEditable> editables = questionTextView.getEditableList();
        if (editables != null) {
            for (int j = 0; j < editables.size(); j++) {
                ICYEditable editable = editables.get(j);
                String text = editable.getText();
                if (TextUtils.isEmpty(text)) {
                    if (editable.getTabId() != notBlankId) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public HashMap<Integer, StepQuestionInfo> getStepInfo() {
        return stepInfos;
    }

    protected SolveQuestionView() {
        super(null);
    }
}
