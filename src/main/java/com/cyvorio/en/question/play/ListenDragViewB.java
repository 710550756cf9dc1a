/*
 * Shows a listening question with two draggable picture options, A and B, and a drop target; the
 * child answers by dragging an option onto the target. createView fills the views from a DragInfo
 * and, when the question is draggable, queues three audio steps (option A, option B, then the
 * question). playNextStep plays these one by one, and each later step is started from the player's
 * status callback. When the queue is empty, dragging and tapping are enabled. A drop reaches
 * captureListener, which scores the shared DragInfo and reports to the IAnswerListener, either
 * after a delay or when the next playback ends.
 */
package com.cyvorio.en.question.play;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.app.activity.NavigateActivity;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.widget.HSlidingPaneLayout;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.widgets.drag.AnswerDraggableLayout;
import com.cyvorio.en.widgets.drag.AnswerDraggableLayoutB;
import com.cyvorio.en.widgets.drag.AnswerDroppableLayout;
import com.cyvorio.en.widgets.drag.DragPanel;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 听听声音判断图片  拖拽选择样式
 */

public class ListenDragViewB extends DragPanel implements IQuestionView<DragInfo> {

    private TextView questionText;
    private View normalShadow;
    private View playContainer;
    private View playShadow;
    private AnswerDroppableLayout questionDropLayout;
    private View playStatusIcon;
    private AnswerDraggableLayoutB answerLayoutA;

    private AnswerDraggableLayoutB answerLayoutB;

    private View showLayoutA;
    private View showLayoutB;
    private View playLayoutA;
    private View playLayoutB;

    private View speechLayout;
    private LottieAnimationView playAnimA;
    private LottieAnimationView playAnimB;
    private LottieAnimationView questionAnim;

    private ImageView picImage;
    private ImageView shadowImage;
    private AwardPopView awardPop;

    private PlayerBusService playerBus;
    private DragInfo info;
    private IAnswerListener answerListener;
    /**
     * Pending auto-play steps, held as the keys play_a, play_b and play_question; playNextStep
     * starts the first entry and removes it, and a tap on the question or an option clears the
     * list so the automatic sequence stops.
     */
    private List<String> playQueue;
    /**
     * True while the first-run guide fragment is open; playNextStep returns early while it is set,
     * and closing the guide clears it and resumes the queue.
     */
    private boolean guideShowing = false;
    /**
     * Makes the error feedback audio play at most once for this view instance.
     */
    private boolean hintPlayed = false;

    public ListenDragViewB(Context context) {
        super(context);
        initViews();
    }

    /**
     * Registers the status listener before createView is called; because the listener reads info,
     * createView has to run before the first status callback arrives.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.layout_play_listen_drag_viewb, this);
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getPlayerBusServiceObserver().addPlayStatusChangeListener(playStatusListener);

        questionText = (TextView) findViewById(R.id.tv_question);
        normalShadow = findViewById(R.id.v_normal_shadow);
        playContainer = findViewById(R.id.fl_play);
        playShadow = findViewById(R.id.v_play_shadow);
        questionDropLayout = (AnswerDroppableLayout) findViewById(R.id.ad_question);
        playStatusIcon = findViewById(R.id.iv_play_status);
        answerLayoutA = (AnswerDraggableLayoutB) findViewById(R.id.ad_answer_a);
        answerLayoutB = (AnswerDraggableLayoutB) findViewById(R.id.ad_answer_b);
        picImage = (ImageView) findViewById(R.id.iv_pic);
        shadowImage = (ImageView) findViewById(R.id.iv_shadow);
        speechLayout = findViewById(R.id.ll_speech);
        awardPop = (AwardPopView) findViewById(R.id.aw_pop);
        showLayoutA = findViewById(R.id.rl_show_a);
        showLayoutB = findViewById(R.id.rl_show_b);
        playLayoutA = findViewById(R.id.rl_play_a);
        playLayoutB = findViewById(R.id.rl_play_b);

        playAnimA = (LottieAnimationView) findViewById(R.id.la_play_a);
        playAnimB = (LottieAnimationView) findViewById(R.id.la_play_b);
        questionAnim = (LottieAnimationView) findViewById(R.id.la_anim_question);

        playAnimA.setScale(0.5f);
        playAnimA.useHardwareAcceleration();
        playAnimB.setScale(0.5f);
        playAnimB.useHardwareAcceleration();
        questionAnim.setScale(0.5f);
        questionAnim.useHardwareAcceleration();

        questionText.setOnClickListener(clickListener);
        answerLayoutA.setOnClickListener(clickListener);
        answerLayoutB.setOnClickListener(clickListener);
        // Dragging and the question text stay disabled until the intro queue is used up and
        // playNextStep enables them again.
        setAnswerStatus(false);
        answerLayoutA.setSelect("A");
        answerLayoutB.setSelect("B");
        answerLayoutA.setDragListener(dragListener);
        answerLayoutB.setDragListener(dragListener);
        questionDropLayout.setCaptureListener(captureListener);
        playQueue = new ArrayList<>();
    }

    @Override
    public View createView(DragInfo dragInfo, IAnswerListener answerListener) {
        info = dragInfo;
        this.answerListener = answerListener;
        // Without an image, both image views are hidden and the speech area gets a fixed height of
        // 225dp.
        if (TextUtils.isEmpty(dragInfo.imageUrl)) {
            shadowImage.setVisibility(GONE);
            picImage.setVisibility(GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) speechLayout.getLayoutParams();
            params.height = UIUtils.dip2px(225);
            speechLayout.setLayoutParams(params);
        } else {
            ImageFetcher.getImageFetcher().loadImage(dragInfo.imageUrl, picImage, R.mipmap.icon_default_img);
        }
        // Each option's answer value becomes its draggable's tag; captureListener casts the tag to
        // int and treats 1 as the correct option.
        answerLayoutA.setTag(info.options.get(0).answer);
        answerLayoutB.setTag(info.options.get(1).answer);

        // answered is reset on every bind, but draggable and dragged carry over from info. A wrong
        // drop clears draggable; when it is false the intro queue is skipped, answering is enabled
        // at once, and dragged is reset so the next drop is scored.
        info.answered = false;
        if (info.draggable) {
            playQueue.add("play_a");
            playQueue.add("play_b");
            playQueue.add("play_question");
        } else {
            setAnswerStatus(true);
            info.dragged = false;
        }
        // The guide shows only while the preference is false, and the preference is set right
        // after the guide opens; the queue then starts when the guide closes, not here.
        if (!AppPreferences.getBoolean("show_guide_play_drag_view", false)) {
            showGuide();
            AppPreferences.setBoolean("show_guide_play_drag_view", true);
        } else {
            // For the first question of its kind the queue waits. The first playback end clears isFirst and starts the
            // queue.
            if (!info.isFirst) {
                playNextStep();
            }
        }

        return this;
    }

    /**
     * Opens the guide as a sub-fragment of the host NavigateActivity; any exception from the cast
     * or the add is printed and swallowed.
     */
    private void showGuide() {
        guideShowing = true;
        GuideQuestionFragment fragment = (GuideQuestionFragment) BaseUIFragment.newFragment(getContext(), GuideQuestionFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("play_guide_type", 1);
        fragment.setArguments(bundle);
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                // Checking the flag makes the resume run only on the first close of the panel.
                if (guideShowing) {
                    guideShowing = false;
                    if (!info.isFirst) {
                        playNextStep();
                    }
                }
            }
        });
        try {
            ((NavigateActivity)getContext()).addSubFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scores a drop on the question target; the overload for AnswerDraggableLayout does nothing.
     */
    private AnswerDroppableLayout.CaptureListener captureListener = new AnswerDroppableLayout.CaptureListener() {
        @Override
        public void onCapture(AnswerDraggableLayout dragLayout, AnswerDroppableLayout dropLayout) {

        }

        @Override
        public void onCapture(AnswerDraggableLayoutB dragLayout, AnswerDroppableLayout dropLayout) {
            // Every drop locks both options, marks the target, and disables answering; only the
            // first drop, while neither dragged nor answered is set, is scored.
            dragLayout.setSelected(true);
            dragLayout.getGost().setVisibility(GONE);
            questionDropLayout.setSelected(true);
            playStatusIcon.setSelected(true);
            answerLayoutA.setEnabled(false);
            answerLayoutB.setEnabled(false);
            setAnswerStatus(false);
            if (!info.dragged && !info.answered) {
                // Correct drop: isRight is 1 on a first try and -1 if an earlier wrong drop
                // cleared draggable, and ability gains 3. lastAnswer is shown and then
                // incremented; for example, 2 shows an award of 2, and onAnswer gets 3 after 1000
                // ms.
                if ((int) dragLayout.getTag() == 1) {
                    info.answered = true;
                    if (info.draggable) {
                        info.isRight = 1;
                    } else {
                        info.isRight = -1;
                    }
                    showAward(info.lastAnswer++);
                    info.ability = info.ability + 3;
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            answerListener.onAnswer(new AnswerData(info.lastAnswer));
                        }
                    }, 1000);
                } else {
                    // Wrong drop: sets dragged, zeroes lastAnswer, sets ability to 1 and clears
                    // draggable. When the error audio ends, the status listener finds the queue
                    // empty and hands info onward.
                    info.dragged = true;
                    info.lastAnswer = 0;
                    info.isRight = -1;
                    info.ability = 1;
                    info.draggable = false;
                    if (!hintPlayed) {
                        hintPlayed = true;
                        playAudio(info.errorFeedbackAudio);
                    }
                }
            }
        }
    };


    /**
     * While one option is dragged, the other ignores touches, so only one drag runs at a time;
     * onDragEnd turns touch back on for both.
     */
    private AnswerDraggableLayoutB.DragListener dragListener = new AnswerDraggableLayoutB.DragListener() {
        @Override
        public void onDragStart(AnswerDraggableLayoutB dragLayout) {
            if (dragLayout == answerLayoutA) {
                answerLayoutA.setEnableTouchEvent(true);
                answerLayoutB.setEnableTouchEvent(false);
            } else {
                answerLayoutA.setEnableTouchEvent(false);
                answerLayoutB.setEnableTouchEvent(true);
            }
        }

        @Override
        public void onDragEnd(AnswerDraggableLayoutB dragLayout) {
            answerLayoutA.setEnableTouchEvent(true);
            answerLayoutB.setEnableTouchEvent(true);
        }
    };

    /**
     * Moves the step sequence along: each playback end returns the option and question views to
     * idle and starts the next queued step.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song msong, int masterStatus) {
            switch (masterStatus) {
                // Status -1 falls through to 7, so both take the same path; every other status is
                // ignored.
                case -1:
                    // 播放完毕
                case 7:
                    resetOptionViews();
                    if (!info.isFirst) {
                        // playNextStep returns false only when the queue is empty. If a wrong drop
                        // has set dragged, answering is then locked and the result is posted to
                        // the UI thread.
                        if (!playNextStep()) {
                            if (info.dragged) {
                                setAnswerStatus(false);
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // In practice mode, onAnswer receives a count of 0. Without it,
                                        // the whole DragInfo goes to onDragAnswer.
                                        if (info.fromPractive) {
                                            info.lastAnswer = 0;
                                            answerListener.onAnswer(new AnswerData(info.lastAnswer));
                                        } else {
                                            answerListener.onDragAnswer(info);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // First question of its kind: this playback end only clears isFirst and
                        // starts the queue, so no report is made on it.
                        info.isFirst = false;
                        playNextStep();
                    }
                    break;
            }
        }
    };

    /**
     * A tap replays that one audio: clearing the queue means that when the playback ends,
     * playNextStep finds it empty and enables answering. Taps do nothing after a scored drop.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_question:
                    if (!info.answered && !info.dragged) {
                        playQueue.clear();
                        showQuestionPlay();
                    }
                    break;
                case R.id.ad_answer_a:
                    if (!info.answered && !info.dragged) {
                        playQueue.clear();
                        playOptionA();
                    }
                    break;
                case R.id.ad_answer_b:
                    if (!info.answered && !info.dragged) {
                        playQueue.clear();
                        playOptionB();
                    }
                    break;
            }
        }
    };

    /**
     * Plays the question audio and swaps the question text for the playing indicator;
     * showQuestionView swaps them back.
     */
    private void showQuestionPlay() {
        playAudio(info.audioUrl);
        questionText.setVisibility(GONE);
        normalShadow.setVisibility(GONE);
        playContainer.setVisibility(VISIBLE);
        playShadow.setVisibility(VISIBLE);
    }

    private void showQuestionView() {
        questionText.setVisibility(VISIBLE);
        normalShadow.setVisibility(VISIBLE);
        playContainer.setVisibility(GONE);
        playShadow.setVisibility(GONE);
    }

    /**
     * Calls resetOptionViews before showing A's playing layout, so only one playing indicator is
     * visible at a time.
     */
    private void playOptionA() {
        playAudio(info.options.get(0).audioUrl);
        resetOptionViews();
        showLayoutA.setVisibility(GONE);
        playLayoutA.setVisibility(VISIBLE);
    }

    private void playOptionB() {
        playAudio(info.options.get(1).audioUrl);
        resetOptionViews();
        showLayoutB.setVisibility(GONE);
        playLayoutB.setVisibility(VISIBLE);
    }

    private void resetOptionViews() {
        // Returns the question and both options to their idle look; called after every playback
        // end and before an option plays.
        showQuestionView();
        showLayoutA.setVisibility(VISIBLE);
        playLayoutA.setVisibility(GONE);
        showLayoutB.setVisibility(VISIBLE);
        playLayoutB.setVisibility(GONE);
    }

    /**
     * Returns true when a step was started or the guide is open, and false when the queue is
     * empty, in which case it also enables answering. remove by value drops the first matching
     * key, which is the head because each key is queued once.
     */
    private boolean playNextStep() {
        if (guideShowing) {
            return true;
        }
        if (playQueue.size() == 0) {
            setAnswerStatus(true);
            return false;
        }
        if (playQueue.get(0).equals("play_question")) {
            showQuestionPlay();
            playQueue.remove("play_question");
        } else if (playQueue.get(0).equals("play_a")) {
            playOptionA();
            playQueue.remove("play_a");
        } else {
            playOptionB();
            playQueue.remove("play_b");
        }
        return true;

    }

    /**
     * Does nothing for an empty URL; a downloaded file is played from its local download path.
     * Exceptions from the player are printed and swallowed.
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
     * Stops playback and detaches the status listener, after which no playback end reaches this
     * view.
     */
    @Override
    public void start() {
        if (playerBus != null) {
            stopPlayback();
            playerBus.getPlayerBusServiceObserver().removePlayStatusChangeListener(playStatusListener);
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
     * Switches touch on both draggables and the enabled state of the question text together.
     */
    private void setAnswerStatus(boolean status) {
        answerLayoutA.setEnableTouchEvent(status);
        answerLayoutB.setEnableTouchEvent(status);
        questionText.setEnabled(status);
    }


    /**
     * The third argument is true outside practice mode.
     */
    private void showAward(int count) {
        awardPop.setVisibility(VISIBLE);
        awardPop.showAward(count, info.questionCount, !info.fromPractive);
    }


}
