/*
 * Shows an overview row for a sentence read-aloud question. bindData derives an
 * EnVoiceQuestionInfo with QuestionUtils.b, hands it to an EnVoiceView, shows its text and audio,
 * and uses the numeric status to decide how much of the answer area appears. initView, called from
 * both constructors, inflates the layout and caches each child, so bindData assumes every lookup
 * found its view.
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
import com.cyvorio.rc.commons.widgets.EnVoiceView;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;

public class ExamResultSentenceReadOverviewView extends RelativeLayout implements IHWQuestionView {

    private EnVoiceView voiceView;
    private MiniAudioView audioView;
    private TextView voiceContent;
    private TextView fullScore;
    private TextView gainScore;
    private LinearLayout answerLayout;
    private TextView answerStatus;


    public ExamResultSentenceReadOverviewView(Context context) {
        super(context);
        initView(context);
    }

    public ExamResultSentenceReadOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.exam_sentence_read_overview, this);
        voiceView = (EnVoiceView) findViewById(R.id.en_voice_view);
        audioView = (MiniAudioView) findViewById(R.id.mav_hw_exam_situation);
        voiceContent = (TextView) findViewById(R.id.voice_en_content);
        fullScore = (TextView) findViewById(R.id.tv_hw_full_score);
        gainScore = (TextView) findViewById(R.id.tv_hw_gain_score);
        answerLayout = (LinearLayout) findViewById(R.id.layout_answer);
        answerStatus = (TextView) findViewById(R.id.tv_answer_status);
    }

    public void setIsFillAnswer(boolean fillAnswer) {

    }

    @Override
    public void bindData(View view, QuestionInfo info, String status) {
        EnVoiceQuestionInfo voiceInfo = QuestionUtils.b(info);
        // The EnVoiceView gets the parsed info first, then b() and the content colour are applied;
        // the colour is passed as a resource id.
        voiceView.a(voiceInfo);
        voiceView.b();
        voiceView.setVoiceContentColor(R.color.color_728ca3);
        voiceContent.setText(voiceInfo.v.e);
        audioView.setData(voiceInfo.f);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric status, and it
        // is not caught here. For example, "1" shows the answer area with info.ak applied, "3"
        // shows it with both score views hidden, and "2" hides it.
        switch (Integer.parseInt(status)) {
            case 1:
                answerLayout.setVisibility(View.VISIBLE);
                // info.ak reaches the voice view only for status 1, after the question info has
                // already been set on it.
                voiceView.a(info.ak);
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
