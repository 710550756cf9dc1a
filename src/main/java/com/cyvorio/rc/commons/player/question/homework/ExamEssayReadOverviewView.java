/*
 * Shows an overview row for a read-aloud essay question. bindData pulls an EnVoiceQuestionInfo out
 * of the QuestionInfo with QuestionUtils.b, puts its text and audio into the inflated layout, and
 * then lets the numeric status decide whether the answer area appears. initView, which both
 * constructors run, looks up the child views once, so bindData relies on the inflated layout
 * holding every id it looks up.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;

public class ExamEssayReadOverviewView extends RelativeLayout implements IHWQuestionView {

    private TextView englishContent;
    private MiniAudioView audioView;
    private TextView fullScore;
    private TextView gainScore;
    private LinearLayout answerLayout;
    private TextView answerStatus;


    public ExamEssayReadOverviewView(Context context) {
        super(context);
        initView(context);
    }

    public ExamEssayReadOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_exam_essay_read_overview, this);
        englishContent = (TextView) findViewById(R.id.tv_exam_english_content);
        audioView = (MiniAudioView) findViewById(R.id.mav_hw_exam_situation);
        fullScore = (TextView) findViewById(R.id.tv_hw_full_score);
        gainScore = (TextView) findViewById(R.id.tv_hw_gain_score);
        answerLayout = (LinearLayout) findViewById(R.id.layout_answer);
        answerStatus = (TextView) findViewById(R.id.tv_answer_status);
    }

    public void setIsFillAnswer(boolean fillAnswer) {

    }

    @Override
    public void bindData(View view, QuestionInfo info, String status) {
        // The text and audio are set for every status; only the answer area and score views depend
        // on status below.
        EnVoiceQuestionInfo voiceInfo = QuestionUtils.b(info);
        englishContent.setText(voiceInfo.v.e);
        audioView.setData(voiceInfo.f);
        // status must parse as an int: a null or non-numeric value throws NumberFormatException
        // here, and nothing in this method catches it. Status 1 shows the learner's result, status
        // 3 shows the answer area without scores, and any other value hides it.
        switch (Integer.parseInt(status)) {
            case 1:
                answerLayout.setVisibility(View.VISIBLE);
                // Renders englishContent again from the same text together with info.ak through
                // Utils.a, replacing the plain setText done above.
                Utils.a(englishContent, voiceInfo.v.e, info.ak);
                // The first label is used when info.al is null or empty, and the second when it
                // holds something.
                answerStatus.setText(TextUtils.isEmpty(info.al) ? "未作答" : "我的作答");
                audioView.a();
                break;
            case 3:
                answerLayout.setVisibility(View.VISIBLE);
                fullScore.setVisibility(View.GONE);
                gainScore.setVisibility(View.GONE);
                break;
            default:
                answerLayout.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }
}
