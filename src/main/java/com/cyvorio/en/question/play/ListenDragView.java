/*
 * Shows a two-option listening question whose answer is dragged onto a drop area. createView
 * stores the DragInfo, loads the picture or enlarges the speech area, and fills a queue of audio
 * steps. Each time the shared player reports status -1 or 7, the next step plays, and dragging is
 * allowed once the queue is empty. A captured drop is judged by the option's tag: a correct drop
 * shows an award and reports through onAnswer after a second. A wrong drop locks the options and
 * plays feedback audio, and when playback ends on an empty queue the result is handed to
 * onDragAnswer.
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
import com.hyena.framework.datacache.BaseObject;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenDragView extends DragPanel implements IQuestionView<ListenDragView.DragInfo> {
    private TextView questionText;
    private View normalShadow, playContainer, playShadow;
    private AnswerDroppableLayout questionDropLayout;
    private View playStatusView;
    private AnswerDraggableLayout answerALayout, answerBLayout;
    private ImageView picView, shadowView;
    private View speechLayout;
    private AwardPopView awardPopView;
    private View showARow;
    private View playARow;
    private View showBRow;
    private View playBRow;
    private LottieAnimationView playALottie;
    private LottieAnimationView playBLottie;
    private LottieAnimationView questionLottie;

    private IAnswerListener answerListener;
    private DragInfo dragInfo;
    /**
     * Holds the pending steps as the tokens "play_question", "play_a" and "play_b".
     * advancePlayQueue consumes them from the head, and a tap on the question or an option clears
     * them.
     */
    private List<String> playQueue;
    private PlayerBusService playerBus;
    /**
     * True while the first-time guide fragment is on screen; advancePlayQueue plays nothing while
     * it is set.
     */
    private boolean guideShowing = false;
    //回答错误时的反馈音频只播放一次
    private boolean errorFeedbackPlayed = false;

    public ListenDragView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_play_listen_drag_view, this);
        // The listener registered here stays attached to the shared player until start() removes
        // it, so every playback end meanwhile drives the queue.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        questionText = (TextView) findViewById(R.id.tv_question);
        normalShadow = findViewById(R.id.v_normal_shadow);
        playContainer = findViewById(R.id.fl_play);
        playShadow = findViewById(R.id.v_play_shadow);
        questionDropLayout = (AnswerDroppableLayout) findViewById(R.id.ad_question);
        playStatusView = findViewById(R.id.iv_play_status);
        answerALayout = (AnswerDraggableLayout) findViewById(R.id.ad_answer_a);
        answerBLayout = (AnswerDraggableLayout) findViewById(R.id.ad_answer_b);
        picView = (ImageView) findViewById(R.id.iv_pic);
        shadowView = (ImageView) findViewById(R.id.iv_shadow);
        speechLayout = findViewById(R.id.ll_speech);
        awardPopView = (AwardPopView) findViewById(R.id.aw_pop);
        showARow = findViewById(R.id.rl_show_a);
        showBRow = findViewById(R.id.rl_show_b);
        playARow = findViewById(R.id.rl_play_a);
        playBRow = findViewById(R.id.rl_play_b);
        playALottie = (LottieAnimationView) findViewById(R.id.la_play_a);
        playBLottie = (LottieAnimationView) findViewById(R.id.la_play_b);
        questionLottie = (LottieAnimationView) findViewById(R.id.la_anim_question);

        // All three animations are drawn at half scale.
        playALottie.setScale(0.5f);
        playALottie.useHardwareAcceleration();
        playBLottie.setScale(0.5f);
        playBLottie.useHardwareAcceleration();
        questionLottie.setScale(0.5f);
        questionLottie.useHardwareAcceleration();

        questionText.setOnClickListener(clickListener);
        answerALayout.setOnClickListener(clickListener);
        answerBLayout.setOnClickListener(clickListener);

        // Dragging and question taps stay blocked until the queue has played out or sequencing is
        // off.
        setAnswerStatus(false);
        answerALayout.setSelect("A");
        answerBLayout.setSelect("B");

        questionDropLayout.setCaptureListener(captureListener);
        playQueue = new ArrayList<>();
    }

    @Override
    public View createView(DragInfo dragInfo, IAnswerListener listener) {
        this.dragInfo = dragInfo;
        this.answerListener = listener;

        // Without an image, the picture and its shadow are hidden and the speech area is fixed at
        // 225dp tall to fill the space.
        if (TextUtils.isEmpty(dragInfo.imageUrl)) {
            shadowView.setVisibility(GONE);
            picView.setVisibility(GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) speechLayout
                    .getLayoutParams();
            layoutParams.height = UIUtils.dip2px(225.0f);
            speechLayout.setLayoutParams(layoutParams);
        } else {
            ImageFetcher.getImageFetcher().loadImage(dragInfo.imageUrl, picView,
                    R.mipmap.icon_default_img);
        }

        // The tags carry each option's answerIndex, which the capture listener later compares with
        // 1. This needs at least two parsed options.
        answerALayout.setTag(dragInfo.options.get(0).answerIndex);
        answerBLayout.setTag(dragInfo.options.get(1).answerIndex);

        dragInfo.answered = false;
        // In sequence mode, type "0" plays the question before A and B; any other type plays A and
        // B first, then the question.
        if (dragInfo.sequenceEnabled) {
            if (TextUtils.equals(dragInfo.questionType, "0")) {
                //题干听音
                playQueue.add("play_question");
                playQueue.add("play_a");
                playQueue.add("play_b");
            } else {
                playQueue.add("play_a");
                playQueue.add("play_b");
                playQueue.add("play_question");
            }
        } else {
            // With sequencing off, no audio is queued, so answering is enabled at once and any
            // earlier failure is cleared.
            setAnswerStatus(true);
            dragInfo.answerFailed = false;
        }

        // The guide is shown only once per install, through a stored preference. Its closing
        // starts the queue, so the queue is not started here in that case.
        if (!AppPreferences.getBoolean("show_guide_play_drag_view", false)) {
            showGuide();
            AppPreferences.setBoolean("show_guide_play_drag_view", true);
        } else {
            // When isFirst is set, the queue waits for the status listener, which starts it after
            // the current playback ends.
            if (!dragInfo.isFirst) {
                advancePlayQueue();
            }
        }
        return this;
    }

    private void showGuide() {
        guideShowing = true;
        GuideQuestionFragment fragment = (GuideQuestionFragment) BaseUIFragment.
                newFragment(getContext(), GuideQuestionFragment.class);
        Bundle args = new Bundle();
        args.putInt("play_guide_type", 1);
        fragment.setArguments(args);
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                // Closing the guide starts the queue only once, and only when isFirst is not
                // pending.
                if (guideShowing) {
                    guideShowing = false;
                    if (!dragInfo.isFirst) {
                        advancePlayQueue();
                    }
                }
            }
        });
        // If the context is not a NavigateActivity, the cast fails and the exception is only
        // printed, so guideShowing stays true and the queue never advances.
        try {
            ((NavigateActivity) getContext()).addSubFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //题干试听逻辑
    private void showQuestionPlay() {
        // The question text and its shadow are swapped for the play indicator while the question
        // audio plays.
        playAudio(dragInfo.questionAudioUrl);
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
     * Option audio is taken by fixed position: index 0 for A, index 1 for B.
     */
    private void playOptionA() {
        playAudio(dragInfo.options.get(0).audioUrl);
        resetOptionRows();
        showARow.setVisibility(GONE);
        playARow.setVisibility(VISIBLE);
    }

    private void playOptionB() {
        playAudio(dragInfo.options.get(1).audioUrl);
        resetOptionRows();
        showBRow.setVisibility(GONE);
        playBRow.setVisibility(VISIBLE);
    }

    /**
     * Restores the question text and both option rows to their resting state, undoing any play
     * indicator.
     */
    private void resetOptionRows() {
        showQuestionView();
        showARow.setVisibility(VISIBLE);
        playARow.setVisibility(GONE);
        showBRow.setVisibility(VISIBLE);
        playBRow.setVisibility(GONE);
    }

    /**
     * Returns false only when the queue is empty and the guide is closed, after enabling
     * answering. It returns true while the guide is showing, even though nothing plays then.
     */
    private boolean advancePlayQueue() {
        boolean playNext = true;
        if (guideShowing) {
            //正在指导中，不进行下一步播放
        } else {
            if (playQueue.size() == 0) {
                playNext = false;
                setAnswerStatus(true);
            } else {
                // Each token occurs at most once in the queue, so removing by value drops the head
                // that was just played.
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
            }
        }
        return playNext;
    }

    //起监听播完顺序的作用
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // Only statuses -1 and 7 move the sequence on; every other status is ignored.
            switch (status) {
                case -1:
                case 7:
                    resetOptionRows();
                    // A pending isFirst flag is consumed here. The queue then starts
                    // only after the audio that was already playing has finished.
                    if (dragInfo.isFirst) {
                        dragInfo.isFirst = false;
                        advancePlayQueue();
                    } else {
                        // A false result means the queue was already empty. After a wrong answer
                        // this disables answering again and posts onDragAnswer. Example: a wrong
                        // drop plays the feedback, its end finds no queue, and the failed DragInfo
                        // is reported.
                        if (!advancePlayQueue() && dragInfo.answerFailed) {
                            setAnswerStatus(false);
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    answerListener.onDragAnswer(dragInfo);
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //拖拽了,做的单选判断
    private AnswerDroppableLayout.CaptureListener captureListener =
            new AnswerDroppableLayout.CaptureListener() {
                @Override
                public void onCapture(AnswerDraggableLayout view, AnswerDroppableLayout layout) {
                    // The captured option is marked selected and its ghost hidden. The drop area
                    // and play icon show the selected state, and both options are disabled, so one
                    // drop decides the question.
                    view.setSelected(true);
                    view.getGost().setVisibility(View.GONE);
                    questionDropLayout.setSelected(true);
                    playStatusView.setSelected(true);

                    answerALayout.setEnabled(false);
                    answerBLayout.setEnabled(false);

                    // The tag is the boxed answerIndex set in createView; answer value 1 marks the
                    // correct option.
                    if ((Integer) view.getTag() == 1) {
                        //正确回答
                        dragInfo.answered = true;
                        // The pre-increment value goes to showAward, so the first correct drop
                        // shows nothing. Example: lastAnswer 0 shows nothing and becomes 1; the
                        // next correct drop shows award 1 and becomes 2.
                        showAward(dragInfo.lastAnswer++);
                        // isRight is 1 only if this DragInfo has not had a wrong answer, since a
                        // wrong drop clears sequenceEnabled.
                        if (dragInfo.sequenceEnabled) {
                            dragInfo.isRight = 1;
                        } else {
                            dragInfo.isRight = -1;
                        }
                        // A correct drop adds 3 to ability, while a wrong drop sets it to 1.
                        dragInfo.ability += 3;

                        // The result is reported after one second, which leaves time for the award
                        // pop-up. It carries the already incremented lastAnswer.
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                answerListener.onAnswer(new AnswerData(dragInfo.lastAnswer));
                            }
                        }, 1000L);
                    } else {
                        //错误，播放错误反馈
                        dragInfo.answerFailed = true;
                        dragInfo.lastAnswer = 0;
                        dragInfo.isRight = -1;
                        dragInfo.ability = 1;
                        // Clearing sequenceEnabled means a later createView with this DragInfo
                        // skips the queue and enables dragging at once.
                        dragInfo.sequenceEnabled = false;
                        setAnswerStatus(false);
                        // errorFeedbackPlayed belongs to this view, so further wrong drops in the
                        // same view stay silent.
                        if (!errorFeedbackPlayed) {
                            errorFeedbackPlayed = true;
                            playAudio(dragInfo.errorFeedbackAudioUrl);
                        }
                    }
                }

                @Override
                public void onCapture(AnswerDraggableLayoutB view, AnswerDroppableLayout layout) {
                }
            };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_question:
                    // Taps replay audio only before any answer. Clearing the queue stops the
                    // automatic sequence, so when the tapped audio ends, the empty queue enables
                    // answering.
                    if (!dragInfo.answered && !dragInfo.answerFailed) {
                        //清理播放队列
                        playQueue.clear();
                        showQuestionPlay();
                    }
                    break;
                case R.id.ad_answer_a:
                    if (!dragInfo.answered && !dragInfo.answerFailed) {
                        //清理播放队列
                        playQueue.clear();
                        playOptionA();
                    }
                    break;
                case R.id.ad_answer_b:
                    if (!dragInfo.answered && !dragInfo.answerFailed) {
                        //清理播放队列
                        playQueue.clear();
                        playOptionB();
                    }
                    break;
            }

        }
    };

    /**
     * Empty URLs are skipped, so no status change follows and the queue does not advance.
     */
    public void playAudio(String audioUrl) {
        if (!TextUtils.isEmpty(audioUrl)) {
            boolean isOnline = true;
            String path = "";
            // A downloaded file is played from its local path. Otherwise the song is marked online
            // with an empty path.
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(audioUrl)) {
                isOnline = false;
                path = FileUtils.getLocalAudioPath(audioUrl);
            }
            Song song = new Song(isOnline, audioUrl, path);

            // Player failures are only printed, so a failed start leaves the queue waiting for a
            // status change.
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
        // Stops playback and detaches the status listener, so later player events no longer
        // advance the queue or report answers.
        if (playerBus != null) {
            stopAudio();
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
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

    //答题区是否可拖动
    private void setAnswerStatus(boolean enable) {
        // Switches dragging on both options and taps on the question text together.
        answerALayout.setEnableTouchEvent(enable);
        answerBLayout.setEnableTouchEvent(enable);
        questionText.setEnabled(enable);
    }

    private void showAward(int awardCount) {
        // Only counts of 1 or more show the pop-up; it receives the question count, and its last
        // flag is the inverse of fromPractive.
        if (awardCount >= 1) {
            awardPopView.setVisibility(VISIBLE);
            awardPopView.showAward(awardCount, dragInfo.questionCount, !dragInfo.fromPractive);
        }
    }

    /**
     * Parses the question JSON: the audio, image, feedback audio and type strings, plus an
     * "options" array with one entry per option.
     */
    public static class DragInfo extends com.cyvorio.en.question.play.DragInfo {
        public boolean sequenceEnabled = true;
        //回答错误
        public boolean answerFailed = false;
        public String questionAudioUrl;
        public String imageUrl;
        public String errorFeedbackAudioUrl;
        public String questionType;
        public List<ListenDragView.DialogSubInfo> options = new ArrayList<>();

        public DragInfo(JSONObject jsonObject) {
            super(jsonObject);
            questionId = jsonObject.optInt("questionId");
            this.questionAudioUrl = jsonObject.optString("audioUrl");
            this.imageUrl = jsonObject.optString("imageUrl");
            this.errorFeedbackAudioUrl = jsonObject.optString("errorFeedbackAudio");
            this.questionType = jsonObject.optString("type");
            // The array order fixes which entry is option A (index 0) and which is option B (index
            // 1).
            JSONArray jsonArray = jsonObject.optJSONArray("options");
            for (int i = 0; i < jsonArray.length(); i++) {
                options.add(new ListenDragView.DialogSubInfo(jsonArray.optJSONObject(i)));
            }
        }
    }

    /**
     * One option: its audio and the "answer" value, which the drop handler treats as correct when
     * it equals 1.
     */
    public static class DialogSubInfo extends BaseObject implements Serializable {
        public String audioUrl;
        public int answerIndex;

        public DialogSubInfo(JSONObject jsonObject) {
            this.audioUrl = jsonObject.optString("audioUrl");
            this.answerIndex = jsonObject.optInt("answer");
        }
    }
}
