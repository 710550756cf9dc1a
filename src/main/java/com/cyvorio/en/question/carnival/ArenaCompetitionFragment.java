/*
 * Runs a timed listening quiz in which the player picks one of three picture cards per question,
 * against an opponent whose answers come with the fetched match. loadData(1, 1) fetches the match,
 * and onGet fills in the player views and the first question. The match view's start callback then
 * starts the audio, the running clock and a five-second countdown. A tap or the end of the
 * countdown locks the cards and posts message 1 to uiHandler, which scores both sides, shortens
 * the health bars and, 2.5 seconds later, posts message 2 for the next question or message 3 to
 * submit. Message 3 runs loadData(2, 2), whose POST carries the answers collected in answerJson,
 * and onGet then shows the result dialog.
 */
package com.cyvorio.en.question.carnival;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.imageloader.base.displayer.RoundDisplayer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.DateUtil;
import com.cyvorio.en.base.utils.EnAudioDownloadHelper;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.OnlineMatchAndResultInfo;
import com.cyvorio.en.beans.OnlinePKSubmitResultInfo;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.dialog.pk.PKResultDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.question.carnival.util.NewRoundBitmapDisplayer;
import com.cyvorio.en.question.carnival.widgets.MetchOrleView;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArenaCompetitionFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Made visible in bindMatchInfo with both players' names and photos; its onMatchStarted
     * callback starts the first round's audio and timers.
     */
    @AttachViewId(R.id.metchOrleView)
    private MetchOrleView matchOrleView;

    /**
     * Set in onGet for loader type 1. Questions, options and opponent answers are all read from it
     * through currentQuestionIndex.
     */
    private OnlineMatchAndResultInfo matchInfo;

    /**
     * Read from the "lesson_day" argument. It goes into the fetch URL, the submit body and the
     * result dialog's exchangeTicketId, and is passed on when the match restarts.
     */
    private String lessonDay;

    @AttachViewId(R.id.iv_back)
    private View backButton;

    /**
     * The opponent's cards show the card-back image until flipCard loads the option the opponent
     * chose into the matching layout's first child.
     */
    @AttachViewId(R.id.iv_question_enemy_first)
    private ImageView enemyCardFirst;

    @AttachViewId(R.id.iv_question_enemy_second)
    private ImageView enemyCardSecond;

    @AttachViewId(R.id.iv_question_enemy_third)
    private ImageView enemyCardThird;

    @AttachViewId(R.id.layout_question_enemy_first)
    private LinearLayout enemyLayoutFirst;

    @AttachViewId(R.id.layout_question_enemy_second)
    private LinearLayout enemyLayoutSecond;

    @AttachViewId(R.id.layout_question_enemy_third)
    private LinearLayout enemyLayoutThird;

    /**
     * Its width in pixels is set to enemyWrongCount * hpStep after each opponent answer that is
     * not marked right.
     */
    @AttachViewId(R.id.view_enemy_reduce_hp)
    private View enemyReduceHpView;

    @AttachViewId(R.id.iv_enemy_portrait)
    private ImageView enemyPortrait;

    @AttachViewId(R.id.tv_enemy_name)
    private EnTextView enemyNameText;

    @AttachViewId(R.id.iv_question_mine_first)
    private ImageView mineCardFirst;

    @AttachViewId(R.id.iv_question_mine_second)
    private ImageView mineCardSecond;

    @AttachViewId(R.id.iv_question_mine_third)
    private ImageView mineCardThird;

    @AttachViewId(R.id.layout_question_mine_first)
    private LinearLayout mineLayoutFirst;

    @AttachViewId(R.id.layout_question_mine_second)
    private LinearLayout mineLayoutSecond;

    @AttachViewId(R.id.layout_question_mine_third)
    private LinearLayout mineLayoutThird;
    /**
     * Its width in pixels is set to wrongCount * hpStep after each of the player's wrong or missed
     * answers.
     */
    @AttachViewId(R.id.view_mine_reduce_hp)
    private View mineReduceHpView;
    // 我方头像
    @AttachViewId(R.id.iv_mine_portrait)
    private ImageView minePortrait;

    // 我方名称
    @AttachViewId(R.id.tv_mine_name)
    private EnTextView mineNameText;

    /**
     * Pixels added to a health-loss bar per miss; for example, a third miss gives a width of 75.
     */
    private final int hpStep = 25;
    // 当前是第几题
    @AttachViewId(R.id.tv_arena_question_count)
    private EnTextView questionCountText;

    // 倒计时
    @AttachViewId(R.id.iv_count_down)
    private ImageView countDownIcon;

    // 时间
    @AttachViewId(R.id.tv_time_count)
    private EnTextView timeCountText;

    /**
     * Shown while audio is idle and hidden during playback by playStatusListener; a tap replays
     * the current question's audio.
     */
    @AttachViewId(R.id.iv_arena_play_audio)
    private ImageView playAudioIcon;

    @AttachViewId(R.id.anim_paly_audio)
    private LottieAnimationView playAudioAnim;

    /**
     * Shown and played only when the player's own pick is right; showNextQuestion hides it again.
     */
    @AttachViewId(R.id.iv_answer_right_good)
    private LottieAnimationView rightAnswerAnim;

    /**
     * Starts at -1 so the first showNextQuestion lands on question 0.
     */
    private int currentQuestionIndex = -1;

    /**
     * Set from the question list size in onGet; message 1 compares the index with questionCount -
     * 1 to choose between the next question and submitting.
     */
    private int questionCount;

    /**
     * Started once per match from onMatchStarted and stopped only by message 3 or finish.
     */
    private Timer elapsedTimer;

    /**
     * A new timer is created for each question by startCountdown; lockAnswers cancels it.
     */
    private Timer countdownTimer;

    /**
     * -1 means no card has been picked yet. showNextQuestion resets it, taps set it, and the
     * countdown reads it when time runs out.
     */
    private int selectedIndex;

    /**
     * Copied from the current question in showNextQuestion and compared with the chosen option's
     * word in handleMineAnswer.
     */
    private String correctAnswer;

    private String questionId;

    private String audioUrl;

    /**
     * Passed to the match URL in onProcess.
     */
    private String matchType = "1";

    /**
     * Counts both timeouts (raised in handleMineAnswer) and wrong picks (raised in
     * setAnswerBackground).
     */
    private int wrongCount = 0;

    private int enemyWrongCount = 0;

    /**
     * Uses SystemClock.elapsedRealtime, so changes to the wall clock do not affect the displayed
     * time.
     */
    private long elapsedStartTime;

    /**
     * questionStartTime and answerTime are wall-clock milliseconds; their difference becomes each
     * answer's waitTime.
     */
    private long questionStartTime = 0;

    private long answerTime = 0;

    private PlayerBusService playerBus;

    /**
     * Gets one object per scored question, in question order; it is sent as "answerJson" on
     * submit.
     */
    private JSONArray answerJson = new JSONArray();

    public ArenaCompetitionFragment() {

    }

    /**
     * Drives the round sequence on the thread that created the fragment: what 0 updates the clock
     * text, 1 scores a question, 2 advances, and 3 submits.
     */
    final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent from elapsedTimer's background thread; obj holds the formatted "mm:ss"
                // string.
                case 0: {
                    if (timeCountText != null) {
                        timeCountText.setText((String) msg.obj);
                    }
                }
                break;
                // obj is the picked index from 0 to 2, or -1 when the countdown ran out with no
                // pick.
                case 1: {
                    int selectIndex = (int) msg.obj;
                    handleMineAnswer(selectIndex);
                    handleEnemyAnswer();

                    // The 2.5 second wait leaves time for the 500 ms card flip and the coloured
                    // backgrounds to be seen. With 5 questions, index 4 leads to message 3 and
                    // earlier indexes lead to message 2.
                    if (currentQuestionIndex == questionCount - 1) {
                        // 显示结果
                        uiHandler.sendEmptyMessageDelayed(3, 2500);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(2, 2500);
                    }
                }
                break;
                case 2: {
                    // Skipped once the fragment is finishing, so a late message does not start a
                    // new countdown or new audio.
                    if (!isFinishing()) {
                        showNextQuestion();
                        startCountdown();
                        playAudio();
                    }
                }
                break;
                case 3: {
                    // Both timers are cancelled before submitting, so the clock stops and no
                    // further lock can fire while the request is in flight.
                    resetQuestionViews();
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    if (elapsedTimer != null) {
                        elapsedTimer.cancel();
                    }
                    // Loader type 2 runs the submit branch of onProcess; success ends in
                    // showResultDialog and failure in the retry dialog in onFail.
                    loadData(2, 2);
                }
                break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            lessonDay = getArguments().getString("lesson_day");
        }

        // The audio service is looked up once. Its status listener is registered here and removed
        // in finish.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        // 注册播放状态变化监听
        playerBus.getPlayerBusServiceObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_arena_competition, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        matchOrleView.setOnMetchListener(matchListener);

        backButton.setOnClickListener(clickListener);

        mineCardFirst.setOnClickListener(clickListener);
        mineCardSecond.setOnClickListener(clickListener);
        mineCardThird.setOnClickListener(clickListener);

        playAudioIcon.setOnClickListener(clickListener);

        playAudioAnim.setScale(0.5f);
        playAudioAnim.useHardwareAcceleration();

        // Starts the match fetch. Nothing is bound or started until onGet receives the data.
        loadData(1, 1);
    }

    /**
     * Loads both avatars with a round white 3dp border and a default drawable, sets the names, and
     * shows the match view that precedes play.
     */
    private void bindMatchInfo() {
        ImageFetcher.getInstance().loadImage(matchInfo.enemyHeadPhoto, new RoundDisplayer(enemyPortrait, Color.parseColor("#ffffff"),
                UIUtils.dip2px(3)), R.mipmap.bg_play_drag_male);
        ImageFetcher.getInstance().loadImage(matchInfo.userHeadPhoto, new RoundDisplayer(minePortrait, Color.parseColor("#ffffff"),
                UIUtils.dip2px(3)), R.mipmap.bg_play_drag_male);

        enemyNameText.setText(matchInfo.enemyNickName);
        mineNameText.setText(matchInfo.userNickName);

        matchOrleView.setVisibility(View.VISIBLE);
        matchOrleView.setPlayers(matchInfo.enemyNickName, matchInfo.enemyHeadPhoto,
                matchInfo.userNickName, matchInfo.userHeadPhoto);
    }

    private void showNextQuestion() {
        // Increments before reading, so the label shows a 1-based number, for example "1" for
        // index 0.
        currentQuestionIndex++;
        questionCountText.setText("" + (currentQuestionIndex + 1));
        selectedIndex = -1;
        // Loads option images 0, 1 and 2 into the player's three cards, with the card-back
        // drawable as both placeholder and rounded-corner fallback.
        if (currentQuestionIndex < matchInfo.arenaQuestions.size()) {
            OnlineMatchAndResultInfo.ArenaCompetitionQuestion question = matchInfo.arenaQuestions.get
                    (currentQuestionIndex);

            ImageFetcher.getInstance().loadImage(question.options.get(0).imageUrl, new NewRoundBitmapDisplayer(mineCardFirst, UIUtils.dip2px(10),
                    R.mipmap.icon_arena_competition_card_bg), R.mipmap.icon_arena_competition_card_bg);
            ImageFetcher.getInstance().loadImage(question.options.get(1).imageUrl, new NewRoundBitmapDisplayer(mineCardSecond, UIUtils.dip2px(10),
                    R.mipmap.icon_arena_competition_card_bg), R.mipmap.icon_arena_competition_card_bg);
            ImageFetcher.getInstance().loadImage(question.options.get(2).imageUrl, new NewRoundBitmapDisplayer(mineCardThird, UIUtils.dip2px(10),
                    R.mipmap.icon_arena_competition_card_bg), R.mipmap.icon_arena_competition_card_bg);
        }
        // Clears the previous round's highlights on both sides and turns the opponent's cards back
        // face down.
        resetQuestionViews();
        mineCardFirst.setEnabled(true);
        mineCardSecond.setEnabled(true);
        mineCardThird.setEnabled(true);
        rightAnswerAnim.setVisibility(View.GONE);

        // When the index has run past the list, the previous question's answer, id and audio URL
        // stay in place.
        if (currentQuestionIndex < matchInfo.arenaQuestions.size()) {
            correctAnswer = matchInfo.arenaQuestions.get(currentQuestionIndex).answer;
            questionId = matchInfo.arenaQuestions.get(currentQuestionIndex).questionId;
            audioUrl = matchInfo.arenaQuestions.get(currentQuestionIndex).audioUrl;
        }
    }

    private void resetQuestionViews() {
        mineLayoutFirst.setBackgroundResource(R.drawable.bg_arena_question_normal);
        mineLayoutSecond.setBackgroundResource(R.drawable.bg_arena_question_normal);
        mineLayoutThird.setBackgroundResource(R.drawable.bg_arena_question_normal);

        enemyCardFirst.setImageResource(R.mipmap.icon_arena_competition_card_bg);
        enemyCardSecond.setImageResource(R.mipmap.icon_arena_competition_card_bg);
        enemyCardThird.setImageResource(R.mipmap.icon_arena_competition_card_bg);

        enemyLayoutFirst.setBackgroundResource(R.drawable.bg_arena_question_normal);
        enemyLayoutSecond.setBackgroundResource(R.drawable.bg_arena_question_normal);
        enemyLayoutThird.setBackgroundResource(R.drawable.bg_arena_question_normal);
    }

    private void startElapsedTimer() {
        // Records the clock base and schedules a tick every second, starting immediately.
        elapsedStartTime = SystemClock.elapsedRealtime();
        countDownIcon.setVisibility(View.VISIBLE);
        elapsedTimer = new Timer("开机计时器");
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int second = (int) ((SystemClock.elapsedRealtime() - elapsedStartTime) / 1000);
                // hourStr holds the minutes within the hour and minuteStr holds the seconds. For
                // 125 seconds this gives 2 and 5, which shows as "02:05"; past one hour the
                // display wraps back to "00:00".
                String hourStr = new DecimalFormat("00").format(second % 3600 / 60);
                String minuteStr = new DecimalFormat("00").format(second % 60);
                String timeStr = new String(hourStr + ":" + minuteStr);
                // TimerTask runs on the timer's own thread, so the text is handed to uiHandler
                // instead of being set directly.
                Message message = new Message();
                message.obj = timeStr;
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    private void startCountdown() {
        countDownIcon.setVisibility(View.VISIBLE);
        // Each question starts from the "5" image and then steps down once per tick.
        countDownIcon.setImageResource(R.mipmap.icon_arena_competition_number_5);
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            // Kept inside the task and changed only in the posted runnables, so every read and
            // write happens on the UI thread.
            long elapsedMs = 0;

            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // Ticks come at about 0, 1, 2, 3, 4 and 5 seconds with elapsedMs at 0,
                            // 1000, 2000, 3000, 4000 and 5000. The icon changes to 4, 3, 2 and 1
                            // on the second to fifth ticks, and the sixth tick locks the cards.
                            if (elapsedMs >= 5000) {
                                lockAnswers();
                                countDownIcon.setVisibility(View.GONE);

                                Message message = new Message();
                                // Both branches queue message 1 after 500 ms; obj is -1 when no
                                // card was tapped, which handleMineAnswer scores as a miss.
                                if (selectedIndex != -1) {
                                    message.obj = selectedIndex;
                                    message.what = 1;
                                    uiHandler.sendMessageDelayed(message, 500);
                                } else {
                                    message.obj = -1;
                                    message.what = 1;
                                    uiHandler.sendMessageDelayed(message, 500);
                                }
                            } else if (elapsedMs == 1000) {
                                countDownIcon.setImageResource(R.mipmap.icon_arena_competition_number_4);
                            } else if (elapsedMs == 2000) {
                                countDownIcon.setImageResource(R.mipmap.icon_arena_competition_number_3);
                            } else if (elapsedMs == 3000) {
                                countDownIcon.setImageResource(R.mipmap.icon_arena_competition_number_2);
                            } else if (elapsedMs == 4000) {
                                countDownIcon.setImageResource(R.mipmap.icon_arena_competition_number_1);
                            }
                            // Advances only while the fragment is not finishing.
                            elapsedMs += 1000l;
                        }
                    }
                });

            }
        }, 0, 1000);
        // Taken after the timer is scheduled and paired with answerTime from lockAnswers to
        // produce waitTime.
        questionStartTime = Calendar.getInstance().getTimeInMillis();
    }

    public void playAudio() {
        // Does nothing for an empty URL.
        if (!TextUtils.isEmpty(audioUrl)) {
            Song audio;
            // A cached file is played from its local path with the flag false; otherwise the URL
            // is passed with the flag true and an empty path. Playback exceptions are only
            // printed.
            if (EnAudioDownloadHelper.getInstance().isAudioCached(audioUrl)) {
                audio = new Song(false, audioUrl, FileUtils.getAudioFilePath(audioUrl));
            } else {
                audio = new Song(true, audioUrl, "");
            }
            try {
                playerBus.play(audio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the player's result for the current question, colours the chosen card and updates
     * the player's health bar.
     */
    private void handleMineAnswer(int selectIndex) {
        boolean isRight = false;
        String answer = "";
        // -1 means time ran out: the answer stays "" and isRight stays false, and wrongCount is
        // raised in the else branch.
        if (selectIndex > -1) {
            answer = matchInfo.arenaQuestions.get(currentQuestionIndex).options.get(selectIndex).word;
            // The answer is right when the chosen option's word equals correctAnswer exactly.
            isRight = TextUtils.equals(correctAnswer, answer);

            switch (selectIndex) {
                case 0:
                    setAnswerBackground(mineLayoutFirst, isRight, true);
                    break;
                case 1:
                    setAnswerBackground(mineLayoutSecond, isRight, true);
                    break;
                case 2:
                    setAnswerBackground(mineLayoutThird, isRight, true);
                    break;
            }
        } else {
            wrongCount++;
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("questionId", questionId);
            // Capped at 5000 ms. For example, a start at 1000 and a tap at 3200 give "2200", and a
            // timeout that lands at 5100 sends "5000".
            jsonObj.put("waitTime", String.valueOf(
                    answerTime - questionStartTime > 5000 ? 5000 : answerTime - questionStartTime));
            jsonObj.put("answer", answer);
            // The server receives "1" for right and "2" for wrong or missed.
            jsonObj.put("isRight", isRight ? "1" : "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answerJson.put(jsonObj);

        // wrongCount has already been raised by this point, either in the else branch above or
        // inside setAnswerBackground. For example, a second miss sets the width to 50.
        if (!isRight) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mineReduceHpView.getLayoutParams();
            layoutParams.width = wrongCount * hpStep;
            mineReduceHpView.setLayoutParams(layoutParams);
        }
    }

    /**
     * For the player, a wrong pick also raises wrongCount and a right pick plays rightAnswerAnim.
     * For the opponent, only the background changes and handleEnemyAnswer does the counting.
     */
    private void setAnswerBackground(LinearLayout layout, boolean isRight, boolean isMine) {
        if (isMine) {
            if (isRight) {
                layout.setBackgroundResource(R.drawable.bg_arena_question_right);
                rightAnswerAnim.setVisibility(View.VISIBLE);
                rightAnswerAnim.playAnimation();
            } else {
                wrongCount++;
                layout.setBackgroundResource(R.drawable.bg_arena_question_wrong);
            }
        } else {
            if (isRight) {
                layout.setBackgroundResource(R.drawable.bg_arena_question_enemy_right);
            } else {
                layout.setBackgroundResource(R.drawable.bg_arena_question_enemy_wrong);
            }
        }
    }

    private void handleEnemyAnswer() {
        // Finds the opponent's answer, flips the card with the same word, and shortens the
        // opponent's health bar when that answer is not marked right.
        OnlineMatchAndResultInfo.ArenaCompetitionEnemyAnswer enemyAnswer = findEnemyAnswer();
        boolean isRight = false;
        int selectIndex = -1;
        // The index stays -1 when no option word matches the opponent's answer; then no card
        // flips, but the answer can still count as a miss.
        for (int i = 0; i < matchInfo.arenaQuestions.get(currentQuestionIndex).options.size(); i++) {
            if (TextUtils.equals(matchInfo.arenaQuestions.get(currentQuestionIndex).options.get(i).word, enemyAnswer.answer)) {
                selectIndex = i;
                break;
            }
        }

        // Correctness comes from the answer's own isRight flag being "1", not from comparing it
        // with correctAnswer.
        isRight = TextUtils.equals("1", enemyAnswer.isRight);
        LogUtil.d("lihua", isRight + "");
        switch (selectIndex) {
            case 0:
                flipCard(enemyLayoutFirst, isRight, selectIndex);
                break;
            case 1:
                flipCard(enemyLayoutSecond, isRight, selectIndex);
                break;
            case 2:
                flipCard(enemyLayoutThird, isRight, selectIndex);
                break;
        }

        if (!isRight) {
            enemyWrongCount++;
        }
        if (!isRight) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) enemyReduceHpView.getLayoutParams();
            layoutParams.width = enemyWrongCount * hpStep;
            enemyReduceHpView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Scans every opponent answer without stopping, so the last one with a matching questionId
     * wins. If none match, the first entry in the list is used.
     */
    private OnlineMatchAndResultInfo.ArenaCompetitionEnemyAnswer findEnemyAnswer() {
        String questionId = matchInfo.arenaQuestions.get(currentQuestionIndex).questionId;
        OnlineMatchAndResultInfo.ArenaCompetitionEnemyAnswer enemyAnswer = null;
        for (OnlineMatchAndResultInfo.ArenaCompetitionEnemyAnswer answer : matchInfo.arenaEnemyAnswers) {
            if (TextUtils.equals(answer.questionId, questionId)) {
                enemyAnswer = answer;
            }
        }
        if (enemyAnswer == null) {
            enemyAnswer = matchInfo.arenaEnemyAnswers.get(0);
        }
        return enemyAnswer;
    }

    private void highlightSelected(LinearLayout layout) {
        layout.setBackgroundResource(R.drawable.bg_arena_question_selected);
    }

    /**
     * Marks the end of the answer window, stops the countdown and disables the player's cards.
     */
    private void lockAnswers() {
        answerTime = Calendar.getInstance().getTimeInMillis();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Removes any queued message 1, so the one sent right after a lock is the only one pending
        // and the question is scored once.
        uiHandler.removeMessages(1);
        countDownIcon.setVisibility(View.GONE);
        mineCardFirst.setEnabled(false);
        mineCardSecond.setEnabled(false);
        mineCardThird.setEnabled(false);
    }

    /**
     * Builds the submit body from the common service parameters plus the lesson, part id, pkType 1
     * and the collected answers; it returns "" if any step throws.
     */
    protected String buildSubmitParams() {
        try {
            JSONObject jsonObj = OnlineServices.getCommonParams();
            jsonObj.put("lessonDay", lessonDay);
            jsonObj.put("partId", matchInfo.partId);
            jsonObj.put("pkType", 1);
            jsonObj.put("answerJson", answerJson);
            return jsonObj.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Flips an opponent card in two 250 ms halves: it shrinks to 0.6 while turning to 90 degrees,
     * changes face, and then turns from -90 back to 0 while growing to full size.
     */
    private void flipCard(final LinearLayout layout, final boolean isRight, final int index) {
        final AnimatorSet cardFront = new AnimatorSet();
        ObjectAnimator objAnimatorLeftXIn = ObjectAnimator.ofFloat(layout, "scaleX", 1f, 0.6f);
        ObjectAnimator objAnimatorLeftYIn = ObjectAnimator.ofFloat(layout, "scaleY", 1f, 0.6f);
        ObjectAnimator objAnimatorRightXIn = ObjectAnimator.ofFloat(layout, "rotationY", 0, 90);
        cardFront.setDuration(250);
        cardFront.setInterpolator(new AccelerateDecelerateInterpolator());
        cardFront.play(objAnimatorLeftXIn).with(objAnimatorLeftYIn).with(objAnimatorRightXIn);

        final AnimatorSet cardBack = new AnimatorSet();
        ObjectAnimator objAnimatorLeftXOut = ObjectAnimator.ofFloat(layout, "scaleX", 0.6f, 1f);
        ObjectAnimator objAnimatorLeftYOut = ObjectAnimator.ofFloat(layout, "scaleY", 0.6f, 1f);
        ObjectAnimator objAnimatorRightXOut = ObjectAnimator.ofFloat(layout, "rotationY", -90, 0);
        cardBack.setDuration(250);
        cardBack.setInterpolator(new AccelerateDecelerateInterpolator());
        cardBack.play(objAnimatorLeftXOut).with(objAnimatorLeftYOut).with(objAnimatorRightXOut);


        cardFront.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The face is changed at the 90-degree midpoint, when the card is edge-on, so the
                // switch to the coloured background and option image is hidden.
                setAnswerBackground(layout, isRight, false);

                ImageView cardImage = (ImageView) layout.getChildAt(0);

                // currentQuestionIndex is read when the first half ends; message 2 comes 2.5
                // seconds after scoring, so it still points at the same question.
                ImageFetcher.getInstance().loadImage(matchInfo.arenaQuestions.get(currentQuestionIndex).options.get(index).imageUrl, new
                        NewRoundBitmapDisplayer(cardImage, UIUtils.dip2px(10), R.mipmap.icon_arena_competition_card_bg),
                        R.mipmap.icon_arena_competition_card_bg);
                cardBack.start();
            }
        });

        cardFront.start();
    }

    private void showResultDialog(OnlinePKSubmitResultInfo resultInfo) {
        // Fills the result dialog from both the match data and the submit result.
        PKResultDialog dialog = (PKResultDialog) FrameDialog.createDialog(getActivity(), PKResultDialog.class, 0,
                null);
        PKResultDialog.PKResultInfo pkResultInfo = new PKResultDialog.PKResultInfo();
        pkResultInfo.myPhotoUrl = matchInfo.userHeadPhoto;
        pkResultInfo.myName = matchInfo.userNickName;
        // Wait totals are divided by 1000 before DateUtil.formatDuration formats them.
        pkResultInfo.myTime = DateUtil.formatDuration(resultInfo.myWaitTimeCnt / 1000);
        pkResultInfo.myRate = resultInfo.myRightScale;
        pkResultInfo.enemyPhotoUrl = matchInfo.enemyHeadPhoto;
        pkResultInfo.enemyName = matchInfo.enemyNickName;
        pkResultInfo.enemyTime = DateUtil.formatDuration(resultInfo.enemyWaitTimeCnt / 1000);
        pkResultInfo.enemyRate = resultInfo.otherRightScale;
        pkResultInfo.pkIconValue = resultInfo.addCoin;
        pkResultInfo.integral = resultInfo.addPkIntegral;
        pkResultInfo.ticketCount = resultInfo.pkTicket;
        // Only result == 1 counts as a win.
        pkResultInfo.isWin = resultInfo.result == 1;
        pkResultInfo.resultType = "1";
        pkResultInfo.exchangeTicketId = lessonDay;
        pkResultInfo.coinCount = resultInfo.coin;
        // The first listener closes the screen and the second starts a fresh match.
        dialog.bindData(pkResultInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                restartCompetition();
            }
        });
        // Touching outside the dialog does not close it, so the match only ends through one of the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(null);
    }

    /**
     * Opens a new instance with the same lesson_day and then finishes this one, so the new match
     * starts from a clean state with new timers and a new answer list.
     */
    private void restartCompetition() {
        Bundle bundle = new Bundle();
        bundle.putString("lesson_day", lessonDay);
        BaseUIFragment fragment = newFragment(getContext(), ArenaCompetitionFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
        finish();
    }

    @Override
    public void finish() {
        // Removes every queued round message and cancels both timers, so nothing advances after
        // the screen closes.
        super.finish();
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(3);
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Stops playback and unregisters the status listener added in onCreateImpl; failures are
        // only printed.
        if (playerBus != null) {
            try {
                playerBus.stop();
                // 解注册播放状态变化监听
                playerBus.getPlayerBusServiceObserver().removePlayStatusChangeListener(playStatusListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    MetchOrleView.OnMetchListener matchListener = new MetchOrleView.OnMetchListener() {
        @Override
        public void onBackClicked() {
            finish();
        }

        @Override
        public void onMatchStarted() {
            // Starts the first question's audio, the running clock and the countdown, unless the
            // fragment is already finishing.
            if (!isFinishing()) {
                playAudio();
                startElapsedTimer();
                startCountdown();
            }
        }
    };

    /**
     * A card tap highlights the card, records its index and locks the cards; lockAnswers disables
     * the cards, so a second tap in the same round is not delivered.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = new Message();
            switch (v.getId()) {
                case R.id.iv_back: {
                    finish();
                }
                break;
                case R.id.iv_question_mine_first: {
                    highlightSelected(mineLayoutFirst);
                    selectedIndex = 0;
                    lockAnswers();
                    message.obj = selectedIndex;
                    message.what = 1;
                    // The 500 ms delay lets the "selected" highlight show before handleMineAnswer
                    // replaces it with the right or wrong background.
                    uiHandler.sendMessageDelayed(message, 500);
                }
                break;
                case R.id.iv_question_mine_second: {
                    highlightSelected(mineLayoutSecond);
                    selectedIndex = 1;
                    lockAnswers();
                    message.obj = selectedIndex;
                    message.what = 1;
                    uiHandler.sendMessageDelayed(message, 500);
                }
                break;
                case R.id.iv_question_mine_third: {
                    highlightSelected(mineLayoutThird);
                    selectedIndex = 2;
                    lockAnswers();
                    message.obj = selectedIndex;
                    message.what = 1;
                    uiHandler.sendMessageDelayed(message, 500);
                }
                break;
                case R.id.iv_arena_play_audio: {
                    playAudio();
                }
                break;
            }
        }
    };

    @Override
    public BaseObject onProcess(int fragmentType, int loaderId, Object... objects) {
        BaseObject baseObject = null;
        if (fragmentType == 1) {
            String url = OnlineServices.getMatchingAndResultUrl(lessonDay, matchType);
            baseObject = new DataAcquirer<OnlineMatchAndResultInfo>().get(url, new OnlineMatchAndResultInfo());
        } else {
            String postData = buildSubmitParams();
            String submitUrl = OnlineServices.getSubmitPkUrl();
            baseObject = new DataAcquirer<OnlinePKSubmitResultInfo>().post(submitUrl, postData, new
                    OnlinePKSubmitResultInfo());
        }
        return baseObject;
    }

    @Override
    public void onGet(int fragmentType, int loaderId, BaseObject baseObject, Object... objects) {
        super.onGet(fragmentType, loaderId, baseObject, objects);
        if (fragmentType == 1) {
            matchInfo = (OnlineMatchAndResultInfo) baseObject;
            // If the data or its question list is missing, nothing is bound and the round never
            // starts.
            if (matchInfo != null && matchInfo.arenaQuestions != null) {
                questionCount = matchInfo.arenaQuestions.size();

                bindMatchInfo();
                showNextQuestion();
                // Tells the fragments listed in getFriendsTags that user information changed, and
                // starts caching question audio in the background.
                notifyFriendsRefresh();
                preloadAudio();
            }
        } else {
            // Any loader type other than 1 is treated as the submit response.
            OnlinePKSubmitResultInfo result = (OnlinePKSubmitResultInfo) baseObject;
            showResultDialog(result);
        }
    }

    /**
     * Passes only the URLs that are not already cached to the download helper, so playAudio can
     * later use local files.
     */
    private void preloadAudio() {
        if (matchInfo != null && matchInfo.arenaQuestions != null) {
            List<OnlineMatchAndResultInfo.ArenaCompetitionQuestion> questions = matchInfo.arenaQuestions;
            List<String> audios = new ArrayList<String>();
            for (OnlineMatchAndResultInfo.ArenaCompetitionQuestion question : questions) {
                if (!EnAudioDownloadHelper.getInstance().isAudioCached(question.audioUrl)) {
                    audios.add(question.audioUrl);
                }
            }
            EnAudioDownloadHelper.getInstance().startDownload(audios, null);
        }
    }

    @Override
    public void onFail(int fragmentType, int loaderId, BaseObject baseObject, Object... objects) {
        // Only a failed submit gets the custom dialog: button position 0 runs the submit again,
        // and any other button closes the screen. Fetch failures go to the base class.
        if (2 == fragmentType) {
            DialogUtils.showCommonDialog(getContext(), "网络不太好哦，刷新试试", "",
                    "刷新", "返回", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(com.cyvorio.rc.commons.xutils.FrameDialog dialog, int position) {
                            if (position == 0) {
                                loadData(2, 2);
                            } else {
                                finish();
                            }
                            dialog.dismiss();
                        }
                    }).show(null);
        } else {
            super.onFail(fragmentType, loaderId, baseObject, objects);
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // Statuses -1 and 7 bring the play icon back, and 4 shows the playing animation. The
            // view changes are posted to the UI thread.
            switch (status) {
                case -1:
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playAudioIcon.setVisibility(View.VISIBLE);
                            playAudioAnim.setVisibility(View.GONE);
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playAudioIcon.setVisibility(View.GONE);
                            playAudioAnim.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{
                MainHomeworkFragment.class,
                CarnivalEntranceFragment.class
        };
    }

    private void notifyFriendsRefresh() {
        // The bundle marks the change as a user-information change under the shared friend-action
        // key.
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
        notifyFriendsDataChange(bundle);
    }
}
