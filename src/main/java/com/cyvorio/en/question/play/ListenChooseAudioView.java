/*
 * Runs a two-option listening question: the stem audio plays, then options A and B play in turn,
 * and the learner taps an option's text or icon to answer. Playback goes through the shared player
 * bus. playStatusListener reacts to start, pause and end events by matching the playing URL
 * against the stem and option URLs. That moves the disk pole, swaps play buttons for animations,
 * chains the next clip and enables option text. handleOptionChosen scores the choice into the
 * shared audioInfo and firstTry. Once audioInfo.answered is set, the next end of playback reports
 * lastAnswer to the IAnswerListener after one second. createView must run before any click or
 * status event, because both read audioInfo.
 */
package com.cyvorio.en.question.play;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenChooseAudioView extends FrameLayout implements IQuestionView<ListenChooseAudioView
        .SelectAudioInfo> {
    private View                       rootLayout;
    private View                       diskView;
    private View                       poleView;
    private View                       playQuestionButton;
    private LottieAnimationView        questionAnim;

    private View                       diskBasic;
    private View                       answerLayout;
    private View                       optionAButton;
    private LottieAnimationView        optionAAnim;
    private View                       optionAText;
    private ImageView                  optionAFeedback;
    private View                       optionBButton;
    private LottieAnimationView        optionBAnim;
    private View                       optionBText;
    private ImageView                  optionBFeedback;
    /**
     * The question being played. Its answered, isRight, lastAnswer, ability, isFirst and played
     * fields are written here as the question runs.
     */
    private SelectAudioInfo            audioInfo;
    private AwardPopView               awardPop;
    private IAnswerListener            answerListener;
    private AudioServiceGraded         audioService;
    /**
     * Cleared by the first wrong choice. A later right choice then scores -1 and resets the combo
     * to 0.
     */
    private boolean                    firstTry = true;
    private PlayerBusService           playerBus;

    public ListenChooseAudioView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_play_listen_choose_audio_view, this);
        // Both services come from the application context. Registering playStatusListener here
        // means events from the shared player reach this view from construction until start
        // removes the listener.
        audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getStatusObserver().addPlayStatusChangeListener(playStatusListener);

        rootLayout = findViewById(R.id.rl_root_layout);
        diskView = findViewById(R.id.iv_disk);
        poleView = findViewById(R.id.iv_audio_pole);
        playQuestionButton = findViewById(R.id.iv_play_question);
        questionAnim = (LottieAnimationView) findViewById(R.id.anim_audio_question);
        questionAnim.setScale(0.5f);
        questionAnim.useHardwareAcceleration();

        diskBasic = findViewById(R.id.view_disk_basic);
        answerLayout = findViewById(R.id.layout_answer);

        awardPop = (AwardPopView) findViewById(R.id.aw_pop);
        optionAButton = findViewById(R.id.iv_play_option_audio_a);
        optionAAnim = (LottieAnimationView) findViewById(R.id.anim_audio_option_a);
        optionAText = findViewById(R.id.tv_option_a);
        optionAFeedback = (ImageView) findViewById(R.id.iv_choose_feedback_a);
        optionAAnim.setScale(0.5f);
        optionAAnim.useHardwareAcceleration();

        optionBButton = findViewById(R.id.iv_play_option_audio_b);
        optionBAnim = (LottieAnimationView) findViewById(R.id.anim_audio_option_b);
        optionBText = findViewById(R.id.tv_option_b);
        optionBFeedback = (ImageView) findViewById(R.id.iv_choose_feedback_b);
        optionBAnim.setScale(0.5f);
        optionBAnim.useHardwareAcceleration();

        playQuestionButton.setOnClickListener(clickListener);
        optionAButton.setOnClickListener(clickListener);
        optionAFeedback.setOnClickListener(clickListener);
        optionAText.setOnClickListener(clickListener);
        optionBButton.setOnClickListener(clickListener);
        optionBFeedback.setOnClickListener(clickListener);
        optionBText.setOnClickListener(clickListener);

        // 按固定宽高比适配可用区域
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // The root layout keeps a fixed width-to-height ratio of 2.0852458 inside the screen size
        // minus 32dp of width and 60dp of height.
        float minWidth = ViewUtil.getScreenWidth() - UIUtils.dip2px(32.0f);
        float maxHeight = ViewUtil.getScreenHeight() - UIUtils.dip2px(60.0f);

        int viewWidth;
        int viewHeight;

        // When the area is wider than that ratio, height is the limit: for 1000 by 400 px the area
        // ratio is 2.5, giving height 400 and width 834. Otherwise width is the limit: for 800 by
        // 500 px, the result is width 800 and height 383.
        if (minWidth / maxHeight > 2.0852458f) {
            viewHeight = (int) maxHeight;
            viewWidth = (int) (viewHeight * 2.0852458f);
        } else {
            viewWidth = (int) minWidth;
            viewHeight = (int) (viewWidth / 2.0852458f);
        }

        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        layoutParams.topMargin = 0;
    }

    @Override
    public View createView(SelectAudioInfo info, IAnswerListener listener) {
        audioInfo = info;
        if (audioInfo.optionA != null) {
            // The appended tags make the two option URLs differ from each other, and the URL
            // matching in playStatusListener depends on that. Because every call appends another
            // tag to the same info, createView should run once per info object.
            audioInfo.optionA.audioUrl = audioInfo.optionA.audioUrl + "?answer=a";
        }
        if (audioInfo.optionB != null) {
            audioInfo.optionB.audioUrl = audioInfo.optionB.audioUrl + "?answer=b";
        }
        answerListener = listener;
        // For the first question of its kind, the question audio is not started here. Instead the first
        // end-of-playback event clears isFirst and starts it.
        if (!info.isFirst) {
            playAudio(audioInfo.audioUrl);
        }
        return this;
    }

    @Override
    public void start() {
        // Stops current playback and detaches playStatusListener, after which player events no
        // longer drive this view. The listener is attached only in initViews.
        if (playerBus != null) {
            stopAudio();
            playerBus.getStatusObserver().removePlayStatusChangeListener(playStatusListener);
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

    /**
     * Empty URLs are skipped, so a missing errorFeedbackAudio plays nothing. A downloaded clip
     * plays from its local path. Otherwise the Song is built with the flag set to true and an
     * empty path. Playback errors are printed and swallowed.
     */
    private void playAudio(String url) {
        if (!TextUtils.isEmpty(url)) {
            Song song;
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(url)) {
                song = new Song(false, url, FileUtils.getLocalPath(url));
            } else {
                song = new Song(true, url, "");
            }
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopAudio() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void rotateDisk(boolean play) {
        // The pivot is placed at fixed fractions of the pole's current size, so it only lands
        // correctly once the pole has been laid out and has a non-zero width and height.
        poleView.setPivotX(poleView.getWidth() * 65.5f / 97);
        poleView.setPivotY(poleView.getHeight() * 76f / 279);
        ObjectAnimator animator;
        if (play) {
            // Playing swings the pole from 0 to 30 degrees and stopping swings it back, each over
            // 500 ms. Every call starts from the fixed start angle, not from the current angle.
            animator = ObjectAnimator.ofFloat(poleView, "rotation", 0f, 30f);
        } else {
            animator = ObjectAnimator.ofFloat(poleView, "rotation", 30f, 0f);
        }
        animator.setDuration(500L);
        animator.start();
    }

    private void setPlayState(boolean playing, int index) {
        // Index 0 is the stem, 1 is option A and 2 is option B. Playing shows the Lottie animation
        // in place of the play button, and any other index does nothing.
        switch (index) {
            case 0:
                questionAnim.setVisibility(playing ? VISIBLE : GONE);
                playQuestionButton.setVisibility(playing ? GONE : VISIBLE);
                break;
            case 1:
                optionAAnim.setVisibility(playing ? VISIBLE : GONE);
                optionAButton.setVisibility(playing ? GONE : VISIBLE);
                break;
            case 2:
                optionBAnim.setVisibility(playing ? VISIBLE : GONE);
                optionBButton.setVisibility(playing ? GONE : VISIBLE);
                break;
        }
    }


    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each play button stops the current clip before starting its own and resets the
                // other two indicators. Only the newly started clip then shows its animation, once
                // its start event arrives.
                case R.id.iv_play_question:
                    stopAudio();
                    playAudio(audioInfo.audioUrl);
                    setPlayState(false, 1);
                    setPlayState(false, 2);
                    break;
                case R.id.iv_play_option_audio_a:
                    if (audioInfo.optionA != null) {
                        stopAudio();
                        playAudio(audioInfo.optionA.audioUrl);
                        setPlayState(false, 0);
                        setPlayState(false, 2);
                    }
                    break;
                // Tapping an option's text or its feedback icon both count as choosing it. The
                // option is right when its answer is 1.
                case R.id.tv_option_a:
                case R.id.iv_choose_feedback_a:
                    if (audioInfo.optionA != null) {
                        handleOptionChosen(optionAFeedback, optionAText, audioInfo.optionA.audioUrl,
                                audioInfo.optionA.answer == 1);
                    }
                    break;
                case R.id.iv_play_option_audio_b:
                    if (audioInfo.optionB != null) {
                        stopAudio();
                        playAudio(audioInfo.optionB.audioUrl);
                        setPlayState(false, 0);
                        setPlayState(false, 1);
                    }
                    break;
                case R.id.tv_option_b:
                case R.id.iv_choose_feedback_b:
                    if (audioInfo.optionB != null) {
                        handleOptionChosen(optionBFeedback, optionBText, audioInfo.optionB.audioUrl,
                                audioInfo.optionB.answer == 1);
                    }
                    break;
            }
        }
    };

    private void handleOptionChosen(ImageView feedback, View text, String audioUrl, boolean right) {
        // answered is set before the chosen clip is replayed, so any end event after this point
        // makes playStatusListener call finishQuestion.
        if (right) {
            audioInfo.answered = true;
            stopAudio();
            playAudio(audioUrl);
            text.setVisibility(GONE);
            feedback.setVisibility(VISIBLE);
            feedback.setImageResource(R.mipmap.icon_play_choose_audio_right);
            // Disabling the right feedback icon stops it from being chosen again.
            feedback.setEnabled(false);
            if (firstTry) {
                // 一次正确
                audioInfo.isRight = 1;
            } else {
                // 之前有错误选择过
                audioInfo.isRight = -1;
                audioInfo.lastAnswer = 0;
            }
            // The award uses the combo count before the increment. A count of 2 shows award index
            // 2 (displayed as 3) and leaves lastAnswer at 3.
            showAward(audioInfo.lastAnswer++);
            // ability rises by 3 on each right choice, while a wrong choice resets it to 1.
            audioInfo.ability += 3;
        } else {
            audioInfo.ability = 1;
            firstTry = false;
            text.setVisibility(GONE);
            feedback.setVisibility(VISIBLE);
            feedback.setImageResource(R.mipmap.icon_play_choose_audio_wrong);
            // The wrong icon stays enabled and clickable, so tapping it again reruns this wrong
            // branch.
            feedback.setEnabled(true);
            playWrongSound();

            // Outside practice mode the question stays open after a wrong choice, so the learner
            // can still choose the other option.
            if (audioInfo.fromPractive) {
                // 需要错误重做时，直接以0分结束本题
                audioInfo.lastAnswer = 0;
                audioInfo.answered = true;
            }
        }
    }

    private void showAward(int index) {
        awardPop.setVisibility(VISIBLE);
        // questionCount is passed as the award total, so combo index questionCount - 1 shows the
        // all-combo image. The count layout is hidden in practice mode.
        awardPop.showAward(index, audioInfo.questionCount, !audioInfo.fromPractive);
    }


    private void playWrongSound() {
        // The wrong sound goes through the graded audio service. The error feedback clip follows
        // one second later on the player bus, and in practice mode the end of that clip, if one
        // plays, finishes the question.
        audioService.playWithFallback(PlayQuestionFragment.class.getName(), "english_audio/wrong.mp3", false);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playAudio(audioInfo.errorFeedbackAudio);
            }
        }, 1000L);
    }

    private void finishQuestion() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // lastAnswer is read when the delayed task runs, one second after the end event,
                // not at the moment finishQuestion is called.
                answerListener.onAnswer(new AnswerData(audioInfo.lastAnswer));
            }
        }, 1000L);
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int i) {
            // Status values -1, 7 and 8 are all handled as the end of a clip, 3 as the start of a
            // clip, and 5 and 6 as a pause of the stem only.
            switch (i) {
                case -1:
                case 7:
                case 8:
                    LogUtil.log("onStatusChange", "status:" + i);
                    // Once the question is answered, any end event schedules the report, whichever
                    // clip it belongs to.
                    if (audioInfo.answered) {
                        finishQuestion();
                    } else {
                        if (audioInfo.isFirst) {
                            // 自动播放结束后再播放一次题干
                            audioInfo.isFirst = false;
                            playAudio(audioInfo.audioUrl);
                            return;
                        }
                        if (song != null && TextUtils.equals(audioInfo.audioUrl, song.getUrl())) {
                            // 题干播放结束
                            rotateDisk(false);
                            setPlayState(false, 0);
                            // The played flags let each option auto-play only once. After that,
                            // the end of the stem leaves the options for the learner to replay by
                            // hand.
                            if (audioInfo.optionA != null && !audioInfo.optionA.played) {
                                audioInfo.optionA.played = true;
                                optionAButton.performClick();
                            }
                        } else if (song != null && audioInfo.optionA != null && TextUtils.equals(audioInfo.optionA.audioUrl,
                                song.getUrl())) {
                            // A选项播放结束
                            setPlayState(false, 1);
                            // An option's text is enabled only here, so it can be tapped only
                            // after its clip has played to the end.
                            optionAText.setEnabled(true);
                            if (audioInfo.optionB != null && !audioInfo.optionB.played) {
                                audioInfo.optionB.played = true;
                                optionBButton.performClick();
                            }
                        } else if (song != null && audioInfo.optionB != null && TextUtils.equals(audioInfo.optionB.audioUrl,
                                song.getUrl())) {
                            // B选项播放结束
                            setPlayState(false, 2);
                            optionBText.setEnabled(true);
                        }
                    }
                    break;
                case 3:
                    if (song != null && TextUtils.equals(audioInfo.audioUrl, song.getUrl())) {
                        // 题干播放开始
                        rotateDisk(true);
                        setPlayState(true, 0);
                    } else if (song != null && audioInfo.optionA != null && TextUtils.equals(audioInfo.optionA.audioUrl,
                            song.getUrl())) {
                        // A选项开始播放
                        setPlayState(true, 1);
                    } else if (song != null && audioInfo.optionB != null && TextUtils.equals(audioInfo.optionB.audioUrl,
                            song.getUrl())) {
                        // B选项开始播放
                        setPlayState(true, 2);
                    }
                    break;
                case 5:
                case 6:
                    // Only a pause of the stem is handled; pausing an option clip leaves that
                    // option's animation showing.
                    if (song != null && TextUtils.equals(audioInfo.audioUrl, song.getUrl())) {
                        // 题干暂停
                        rotateDisk(false);
                        setPlayState(false, 0);
                    }
                    break;
            }
        }
    };

    /**
     * Reads the shared fields through BaseQusetionInfo.parse, then the stem URL, the feedback
     * audio and the options.
     */
    public static class SelectAudioInfo extends BaseQusetionInfo {
        public String           audioUrl;
        public String           errorFeedbackAudio;
        public SelectAudioSubInfo optionA;
        public SelectAudioSubInfo optionB;

        public SelectAudioInfo(JSONObject questionObject) {
            super.parse(questionObject);
            questionId = questionObject.optInt("questionId");
            audioUrl = questionObject.optString("audioUrl");
            errorFeedbackAudio = questionObject.optString("errorFeedbackAudio");
            JSONArray options = questionObject.optJSONArray("options");
            // Only the first two options are kept, as A and B. A missing options array leaves both
            // null, and every use of an option in this view checks for that.
            for (int i = 0; options != null && i < options.length(); i++) {
                if (i == 0) {
                    // 选项A
                    optionA = new SelectAudioSubInfo(options.optJSONObject(i));
                } else if (i == 1) {
                    // 选项B
                    optionB = new SelectAudioSubInfo(options.optJSONObject(i));
                }
            }
        }

    }

    /**
     * played is not read from JSON; it is set when the option is auto-played after the stem.
     */
    public static class SelectAudioSubInfo extends BaseObject implements Serializable {
        public boolean played;
        public String  audioUrl;
        public int     answer;

        public SelectAudioSubInfo(JSONObject wordObject) {
            super.parse(wordObject);
            audioUrl = wordObject.optString("audioUrl");
            // An answer of 1 marks the right option, and optInt gives 0 when the key is missing.
            answer = wordObject.optInt("answer");
        }
    }

}
