/*
 * A tappable picture option for a choose-the-picture question: bind fills it with an image and a
 * word and stores the listener, and taps pass the bound word to that listener. showResult and
 * reset switch between the judged and unjudged looks. The public flags answered and disabled gate
 * taps. disabled starts true, so the owner must clear it before any tap reaches the listener.
 */
package com.cyvorio.en.question.play;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.en.R;

public class ChoosePictureView extends FrameLayout {
    public  boolean            answered;
    public  boolean            disabled = true;
    private FrameLayout        frame;
    private ImageView          pictureView;
    private TextView           answerText;
    private LottieAnimationView starAnim;

    private OnSelectAnswer                 listener;
    private ListenChoosePicView.SelectWordSubInfo wordInfo;

    public ChoosePictureView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ChoosePictureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChoosePictureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_picture_choose_view, this);
        frame = (FrameLayout) findViewById(R.id.fl_frame);
        pictureView = (ImageView) findViewById(R.id.iv_picture);

        answerText = (TextView) findViewById(R.id.tv_answer);
        starAnim = (LottieAnimationView) findViewById(R.id.anim_star);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is forwarded only when a listener is bound, the view is not disabled and
                // it has not been judged yet. After showResult, further taps do nothing until
                // reset clears answered.
                if (listener != null && !disabled && !answered) {
                    listener.onAnswerSelected(ChoosePictureView.this, wordInfo);
                }
            }
        });
    }

    public void bind(ListenChoosePicView.SelectWordSubInfo wordSubInfo, OnSelectAnswer listener) {
        this.wordInfo = wordSubInfo;
        this.listener = listener;
        ImageFetcher.getInstance().loadImage(wordSubInfo.imageUrl, pictureView, R.mipmap.icon_default_img);
        answerText.setText(wordSubInfo.word);
    }

    /**
     * Sets answered, which blocks further taps, and reveals the word. A right answer gets the
     * right frame, its own text background and the star animation. A wrong answer gets the wrong
     * frame and the other text background, with no star.
     */
    public void showResult(boolean isRight) {
        answerText.setVisibility(VISIBLE);
        answered = true;
        if (isRight) {
            frame.setBackground(getResources().getDrawable(R.mipmap.bg_play_question_frame_right));
            answerText.setBackground(getResources().getDrawable(R.drawable.bg_question_play_90e02e));
            starAnim.setVisibility(VISIBLE);
        } else {
            frame.setBackground(getResources().getDrawable(R.mipmap.bg_play_question_frame_wrong));
            answerText.setBackground(getResources().getDrawable(R.drawable.bg_question_play_ff612c));
        }
    }

    /**
     * Returns the view to the unjudged look and clears answered, so taps are accepted again as
     * long as disabled is false.
     */
    public void reset() {
        answerText.setVisibility(GONE);
        frame.setBackground(getResources().getDrawable(R.mipmap.bg_play_question_frame_normal));
        answered = false;
    }

    public interface OnSelectAnswer {
        void onAnswerSelected(ChoosePictureView view, ListenChoosePicView.SelectWordSubInfo wordInfo);
    }
}
