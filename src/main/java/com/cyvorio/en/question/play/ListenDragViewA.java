/*
 * Runs a listen-and-drag question with two draggable answers, A and B, and one drop area. When the
 * question is draggable, createView queues three audio steps: question, option A, option B. Each
 * end-of-playback event from the player bus plays the next step, and once the queue is empty the
 * answers are unlocked for dragging. A drop is judged by the dragged answer's tag: 1 is right and
 * leads to an award and a report, while anything else records a wrong, non-draggable attempt and
 * plays error feedback, and the report is sent when that audio ends. A guide fragment shown once
 * per install holds the queue until it closes.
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
 * 听力拖动题
 */
public class ListenDragViewA extends DragPanel implements IQuestionView<DragInfo> {

    private PlayerBusService playerBus;

    private TextView questionText;
    private View normalShadow;
    private View playContainer;
    private View playShadow;
    private AnswerDroppableLayout dropArea;
    private View playStatusView;
    private AnswerDraggableLayout answerA;
    private AnswerDraggableLayout answerB;
    private ImageView picView;
    private ImageView shadowView;
    private View speechLayout;
    private AwardPopView awardPop;
    private View showA;
    private View showB;
    private View playA;
    private View playB;
    private LottieAnimationView playAnimA;
    private LottieAnimationView playAnimB;
    private LottieAnimationView questionAnim;

    /**
     * Written by the listeners (answered, dragged, draggable, ability, isRight, lastAnswer) and
     * read again by createView when the same info is bound.
     */
    private DragInfo dragInfo;
    private IAnswerListener answerListener;
    /**
     * Audio steps consumed from the head by playNextStep; tapping the question or an answer clears
     * it, ending the automatic sequence.
     */
    private List<String> pendingSteps;

    /**
     * While true, playNextStep plays nothing; cleared when the guide panel closes.
     */
    private boolean guideShowing = false;
    /**
     * Keeps error feedback to one playback per view instance.
     */
    private boolean wrongAudioPlayed = false;

    private AnswerDroppableLayout.CaptureListener captureListener = new AnswerDroppableLayout.CaptureListener() {
        @Override
        public void onCapture(AnswerDraggableLayout containerA, AnswerDroppableLayout containerB) {
            // Any drop locks both answers and the question text, so nothing more can be dragged
            // after the first capture.
            containerA.setSelected(true);
            containerA.getGost().setVisibility(GONE);
            dropArea.setSelected(true);
            playStatusView.setSelected(true);
            answerA.setEnabled(false);
            answerB.setEnabled(false);
            setAnswerStatus(false);
            // Only the first drop is scored.
            if (!dragInfo.dragged && !dragInfo.answered) {
                // Tags hold each option's answer value set in createView, and 1 marks the correct
                // one; the cast requires an Integer tag.
                if ((Integer) containerA.getTag() == 1) {
                    dragInfo.answered = true;
                    // draggable is still true only if no wrong drop happened; it is cleared below
                    // after a wrong drop, so a correct drop on info bound again afterwards scores
                    // -1.
                    if (dragInfo.draggable) {
                        dragInfo.isRight = 1;
                    } else {
                        dragInfo.isRight = -1;
                    }
                    // Post-increment: the award shows the current streak, and the reported value
                    // is one higher.
                    showAward(dragInfo.lastAnswer++);
                    // Adds 3 to whatever ability already holds; after an earlier wrong drop set it
                    // to 1, this gives 4.
                    dragInfo.ability += 3;
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            answerListener.onAnswer(new AnswerData(dragInfo.lastAnswer));
                        }
                    }, 1000);
                } else {
                    // A wrong drop is only recorded here; the status listener reports it once the
                    // feedback audio and any queued step have finished.
                    dragInfo.dragged = true;
                    dragInfo.lastAnswer = 0;
                    dragInfo.isRight = -1;
                    dragInfo.ability = 1;
                    dragInfo.draggable = false;
                    // playAudio ignores an empty errorFeedbackAudio, so no playback starts from it
                    // in that case.
                    if (!wrongAudioPlayed) {
                        wrongAudioPlayed = true;
                        playAudio(dragInfo.errorFeedbackAudio);
                    }
                }
            }
        }

        @Override
        public void onCapture(AnswerDraggableLayoutB containerA, AnswerDroppableLayout containerB) {

        }
    };

    private AnswerDraggableLayout.DragListener dragListener = new AnswerDraggableLayout.DragListener() {
        @Override
        public void onDragStart(AnswerDraggableLayout layout) {
            // During a drag only the dragged answer accepts touch, so the other cannot be grabbed
            // at the same time.
            if (layout == answerA) {
                answerA.setEnableTouchEvent(true);
                answerB.setEnableTouchEvent(false);
            } else {
                answerA.setEnableTouchEvent(false);
                answerB.setEnableTouchEvent(true);
            }
        }

        @Override
        public void onDragEnd(AnswerDraggableLayout layout) {
            // Both answers accept touch again once the drag ends.
            answerA.setEnableTouchEvent(true);
            answerB.setEnableTouchEvent(true);
        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int newStatus) {
            // On status -1 or 7 the play indicators return to idle before the queue advances.
            switch (newStatus) {
                case -1:
                case 7:
                    resetAnswerViews();
                    // For a first question createView queued the steps without playing, so this
                    // first event starts the sequence.
                    if (dragInfo.isFirst) {
                        dragInfo.isFirst = false;
                        playNextStep();
                    } else {
                        // Reports only when the queue is empty and a wrong drop was recorded;
                        // playNextStep has just unlocked the answers, so they are locked again
                        // before reporting.
                        if (!playNextStep() && dragInfo.dragged) {
                            setAnswerStatus(false);
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Practice mode reports a plain answer with streak 0;
                                    // otherwise the whole DragInfo goes to onDragAnswer.
                                    if (dragInfo.fromPractive) {
                                        dragInfo.lastAnswer = 0;
                                        answerListener.onAnswer(new AnswerData(dragInfo.lastAnswer));
                                    } else {
                                        answerListener.onDragAnswer(dragInfo);
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_question:
                    // Each tap replays that audio only before any drop is scored, and clears the
                    // queue; when the clip ends, the empty queue unlocks the answers.
                    if (!dragInfo.answered && !dragInfo.dragged) {
                        pendingSteps.clear();
                        showQuestionPlay();
                    }
                    break;
                case R.id.ad_answer_a:
                    if (!dragInfo.answered && !dragInfo.dragged) {
                        pendingSteps.clear();
                        showAnswerA();
                    }
                    break;
                case R.id.ad_answer_b:
                    if (!dragInfo.answered && !dragInfo.dragged) {
                        pendingSteps.clear();
                        showAnswerB();
                    }
                    break;
            }
        }
    };

    public ListenDragViewA(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.layout_play_listen_drag_view, this);
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getPlayStatusObserver().addPlayStatusChangeListener(playStatusListener);

        questionText = (TextView) findViewById(R.id.tv_question);
        normalShadow = findViewById(R.id.v_normal_shadow);
        playContainer = findViewById(R.id.fl_play);
        playShadow = findViewById(R.id.v_play_shadow);
        dropArea = (AnswerDroppableLayout) findViewById(R.id.ad_question);
        playStatusView = findViewById(R.id.iv_play_status);
        answerA = (AnswerDraggableLayout) findViewById(R.id.ad_answer_a);
        answerB = (AnswerDraggableLayout) findViewById(R.id.ad_answer_b);
        picView = (ImageView) findViewById(R.id.iv_pic);
        shadowView = (ImageView) findViewById(R.id.iv_shadow);
        speechLayout = findViewById(R.id.ll_speech);
        awardPop = (AwardPopView) findViewById(R.id.aw_pop);
        showA = findViewById(R.id.rl_show_a);
        showB = findViewById(R.id.rl_show_b);
        playA = findViewById(R.id.rl_play_a);
        playB = findViewById(R.id.rl_play_b);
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
        answerA.setOnClickListener(clickListener);
        answerB.setOnClickListener(clickListener);

        // Answers stay locked until the audio queue has run out.
        setAnswerStatus(false);

        answerA.setSelect("A");
        answerB.setSelect("B");

        answerA.setDragListener(dragListener);
        answerB.setDragListener(dragListener);
        dropArea.setCaptureListener(captureListener);

        // Created here before createView fills it.
        pendingSteps = new ArrayList<String>();
    }

    @Override
    public View createView(DragInfo dragInfo, IAnswerListener answerListener) {
        this.dragInfo = dragInfo;
        this.answerListener = answerListener;
        // With no image, the picture and its shadow are hidden and the speech area is set to 225
        // dp.
        if (TextUtils.isEmpty(dragInfo.imageUrl)) {
            shadowView.setVisibility(GONE);
            picView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) speechLayout.getLayoutParams();
            params.height = UIUtils.dip2px(225f);
            speechLayout.setLayoutParams(params);
        } else {
            ImageFetcher.getInstance().loadImage(dragInfo.imageUrl, picView, R.mipmap.icon_default_img);
        }
        answerA.setTag(this.dragInfo.options.get(0).answer);
        answerB.setTag(this.dragInfo.options.get(1).answer);
        // answered is cleared on every bind, while dragged is cleared only in the non-draggable
        // branch below.
        this.dragInfo.answered = false;
        // Draggable: queue question, A, B in that order. Otherwise no audio is queued, the answers
        // unlock at once, and dragged is cleared so a new drop is scored.
        if (this.dragInfo.draggable) {
            pendingSteps.add("play_question");
            pendingSteps.add("play_a");
            pendingSteps.add("play_b");
        } else {
            setAnswerStatus(true);
            this.dragInfo.dragged = false;
        }
        // The guide appears only while the preference is false, and the flag is set right after;
        // while it shows, the queue waits.
        if (!AppPreferences.getBoolean("show_guide_play_drag_view", false)) {
            showGuide();
            AppPreferences.setBoolean("show_guide_play_drag_view", true);
        } else {
            if (!dragInfo.isFirst) {
                playNextStep();
            }
        }
        return this;
    }

    private void showGuide() {
        guideShowing = true;
        GuideQuestionFragment unitPopWindow = (GuideQuestionFragment) BaseUIFragment.newFragment(getContext(), GuideQuestionFragment.class);
        Bundle bundle = new Bundle();
        // Guide type 1; closing the panel resumes the queue through onPanelClosed.
        bundle.putInt("play_guide_type", 1);
        unitPopWindow.setArguments(bundle);
        unitPopWindow.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelOpened(View view) {

            }

            @Override
            public void onPanelClosed(View view) {
                if (guideShowing) {
                    guideShowing = false;
                    if (!dragInfo.isFirst) {
                        playNextStep();
                    }
                }
            }
        });
        // The context must be a NavigateActivity; any exception here is printed and swallowed.
        try {
            ((NavigateActivity) getContext()).addSubFragment(unitPopWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the question audio and swaps the question text for the play indicator until
     * resetAnswerViews restores it.
     */
    private void showQuestionPlay() {
        playAudio(dragInfo.audioUrl);
        questionText.setVisibility(GONE);
        normalShadow.setVisibility(GONE);
        playContainer.setVisibility(VISIBLE);
        playShadow.setVisibility(VISIBLE);
    }

    private void showQuestionNormal() {
        questionText.setVisibility(VISIBLE);
        normalShadow.setVisibility(VISIBLE);
        playContainer.setVisibility(GONE);
        playShadow.setVisibility(GONE);
    }

    private void showAnswerA() {
        playAudio(dragInfo.options.get(0).audioUrl);
        resetAnswerViews();
        showA.setVisibility(GONE);
        playA.setVisibility(VISIBLE);
    }

    private void showAnswerB() {
        playAudio(dragInfo.options.get(1).audioUrl);
        resetAnswerViews();
        showB.setVisibility(GONE);
        playB.setVisibility(VISIBLE);
    }

    /**
     * Returns the question and both answers to their idle, not-playing look.
     */
    private void resetAnswerViews() {
        showQuestionNormal();
        showA.setVisibility(VISIBLE);
        playA.setVisibility(GONE);
        showB.setVisibility(VISIBLE);
        playB.setVisibility(GONE);
    }

    /**
     * Returns false only when the queue is empty, after unlocking the answers; it returns true
     * when a step started or the guide is showing. Removing by string drops the head, since the
     * head was just matched, and any head other than the first two is treated as option B.
     */
    private boolean playNextStep() {
        boolean nextStep = true;
        if (guideShowing) {
            //如果正在显示指导不播放
        } else {
            if (pendingSteps.size() == 0) {
                nextStep = false;
                setAnswerStatus(true);
            } else {
                if (pendingSteps.get(0).equals("play_question")) {
                    showQuestionPlay();
                    pendingSteps.remove("play_question");
                } else if (pendingSteps.get(0).equals("play_a")) {
                    showAnswerA();
                    pendingSteps.remove("play_a");
                } else {
                    showAnswerB();
                    pendingSteps.remove("play_b");
                }
            }
        }
        return nextStep;
    }

    /**
     * Ignores null or empty URLs; cached files play locally, others as Song(true, url, ""), and
     * exceptions are printed and swallowed.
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

    @Override
    public void start() {
        // Stops playback and detaches the status listener, so later player events no longer drive
        // this view.
        if (playerBus != null) {
            stopAudio();
            playerBus.getPlayStatusObserver().removePlayStatusChangeListener(playStatusListener);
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
     * Switches dragging for both answers and tapping of the question text together.
     */
    private void setAnswerStatus(boolean on) {
        answerA.setEnableTouchEvent(on);
        answerB.setEnableTouchEvent(on);
        questionText.setEnabled(on);
    }

    private void showAward(int consecutiveTimes) {
        awardPop.setVisibility(View.VISIBLE);
        // The last argument is true outside practice mode.
        awardPop.showAward(consecutiveTimes, dragInfo.questionCount, !dragInfo.fromPractive);
    }
}
