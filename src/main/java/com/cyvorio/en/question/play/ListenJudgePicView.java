/*
 * Shows a listen-and-judge question: an image, a replay button, and two answer buttons whose taps
 * are checked against the answer in JudgeImageInfo. Audio plays through the shared player bus.
 * createView loads the rounded image and plays the question audio, unless this is the first
 * question of its kind; in that case the status listener starts the audio after the next playback
 * end. A tap goes to checkAnswer, which scores info and plays the option's audio; the playback end
 * that follows reports through onAnswer once info.answered is set. The nested classes parse the
 * question and its options from JSON.
 */
package com.cyvorio.en.question.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.question.carnival.util.NewRoundBitmapDisplayer;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  听听声音判断图片 题目
 */

public class ListenJudgePicView extends FrameLayout implements IQuestionView<ListenJudgePicView.JudgeImageInfo> {

    private ImageView picImage;
    private ImageView rightAnswerButton;
    private ImageView wrongAnswerButton;
    private View playVideoButton;
    private LottieAnimationView playVideoAnim;
    private AwardPopView awardPop;

    private JudgeImageInfo info;
    private PlayerBusService playerBus;
    private IAnswerListener answerListener;
    /**
     * Set by a correct tap and cleared by a wrong one; the report carries lastAnswer only while it
     * is true, and otherwise the AnswerData keeps its default value.
     */
    private boolean audioPlayed;
    /**
     * Set only by a correct tap, after which every tap is ignored; it is separate from
     * info.answered, which the status listener checks.
     */
    private boolean answered;
    /**
     * Stays true until the first wrong tap, so a later correct tap is scored as a retry.
     */
    private boolean showingPic = true;

    public ListenJudgePicView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Registers the status listener before createView; the listener reads info, so createView has
     * to run before the first status callback.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.layout_play_listen_judge_view, this);
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getPlayerBusServiceObserver().addPlayStatusChangeListener(statusListener);
        playVideoButton = findViewById(R.id.iv_paly_video);
        playVideoAnim = (LottieAnimationView) findViewById(R.id.anim_paly_video);
        picImage = (ImageView) findViewById(R.id.iv_pic);
        rightAnswerButton = (ImageView) findViewById(R.id.iv_answer_right);
        wrongAnswerButton = (ImageView) findViewById(R.id.iv_answer_wrong);
        awardPop = (AwardPopView) findViewById(R.id.aw_pop);

        playVideoAnim.setScale(0.5f);
        playVideoAnim.useHardwareAcceleration();

        playVideoButton.setOnClickListener(clickListener);
        rightAnswerButton.setOnClickListener(clickListener);
        wrongAnswerButton.setOnClickListener(clickListener);
    }

    @Override
    public View createView(JudgeImageInfo judgeImageInfo, IAnswerListener answerListener) {
        info = judgeImageInfo;
        this.answerListener = answerListener;
        ImageFetcher.getImageFetcher().displayImage(judgeImageInfo.imageUrl, new NewRoundBitmapDisplayer(picImage, UIUtils.dip2px(10), R.mipmap.icon_default_img), R.mipmap.icon_default_img);
        // For the first question of its kind the question audio waits. The status listener starts it on the next playback
        // end.
        if (!info.isFirst) {
            playVideoAnim.setVisibility(VISIBLE);
            playVideoButton.setVisibility(GONE);
            playAudio(info.audioUrl);
        }
        return this;
    }


    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song msong, int masterStatus) {
            switch (masterStatus) {
                // Status -1 falls through to 7, so both take this path.
                case -1:
                    // 播放完毕
                case 7:
                    // Once info.answered is set, the next playback end reports after one second;
                    // otherwise the feedback colour on the picture goes back to plain white.
                    if (info.answered) {
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnswerData answerData = new AnswerData();
                                if (audioPlayed) {
                                    answerData.value = info.lastAnswer;
                                }
                                answerListener.onAnswer(answerData);
                            }
                        }, 1000);

                    } else {
                        picImage.setBackground(getResources().getDrawable(R.drawable.bg_corner_20_white));
                    }
                    // The replay button returns after each playback end. For the first question of
                    // its kind, the question audio starts here instead and isFirst is cleared, so
                    // this happens only once.
                    playVideoAnim.setVisibility(GONE);
                    playVideoButton.setVisibility(VISIBLE);
                    if (info.isFirst) {
                        info.isFirst = false;
                        playVideoAnim.setVisibility(VISIBLE);
                        playVideoButton.setVisibility(GONE);
                        playAudio(info.audioUrl);
                    }

                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    break;
            }
        }
    };

    /**
     * The right button checks options[0] and the wrong button checks options[1].
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_paly_video:
                    if (!answered) {
                        playVideoAnim.setVisibility(VISIBLE);
                        playVideoButton.setVisibility(GONE);
                        playAudio(info.audioUrl);
                    }
                    break;
                case R.id.iv_answer_right:
                    if (!answered) {
                        checkAnswer(info.options.get(0));
                    }
                    break;
                case R.id.iv_answer_wrong:
                    if (!answered) {
                        checkAnswer(info.options.get(1));
                    }
                    break;
            }
        }
    };

    private void checkAnswer(final JudgeImageSubInfo answerInfo) {
        // Compares the question's answer with the answer field of the tapped option.
        if (info.answer == answerInfo.answer) {
            answered = true;
            audioPlayed = true;
            // Correct tap: ability gains 3, and isRight is 1 on a first try; after a miss it is -1
            // and lastAnswer resets to 0. lastAnswer is shown and then incremented, so after a
            // miss the award shows 0 and the report sends 1.
            info.ability = info.ability + 3;
            if (showingPic) {
                info.isRight = 1;
            } else {
                info.isRight = -1;
                info.lastAnswer = 0;
            }
            showAward(info.lastAnswer++);
            picImage.setBackground(getResources().getDrawable(R.drawable.bg_corner_20_green));
            // info.answered is set after 400 ms, so only a playback end after that point triggers
            // the report.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    info.answered = true;
                }
            }, 400);
        } else {
            // Wrong tap: ability drops to 1, and clearing showingPic makes any later correct tap
            // score as a retry.
            audioPlayed = false;
            info.ability = 1;
            info.isRight = -1;
            showingPic = false;
            picImage.setBackground(getResources().getDrawable(R.drawable.bg_corner_20_red));
            // Outside practice mode, a wrong tap never sets info.answered, so nothing is reported until a
            // correct tap.
            if (info.fromPractive) {
                info.lastAnswer = 0;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        info.answered = true;
                    }
                }, 400);
            }
        }
        // The option's own audio plays for both outcomes, and its playback end drives the report.
        playAudio(answerInfo.audioUrl);
    }

    /**
     * Does nothing for an empty URL; a downloaded file plays from its local path, and player
     * exceptions are printed and swallowed.
     */
    public void playAudio(String audioUrl) {
        if (!TextUtils.isEmpty(audioUrl)) {
            Song song;
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(audioUrl)) {
                song = new Song(false, audioUrl, FileUtils.getDownloadPath(audioUrl));
            } else {
                song = new Song(true, audioUrl, "");
            }
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPlayback() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops playback and detaches the status listener, so later playback ends no longer reach this
     * view.
     */
    @Override
    public void start() {
        if (playerBus != null) {
            stopPlayback();
            playerBus.getPlayerBusServiceObserver().removePlayStatusChangeListener(statusListener);
        }

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void release() {

    }

    private void showAward(int count) {
        awardPop.setVisibility(VISIBLE);
        awardPop.showAward(count, info.questionCount, !info.fromPractive);
    }

    /**
     * One answer option; optString and optInt give an empty string and 0 for missing keys.
     */
    public static class JudgeImageSubInfo extends BaseObject implements Serializable {
        public String audioUrl;
        public int answer;

        public JudgeImageSubInfo(JSONObject jsonObject) {
            super.parse(jsonObject);
            audioUrl = jsonObject.optString("audioUrl");
            answer = jsonObject.optInt("answer");
        }
    }

    public static class JudgeImageInfo extends BaseQusetionInfo {
        public String audioUrl;
        public String imageUrl;
        public int answer;
        public List<JudgeImageSubInfo> options = new ArrayList<>();

        /**
         * Expects an options array, since its length is read without a null check; options keep
         * the JSON order that the buttons rely on.
         */
        public JudgeImageInfo(JSONObject jsonObject) {
            super.parse(jsonObject);
            questionId = jsonObject.optInt("questionId");
            audioUrl = jsonObject.optString("audioUrl");
            imageUrl = jsonObject.optString("imageUrl");
            answer = jsonObject.optInt("answer");
            JSONArray array = jsonObject.optJSONArray("options");
            for (int i = 0; i < array.length(); i++) {
                options.add(new JudgeImageSubInfo(array.optJSONObject(i)));
            }
        }
    }
}
