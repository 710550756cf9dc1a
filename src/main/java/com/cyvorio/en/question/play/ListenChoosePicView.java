/*
 * Runs a listen-and-pick question: the word audio plays, the learner taps one of three pictures,
 * and the result goes to an IAnswerListener. createView binds options 0, 1 and 2 to the left,
 * middle and right pictures and starts the audio unless the question is marked first. After that,
 * status events from the shared player bus do one of three things: start the first playback,
 * submit an answered question, or re-enable the pictures. The selection listener checks each tap
 * against the answer word and updates wrongCount, each option's state and the score fields on the
 * SelectWordInfo. It also drives the award pop-up, the wrong sound and submission, and
 * submitAnswer totals the option states into ability before reporting lastAnswer one second later.
 */
package com.cyvorio.en.question.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.UiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenChoosePicView extends RelativeLayout implements IQuestionView<ListenChoosePicView.SelectWordInfo> {

    /**
     * Shared player; playStatusListener is registered on it in initViews and removed in start().
     */
    private PlayerBusService playerBus;
    private AudioServiceGraded gradedAudioService;

    private View playContainer;
    private LottieAnimationView playAnim;

    private ChoosePictureView leftPicture;
    private ChoosePictureView middlePicture;
    private ChoosePictureView rightPicture;
    private AwardPopView awardPop;

    /**
     * Set by createView and read by every listener here, so createView must run before any tap or
     * player event reaches this view.
     */
    private SelectWordInfo questionInfo;
    private IAnswerListener answerListener;

    /**
     * Counts wrong taps on this view instance; any nonzero value makes a later correct tap score
     * isRight -1 with its streak reset to 0.
     */
    private int wrongCount;

    private ChoosePictureView.OnSelectAnswer selectListener = new ChoosePictureView.OnSelectAnswer() {
        @Override
        public void onAnswerSelected(ChoosePictureView picView, SelectWordSubInfo subInfo) {
            // Once the question is answered, further taps are ignored.
            if (!questionInfo.answered) {
                if (TextUtils.equals(questionInfo.answer, subInfo.word)) {
                    picView.showResult(true);
                    // Option states are summed by submitAnswer: 3 for the correct pick, 1 for a
                    // wrong pick, 0 for untouched.
                    subInfo.state = 3;
                    questionInfo.answered = true;
                    if (wrongCount == 0) {
                        questionInfo.isRight = 1;
                    } else {
                        questionInfo.isRight = -1;
                        questionInfo.lastAnswer = 0;
                    }
                    // Post-increment: the award gets the current streak and the field then grows
                    // by one; after an earlier wrong tap lastAnswer was zeroed, so the award shows
                    // 0 and 1 is later reported.
                    showAward(questionInfo.lastAnswer++);
                    // With isReading "0" the audio replays, and because answered is now true the
                    // end-of-playback handler calls submitAnswer; a missing key reads as "" and
                    // takes the other branch.
                    if (TextUtils.equals(questionInfo.isReading, "0")) {
                        playAudio(questionInfo.audioUrl);
                    } else {
                        submitAnswer();
                        resetChoices();
                    }
                } else {
                    subInfo.state = 1;
                    wrongCount++;
                    // All three pictures are cleared before the tapped one is marked wrong, so
                    // only the latest wrong pick shows.
                    leftPicture.reset();
                    middlePicture.reset();
                    rightPicture.reset();
                    UiHelper.shake(picView);
                    picView.showResult(false);
                    playWrongSound();
                    // In practice mode a single wrong tap ends the question with streak 0; the 400
                    // ms delay plus submitAnswer's 1000 ms gives about 1.4 s before the listener
                    // is called.
                    if (questionInfo.fromPractive) {
                        questionInfo.answered = true;
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                questionInfo.lastAnswer = 0;
                                submitAnswer();
                            }
                        }, 400);
                    }
                }
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_paly_video:
                    // Replay works only while unanswered; the play button is swapped for the
                    // animation until a status event restores it.
                    if (!questionInfo.answered) {
                        playAnim.setVisibility(View.VISIBLE);
                        playContainer.setVisibility(View.GONE);
                        playAudio(questionInfo.audioUrl);
                    }
                    break;
            }
        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int newStatus) {
            // On status -1 or 7 the idle play button returns; for a first question this first
            // event starts the initial playback, and later events either submit or re-enable the
            // pictures.
            switch (newStatus) {
                case -1:
                case 7:
                    playAnim.setVisibility(View.GONE);
                    playContainer.setVisibility(VISIBLE);
                    if (questionInfo.isFirst) {
                        questionInfo.isFirst = false;
                        playAnim.setVisibility(View.VISIBLE);
                        playContainer.setVisibility(View.GONE);
                        playAudio(questionInfo.audioUrl);
                    } else {
                        if (questionInfo.answered) {
                            submitAnswer();
                        } else {
                            resetChoices();
                        }
                    }
                    break;
            }
        }
    };

    public ListenChoosePicView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.layout_play_listen_choose_view, this);
        // Both services are looked up by name on the application context and cast to the expected
        // types.
        gradedAudioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getPlayStatusObserver().addPlayStatusChangeListener(playStatusListener);

        playContainer = findViewById(R.id.iv_paly_video);
        playAnim = (LottieAnimationView) findViewById(R.id.anim_paly_video);
        leftPicture = (ChoosePictureView) findViewById(R.id.cp_question_left);
        middlePicture = (ChoosePictureView) findViewById(R.id.cp_question_middle);
        rightPicture = (ChoosePictureView) findViewById(R.id.cp_question_right);
        awardPop = (AwardPopView) findViewById(R.id.aw_pop);

        playAnim.setScale(0.5f);
        playAnim.useHardwareAcceleration();

        playContainer.setOnClickListener(clickListener);
    }

    @Override
    public View createView(SelectWordInfo questionInfo, IAnswerListener listener) {
        this.answerListener = listener;
        this.questionInfo = questionInfo;
        // Needs at least three options; List.get throws IndexOutOfBoundsException otherwise.
        leftPicture.bind(this.questionInfo.options.get(0), selectListener);
        middlePicture.bind(this.questionInfo.options.get(1), selectListener);
        rightPicture.bind(this.questionInfo.options.get(2), selectListener);
        // For the first question of its kind nothing plays here; the status listener starts the audio later.
        if (!questionInfo.isFirst) {
            playAnim.setVisibility(View.VISIBLE);
            playContainer.setVisibility(View.GONE);
            playAudio(this.questionInfo.audioUrl);
        }
        return this;
    }

    @Override
    public void start() {
        // Stops any playback and detaches the status listener, so later player events no longer
        // drive this view.
        if (playerBus != null) {
            stopAudio();
            playerBus.getPlayStatusObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public void stop() {
        // Restores the idle play button and hides the animation.
        playAnim.setVisibility(View.GONE);
        playContainer.setVisibility(VISIBLE);
    }

    @Override
    public void reset() {

    }

    @Override
    public void release() {

    }

    /**
     * Null or empty URLs are ignored; a cached file plays as Song(false, url, local path),
     * otherwise as Song(true, url, ""), and exceptions from play are printed and swallowed.
     */
    public void playAudio(String audioUrl) {
        if (!TextUtils.isEmpty(audioUrl)) {
            Song song = null;
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(audioUrl)) {
                song = new Song(false, audioUrl,
                        FileUtils.getLocalFilePath(audioUrl));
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

    public void stopAudio() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showAward(int consecutiveTimes) {
        awardPop.setVisibility(View.VISIBLE);
        // The last argument is true outside practice mode.
        awardPop.showAward(consecutiveTimes, questionInfo.questionCount, !questionInfo.fromPractive);
    }

    private void playWrongSound() {
        gradedAudioService.playWithFallback(PlayQuestionFragment.class.getName(), "english_audio/wrong.mp3", false);
    }

    private void submitAnswer() {
        // Example: a wrong tap then the correct one gives 1 + 3 + 0 = 4, a correct first tap gives
        // 3; a wrong option tapped twice still adds only 1.
        questionInfo.ability = questionInfo.options.get(0).state +
                questionInfo.options.get(1).state + questionInfo.options.get(2).state;
        // Reports after one second, using lastAnswer as it stands when the runnable runs.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                answerListener.onAnswer(new AnswerData(questionInfo.lastAnswer));
            }
        }, 1000);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible with the question already answered, another delayed
        // onAnswer is posted.
        if (visibility == View.VISIBLE) {
            if (questionInfo.answered) {
                submitAnswer();
            }
        }
    }

    private void resetChoices() {
        // Clears the disabled flag on all three pictures so they react to taps again.
        leftPicture.disabled = false;
        middlePicture.disabled = false;
        rightPicture.disabled = false;
    }

    public static class SelectWordInfo extends BaseQusetionInfo {
        public List<SelectWordSubInfo> options = new ArrayList<SelectWordSubInfo>();
        public String answer;
        public String audioUrl;
        public String hint;
        public String isReading;

        /**
         * Options are added in JSON order, which createView maps to left, middle and right;
         * missing string keys become "" through optString and a missing questionId becomes 0.
         */
        public SelectWordInfo(JSONObject jsonData) {
            super.parse(jsonData);
            questionId = jsonData.optInt("questionId");
            answer = jsonData.optString("answer");
            audioUrl = jsonData.optString("audioUrl");
            isReading = jsonData.optString("isReading");
            JSONArray jsonArry = jsonData.optJSONArray("options");
            for (int i = 0; i < jsonArry.length(); i++) {
                options.add(new SelectWordSubInfo(jsonArry.optJSONObject(i)));
            }
        }
    }

    public static class SelectWordSubInfo extends BaseObject implements Serializable {
        public String word;
        public String imageUrl;
        public String audioUrl;
        /**
         * 0 untouched, 1 picked wrongly, 3 picked correctly, as set by selectListener.
         */
        public int state;

        public SelectWordSubInfo(JSONObject jsonData) {
            super.parse(jsonData);
            word = jsonData.optString("word");
            imageUrl = jsonData.optString("imageUrl");
            audioUrl = jsonData.optString("audioUrl");
        }
    }
}
