/*
 * Shows an English word-reading question: either the reading text or an image sized from the
 * screen width, a mini audio control, and an answer area that depends on stat. bindData converts
 * the QuestionInfo to an EnVoiceQuestionInfo, picks text or image by whether an image URL is
 * present, and then sets the answer area from the numeric stat. setIsResult must be called before
 * bindData for score highlighting to apply to the text.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.imageloader.base.ImageLoaderListener;
import com.hyena.framework.imageloader.base.displayer.ImageDisplayer;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;

public class HWordReadingQuestionView extends FrameLayout implements IHWQuestionView{

    private ImageView imageView;
    private TextView readingText;
    private MiniAudioView audioView;
    private TextView fullScoreText;
    private TextView gainScoreText;
    private LinearLayout answerLayout;
    private TextView statusText;

    /**
     * When true, the reading text is highlighted by score using the question's role.
     */
    private boolean isResult;

    public HWordReadingQuestionView(@NonNull Context context) {
        super(context);
        init();
    }

    public HWordReadingQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setIsResult(boolean isResult){
        this.isResult = isResult;
    }
    @Override
    public void bindData(View questionView, QuestionInfo info, String stat) {
        EnVoiceQuestionInfo questionInfo = QuestionUtils.toEnVoiceQuestionInfo(info);
        // An empty image URL selects the text form; otherwise the image replaces the text.
        if(TextUtils.isEmpty(questionInfo.examVoiceInfo.imageUrl)){
            imageView.setVisibility(GONE);
            readingText.setVisibility(VISIBLE);
            readingText.setText(questionInfo.examVoiceInfo.text);
            if(isResult) Utils.highlightScores(readingText, questionInfo.examVoiceInfo.text, questionInfo.role);
        }else {
            readingText.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            final String imgUrl = questionInfo.examVoiceInfo.imageUrl;
            // The width is a fixed fraction of the screen width and the height keeps a fixed
            // ratio. Example: a 1080px screen gives 771px by 434px. The context must be an
            // Activity and the image's parent a LinearLayout, or the casts throw.
            int width = (int) (UIUtils.getScreenWidth((Activity) getContext()) * 0.71466666f);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.width = width;
            params.height = (int)(width / 1.7748344f);
            imageView.setLayoutParams(params);
            // The loading placeholder shows until the listener is called; only a null bitmap is
            // handled.
            ImageFetcher.getInstance().loadImage(imgUrl,
                    new ImageDisplayer(getContext(), imageView), R.drawable.hw_english_exam_load_placeholder, new ImageLoaderListener() {
                        @Override
                        public void onProgressUpdate(String url, View view, int pos, int len) {

                        }

                        @Override
                        public void onLoadComplete(String url, Bitmap bitmap, Object orientation) {
                            // On failure, the fail placeholder is shown and tapping the image
                            // starts a new load, which is made without a listener.
                            if (bitmap == null){
                                imageView.setImageResource(R.drawable.hw_english_exam_fail_placeholder);
                                imageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ImageFetcher.getInstance().loadImage(imgUrl,
                                                new ImageDisplayer(getContext(), imageView), R.drawable.hw_english_exam_load_placeholder);
                                    }
                                });
                            }
                        }
                    } );
        }

        audioView.setData(questionInfo.questionTypeName);

        // stat must be a decimal integer string, or parseInt throws NumberFormatException.
        int type = Integer.parseInt(stat);
        switch (type){
            // Status 1 shows the answer area, labelled "未作答" when info.answer is empty and "我的作答"
            // otherwise, and refreshes the audio view.
            case 1:
                answerLayout.setVisibility(VISIBLE);
                statusText.setText(TextUtils.isEmpty(info.answer)?"未作答":"我的作答");
                audioView.refresh();
                break;
            // Status 3 shows the answer area but hides both score texts.
            case 3:
                answerLayout.setVisibility(VISIBLE);
                fullScoreText.setVisibility(GONE);
                gainScoreText.setVisibility(GONE);
                break;
            // Any other status hides the whole answer area.
            default:
                answerLayout.setVisibility(GONE);
                break;
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    /**
     * Inflates hw_question_word_reading into this view and caches the children that bindData uses.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(com.cyvorio.rc.commons.R.layout.hw_question_word_reading, this);
        imageView = (ImageView) findViewById(com.cyvorio.rc.commons.R.id.iv_hw_word_reading);
        readingText = (TextView) findViewById(com.cyvorio.rc.commons.R.id.tv_hw_word_reading);
        audioView = (MiniAudioView) findViewById(R.id.mav_hw_exam_situation);
        fullScoreText = (TextView) findViewById(R.id.tv_hw_full_score);
        gainScoreText = (TextView) findViewById(R.id.tv_hw_gain_score);
        answerLayout = (LinearLayout) findViewById(R.id.layout_answer);
        statusText = (TextView) findViewById(R.id.tv_answer_status);
    }

    public void setIsFillAnswer(boolean fillAnswer) {

    }
}
