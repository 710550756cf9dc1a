/*
 * Renders a fill-in-the-blank question whose stem and answers are laid out by the core text
 * engine. Each stored answer is written into the blank with the same id and coloured correct or
 * wrong against the right answers. bindData fills the stem with the current answers, or in
 * correction mode (redoTimes > 0) with the original ones. Below the stem it can show the current
 * answers again, the right answers at a smaller 16dp size, and an analysis. fillBlanks resets the
 * environment before setting values, so it must run before build. The nested builder replaces
 * paragraph-start blocks with vertical-calculation blocks styled by the owner's paragraphStyle.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.ICYEditable;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.utils.Const;
import com.hyena.coretext.utils.EditableValue;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.utils.QuestionUtil;

import java.util.List;

public class HWVerticalCalculationQuestionView extends FrameLayout implements IHWQuestionView {

    private QuestionTextView questionText;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private QuestionTextView firstAnswerText;
    private QuestionTextView rightAnswerText;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisText;

    private int correctColor = 0xff44cdfc;
    private int wrongColor = 0xffff6666;
    private int blankColor = 0xff333333;

    /**
     * When false, the stem's blanks are left unfilled, and after build every editable in it is
     * made unfocusable.
     */
    boolean fillAnswer = true;

    /**
     * Set only by the third constructor. It is read by VerticalCalculationBlockBuilder through its
     * owner field and may be null otherwise.
     */
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    public HWVerticalCalculationQuestionView(Context context) {
        super(context);
        init();
    }

    public HWVerticalCalculationQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HWVerticalCalculationQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        this.paragraphStyle = paragraphStyle;
        init();
    }
    
    public void setIsFillAnswer(boolean fillAnswer){
    	this.fillAnswer = fillAnswer;
    }

    /**
     * Inflates hw_question_blank without a parent and adds it as the only child, then caches the
     * views that bindData reuses.
     */
    protected void init() {
        View questionView = View.inflate(this.getContext(), R.layout.hw_question_blank, null);
        addView(questionView);
        questionText = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerText = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerText = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisText = (QuestionTextView) findViewById(R.id.id_analysis);

    }

    @Override
    public void bindData(View questionView, QuestionInfo info, String stat) {
        // Any exception is printed and ends binding at that point, leaving the views in whatever
        // state they had reached.
        try {
            //填充答案
            questionText.setQuestionView(questionView, stat);
            TextEnv textEnv = questionText.getTextEnv(questionView, stat, info.question).setFontSize(Const.DP_1 * 16);
            if(fillAnswer){
                // In correction mode the stem shows originAnswers, and the current answers move to
                // firstAnswerText further down.
                if (info.redoTimes <= 0) {
                    fillBlanks(questionText, textEnv, info.answers, info.rightAnswers, -1);
                }else{
                    fillBlanks(questionText, textEnv, info.originAnswers, info.rightAnswers, -1);//订正模式，“我的作答”
                }
                // For questionType 15 the stem gets the same property 400 value that the two lower
                // answer views always receive.
                if(info.questionType == 15){
                    textEnv.setProperty(400,"0.64f");
                }

            }
            // build runs after fillBlanks, because fillBlanks resets the environment and the blank
            // values must be in place first.
            textEnv.build();
            if(!fillAnswer){
                // Editables exist only after build, so unfocusing has to follow it.
                List<ICYEditable> editables = questionText.getEditableList();
                for (int i = 0; i < editables.size(); i++) {
                    editables.get(i).setFocusable(false);
                }
            }
            bottomLayout.setVisibility(VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            firstAnswerLayout.setVisibility(GONE);
            String contentTitle = info.shortQuestion;
            String contentTitle2 = info.shortQuestion;
            String content2 = info.question;
            String content1 = info.question;
            // Both lower environments are created from the full question text before knowing
            // whether they will be shown: right answers in the correct colour, the other attempt
            // in the wrong colour.
            TextEnv textEnv2 = rightAnswerText.getTextEnv(content2).setTextColor(correctColor);
            TextEnv textEnv1 = firstAnswerText.getTextEnv(content1).setTextColor(wrongColor);
            // With no redo and the right answer hidden, nothing below the stem is shown, including
            // the analysis.
            if (info.redoTimes <= 0 && !info.showRightAnswer) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);
                if (info.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    fillBlanks(firstAnswerText, textEnv1, info.answers, info.rightAnswers, 16);
                    textEnv1.setProperty(400, "0.64f");
                    textEnv1.build();
                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }
                if (info.showRightAnswer) {
                    rightAnswerLayout.setVisibility(VISIBLE);
                    // The right answers are passed as both the values and the reference, so each
                    // blank shows its correct value.
                    fillBlanks(rightAnswerText, textEnv2, info.rightAnswers, info.rightAnswers, 16);
                    textEnv2.setProperty(400, "0.64f");
                    textEnv2.build();
                    setAnalysis(info.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    /**
     * The colour comes from QuestionUtil.containsAnswer(info, answers). The value is info.key, or
     * only its part before the first '|' when it has one, e.g. "3|three" shows "3". An empty or
     * null key sets only the colour.
     */
    public EditableValue buildEditableValue(AnswerInfo info, List<AnswerInfo> answers) {
        EditableValue editableValue = new EditableValue();
        if (QuestionUtil.containsAnswer(info, answers)) {
            editableValue.setColor(correctColor);
        } else {
            editableValue.setColor(wrongColor);
        }

        if (!TextUtils.isEmpty(info.key)) {
            if (info.key.contains("|")) {
                editableValue.setValue(info.key.split("\\|")[0]);
            } else {
                editableValue.setValue(info.key);
            }
        }

        return editableValue;
    }

    /**
     * Resets the environment even when firstAnswers is null, so a null list leaves every blank
     * empty. A fontSize of 0 or less keeps the current size, which is why the stem passes -1 and
     * keeps its 16dp. Each value is keyed by the answer's id.
     */
    public void fillBlanks(QuestionTextView textView, TextEnv textEnv, List<AnswerInfo> firstAnswers
            , List<AnswerInfo> rightAnswers, int fontSize) {
        prepareEnv(textView, textEnv);
        if (firstAnswers == null) {
            return;
        }
        if (fontSize > 0) {
            textEnv.setFontSize(Const.DP_1 * fontSize);
        }

        for (AnswerInfo info : firstAnswers) {
            EditableValue editable = buildEditableValue(info, rightAnswers);
            textEnv.setEditableValue(info.id, editable);
        }
    }


    /**
     * Called first by fillBlanks, so blank values are always set on a freshly reset, non-editable
     * environment.
     */
    public void prepareEnv(QuestionTextView textView, TextEnv textEnv) {
        textEnv.reset();
        textEnv.setEditable(false);
    }

    private void setAnalysis(String text) {
        if (TextUtils.isEmpty(text)) {
            analysisLayout.setVisibility(View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            analysisText.getTextEnv(text).setEditable(false).setFontSize(Const.DP_1 * 14).setTextColor(0xff6d7887).build();
        }
    }

    /**
     * For layoutInfo "para_begin" it builds a vertical-calculation block with the owner's
     * paragraphStyle; every other block uses the default. owner must be set before blocks are
     * created.
     */
    static class VerticalCalculationBlockBuilder extends CoreTextBlockBuilder {

        HWVerticalCalculationQuestionView owner;

        @Override
        protected <T extends CYBlock> T createBlock(TextEnv env, String layoutInfo,
                String original) {
            if("para_begin".equals(layoutInfo)){
                return (T) createVerticalCalculationBlock(owner.paragraphStyle, env, original);
            }
            return super.createBlock(env, layoutInfo, original);
        }


    }
}
