/*
 * Renders a fill-in-the-blank question and its review panels. bindData lays out the question text
 * in questionView and fills each blank through fillBlanks from the learner's answers and the right
 * answers. It then shows a first-answer panel when data.S is positive, and a right-answer panel
 * with the analysis when data.T is set. buildEditableValue decides each blank's text and colour,
 * prepareEnv resets an env before it is filled, and when fillAnswer is false the main view's
 * blanks are left unfilled and made non-focusable.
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
import com.hyena.coretext.utils.Const;
import com.hyena.coretext.utils.EditableValue;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.utils.QuestionUtil;

import java.util.List;

public class HWBlankQuestionView extends FrameLayout implements IHWQuestionView {

    private QuestionTextView questionView;
    private LinearLayout bottomLayout;
    private LinearLayout rightAnswerLayout;
    private LinearLayout analysisLayout;
    private LinearLayout firstAnswerLayout;

    private QuestionTextView firstAnswerView;
    private QuestionTextView rightAnswerView;
    private QuestionTextView analysisView;

    /**
     * Colour for blanks that QuestionUtil.a judges correct and for empty placeholder blanks; also
     * the colour set on the right-answer view's env.
     */
    private int correctColor = 0xFF44CDFC;
    /**
     * Colour for blanks that QuestionUtil.a rejects, and the colour set on the first-answer view's
     * env.
     */
    private int wrongColor = 0xFFFF6666;
	boolean fillAnswer = true;

    public HWBlankQuestionView(Context context) {
        super(context);
        initView();
    }

    public HWBlankQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

	public void setIsFillAnswer(boolean fillAnswer) {
		this.fillAnswer = fillAnswer;
	}

    protected void initView() {
        addView(View.inflate(getContext(), R.layout.hw_question_blank, null));
        questionView = (QuestionTextView) this.findViewById(R.id.question_content);

        bottomLayout = (LinearLayout) this.findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) this.findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) this.findViewById(R.id.ll_hw_bottom_right_answer);

        firstAnswerView = (QuestionTextView) this.findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) this.findViewById(R.id.tv_right_answer);

        analysisLayout = (LinearLayout) this.findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) this.findViewById(R.id.id_analysis);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindData(View view, QuestionInfo data, String status) {
        try {
            // Called with view and status before the three-argument call that returns the env used
            // for the blanks.
            questionView.a(view, status);
            TextEnv mGlobeEnv = questionView.a(view, status, data.A).a(16 * Const.a);
            if (fillAnswer) {
                // With no first attempt the main view shows data.aa; once data.S is positive it
                // shows data.ab, and both are checked against data.ac.
                if (data.S <= 0) {
                    fillBlanks(questionView, mGlobeEnv, data.aa, data.ac, -1);
                } else {
                    fillBlanks(questionView, mGlobeEnv, data.ab, data.ac, -1);
                }
            }
            // c() is called only after the blanks are filled, which matches the order used for
            // firstEnv and rightEnv below.
            mGlobeEnv.c();

            // Every editable in the main view becomes non-focusable, so no blank takes input.
            if (!fillAnswer) {
                List<ICYEditable> editables = questionView.b();
                ICYEditable edit;
                for (int i = 0; i < editables.size(); i++) {
                    edit = editables.get(i);
                    edit.setFocusable(false);
                }
            }

            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);

            // Both panels start from the same data.ae text. Their keys are prefixed with right and
            // first, so they differ from each other and from the main view's status.
            String r = data.ae;
            String f = data.ae;
            TextEnv rightEnv = rightAnswerView.a(view, "right" + status, r).b(correctColor);
            TextEnv firstEnv = firstAnswerView.a(view, "first" + status, f).b(wrongColor);
            // S = 0 with T false hides the whole bottom; S = 1 with T false shows only the first
            // answer; S = 0 with T true shows only the right answer and the analysis.
            if (data.S <= 0 && !data.T) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (data.S > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // The first-answer panel uses data.aa at a font size of 13 times Const.a.
                    fillBlanks(firstAnswerView, firstEnv, data.aa, data.ac, 13);
                    firstEnv.c();
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (data.T) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    // Passing data.ac as both lists makes every blank compare against its own
                    // answer list.
                    fillBlanks(rightAnswerView, rightEnv, data.ac, data.ac, 13);
                    rightEnv.c();
                    setAnalysis(data.aX);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener l) {

    }

    /**
     * A null info yields a two-space blank in correctColor. Otherwise the colour follows
     * QuestionUtil.a. Text holding several answers split by | shows only the first, so "cat|dog"
     * is displayed as cat, and an empty info.c sets no text.
     */
    public EditableValue buildEditableValue(AnswerInfo info, List<AnswerInfo> answerInfos) {
        EditableValue editableValue = new EditableValue();
        if (info == null) {
            editableValue.a(correctColor);
            editableValue.a("  ");
        } else {
            if (QuestionUtil.a(info, answerInfos)) {
                editableValue.a(correctColor);
            } else {
                editableValue.a(wrongColor);
            }
            if (!TextUtils.isEmpty(info.c)) {
                //多答案
                if (info.c.contains("|")) {
                    editableValue.a(info.c.split("\\|")[0]);
                } else {
                    editableValue.a(info.c);
                }
            }
        }

        return editableValue;
    }

    /**
     * Answers are keyed by each AnswerInfo's a. A null answers list fills nothing, while an empty
     * one fills a placeholder for each entry in answerRight. A fontsize of zero or less, such as
     * the -1 used for the main view, keeps the env's current size.
     */
    public void fillBlanks(QuestionTextView questionTextView, TextEnv env, List<AnswerInfo> answers,
                           List<AnswerInfo> answerRight, int fontsize) {
        prepareEnv(questionTextView, env);

        if (answers != null) {
            if (fontsize > 0) {
                env.a(fontsize * Const.a);
            }
            if (answers.size() > 0) {
                for (AnswerInfo info : answers) {
                    EditableValue editableValue = buildEditableValue(info, answerRight);
                    env.a(info.a, editableValue);
                }
            } else {
                for (AnswerInfo info : answerRight) {
                    EditableValue editableValue = buildEditableValue(null, answerRight);
                    env.a(info.a, editableValue);
                }
            }
        }
    }

    /**
     * Calls s() and then b(false) on the env before any value is put into it.
     */
    public void prepareEnv(QuestionTextView questionTextView, TextEnv env) {
        env.s();
        env.b(false);
    }

    /**
     * Null or empty analysis hides the panel; otherwise it is drawn at 14 times Const.a in
     * 0xFF6d7887.
     */
    private void setAnalysis(String analysis) {
        if (TextUtils.isEmpty(analysis)) {
            analysisLayout.setVisibility(View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            analysisView.a(analysis).b(false).a(14 * Const.a).b(0xFF6d7887).c();
        }
    }
}
