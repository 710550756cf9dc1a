/*
 * Renders an arrange-the-order question together with its optional review panels. bindData copies
 * the choices of the QuestionInfo into ArrangeQuestionView's own ChoiceInfo type and feeds that
 * list to the question, selection, first-answer and right-answer ArrangeResultLayouts; data.S and
 * data.T decide which bottom panels show. fillAnswer, set through setIsFillAnswer before binding,
 * is passed on to the layouts that draw an answer. Any exception while binding is printed and
 * swallowed, so the steps after the failing one do not run.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyena.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.widgets.arrange.ArrangUtil;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeResultLayout;

import java.util.ArrayList;

public class HWArrangeQuestionView extends FrameLayout implements IHWQuestionView{

    private ArrangeResultLayout questionLayout;
    private ArrangeResultLayout selectionLayout;

    private LinearLayout bottomLayout;
    private LinearLayout rightAnswerLayout;

    private QuestionTextView titleView;
    private ArrangeResultLayout rightAnswerResult;

    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;

    private LinearLayout firstAnswerLayout;
    private ArrangeResultLayout firstAnswerResult;
	/**
	 * Defaults to true; it is passed as the last argument to questionLayout and firstAnswerResult
	 * on every bind.
	 */
	boolean fillAnswer = true;

    public HWArrangeQuestionView(Context context) {
        super(context);
        initView();
    }

    public HWArrangeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

	public void setIsFillAnswer(boolean fillAnswer) {
		this.fillAnswer = fillAnswer;
	}

    protected void initView() {
        // Inflates without a parent and adds the result as a child, so each findViewById below
        // searches that inflated tree.
        addView(View.inflate(getContext(), R.layout.hw_question_arrange, null));
        questionLayout = (ArrangeResultLayout) this.findViewById(R.id.question_content);
        selectionLayout = (ArrangeResultLayout) this.findViewById(R.id.selection_content);

        bottomLayout = (LinearLayout) this.findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) this.findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) this.findViewById(R.id.ll_hw_bottom_right_answer);

        firstAnswerResult = (ArrangeResultLayout) this.findViewById(R.id.tv_first_answer);
        rightAnswerResult = (ArrangeResultLayout) this.findViewById(R.id.tv_right_answer);

        titleView = (QuestionTextView) this.findViewById(R.id.tv_arrange_title);

        analysisLayout = (LinearLayout) this.findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) this.findViewById(R.id.id_analysis);

        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindData(View view, QuestionInfo data, String status) {
        try {
            // A fresh info object is built on every bind, so no choice from an earlier question
            // carries over into the list.
            ArrangeQuestionView.ArrangeQuestionInfo info = new ArrangeQuestionView.ArrangeQuestionInfo();
            info.b = data.ae;
            info.a = new ArrayList<ArrangeQuestionView.ChoiceInfo>();
            // Copies fields a through e one by one; a null data.Z throws here and ends up in the
            // catch below.
            for (int i = 0 ;i <data.Z.size();i++){
                ChoiceInfo choiceInfo = data.Z.get(i);
                ArrangeQuestionView.ChoiceInfo newChoiceInfo = new ArrangeQuestionView.ChoiceInfo();
                newChoiceInfo.a = choiceInfo.a;
                newChoiceInfo.b = choiceInfo.b;
                newChoiceInfo.d = choiceInfo.d;
                newChoiceInfo.c = choiceInfo.c;
                newChoiceInfo.e = choiceInfo.e;
                info.a.add(newChoiceInfo);
            }
            // ArrangUtil.a builds the title from both data.A and data.ae before it is rendered.
            titleView.a(ArrangUtil.a(data.A, data.ae)).c();
            // Whatever data.S is, the main layout gets data.D and data.B together with fillAnswer.
            if (data.S <= 0) {
                questionLayout.a(data.ae, info.a, data.D,data.B,fillAnswer);
            } else {
                questionLayout.a(data.ae, info.a, data.D,data.B,fillAnswer);
            }
            selectionLayout.setSelectionAns(info.a);
            // All three panels are reset first, so a reused view does not keep the visibility left
            // by a previous question.
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            // The bottom area is hidden only when data.S <= 0 and data.T is false. For example, S
            // = 2 with T false shows just the first-answer panel, and S = 0 with T true shows just
            // the right answer and the analysis.
            if (data.S <= 0 && !data.T) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (data.S > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // The first-answer panel draws data.C against data.B.
                    firstAnswerResult.a(data.ae, info.a,
                            data.C, data.B, fillAnswer);
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (data.T) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    // The right-answer panel draws data.B with no fillAnswer flag, and the
                    // analysis is refreshed only on this path.
                    rightAnswerResult.a(data.ae, info.a, data.B);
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
     * Null or empty text hides the analysis panel; otherwise it is rendered at 14 times Const.a
     * with the fixed colour 0xFF6d7887.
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
