/*
 * A recording card for one dubbing line, showing the sentence, its one-based index, record and
 * play controls and a progress bar. It drives recording and evaluation through the EnBaseVoiceView
 * base class. bindData must run before recording, since onReset and the progress timer read the
 * bound OralEvalInfo. A record tap must pass the host callback's audio check and the base checks;
 * then onReset starts the timed progress bar and the evaluation, using the reference text as the
 * sample. Results replace the audio path and are forwarded with the question index, and
 * onRecordFinished returns the card to idle and, on success, asks the host to play the recording.
 */
package com.cyvorio.en.modules.dubbing.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chivox.cube.pattern.RefText;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.oral.OralEvalInfo;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.widgets.EnBaseVoiceView;
import com.cyvorio.rc.commons.services.engrole.AudioPlayRecordStatusListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DubbingRecordView extends EnBaseVoiceView implements View.OnClickListener {
    private ImageView recordButton, playRecordButton;
    private LottieAnimationView recordAnim, loadingAnim, playRecordAnim;
    private ProgressBar recordProgress;
    private OralEvalInfo evalInfo;
    /**
     * refText is the sentence evaluated and must be non-empty to record. audioPath starts as the
     * bound transcript and later becomes the result's audioUrl; a non-empty value is what lets the
     * play button show. questionId is handed to the vox service as its audio path.
     */
    private String refText, audioPath, questionId;
    private TextView englishContent, indexView;
    private View cardContent, dividerView;
    private AudioPlayCallback statusListener;
    /**
     * When false, a second record tap stops recording manually; when true, only the progress timer
     * ends it.
     */
    private boolean autoStop;
    private Timer progressTimer;
    /**
     * The zero-based row position, which tags every callback to the host.
     */
    private int questionIndex;
    private DubbingVoiceCallBack voiceCallBack;
    protected Context context;

    public DubbingRecordView(Context context) {
        super(context);
        this.context = context;
    }

    public DubbingRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initViews() {
        englishContent = (TextView) findViewById(R.id.tv_question_english_content);
        recordButton = (ImageView) findViewById(R.id.btn_record);
        recordAnim = (LottieAnimationView) findViewById(R.id.anim_btn_record);
        loadingAnim = (LottieAnimationView) findViewById(R.id.anim_loading);
        playRecordButton = (ImageView) findViewById(R.id.btn_play_record);
        playRecordAnim = (LottieAnimationView) findViewById(R.id.anim_play_record);
        recordProgress = (ProgressBar) findViewById(R.id.record_progress);
        indexView = (TextView) findViewById(R.id.tv_index);
        cardContent = findViewById(R.id.ll_card_content);
        dividerView = findViewById(R.id.line_divider);

        recordAnim.setOnClickListener(this);
        playRecordAnim.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playRecordButton.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void bindData(OralEvalInfo evalInfo) {
        this.evalInfo = evalInfo;
        // The transcript serves as the initial audio path, so a card bound with a non-empty
        // transcript shows its play button straight away.
        audioPath = this.evalInfo.transcript;
        setQuestionId(evalInfo.audioId);
        setRefTxt(evalInfo.sampleWord);
        englishContent.setText(evalInfo.sampleWord);
        updatePlayButton(true);
        //将动画设置成初始图片
        recordAnim.setScale(0.5f);
        playRecordAnim.setScale(0.5f);
        loadingAnim.setScale(0.5f);
        recordAnim.useHardwareAcceleration();
        playRecordAnim.useHardwareAcceleration();
        loadingAnim.useHardwareAcceleration();

        // Rebinding a recycled card goes through initVoxService, which returns the controls to
        // idle.
        initVoxService();
    }

    public void setRefTxt(String refTxt) {
        refText = refTxt;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    public void showRecordButton(boolean showButton) {
        if (showButton) {
            recordButton.setVisibility(VISIBLE);
            recordAnim.setVisibility(INVISIBLE);
        } else {
            recordButton.setVisibility(INVISIBLE);
            recordAnim.setVisibility(VISIBLE);
        }
    }

    public void setQuestionIndex(boolean enabled, int index, int total) {
        questionIndex = index;
        if (enabled) {
            // The index is zero-based and shown one-based: index 2 of 5 shows "3/5", with the
            // current number colored white in enabled rows.
            Spanned spanned = Html.fromHtml("<font color='#ffffff'>" + (index + 1) + "</font>/" + total);
            indexView.setText(spanned);
        } else {
            indexView.setText((index + 1) + "/" + total);
        }
    }

    /**
     * Enabled cards get the light styling and working record and play buttons. Disabled cards are
     * styled dark, with both buttons disabled.
     */
    public void setBackground(boolean enabled) {
        if (enabled) {
            cardContent.setBackgroundResource(R.drawable.bg_dubbing_white_card);
            recordButton.setEnabled(true);
            playRecordButton.setEnabled(true);
            indexView.setBackgroundResource(R.mipmap.bg_dubbing_label_light);
            englishContent.setTextColor(Color.parseColor("#a65500"));
            dividerView.setBackgroundColor(Color.parseColor("#fff0d5"));
        } else {
            cardContent.setBackgroundResource(R.drawable.bg_dubbing_yellow_card);
            recordButton.setEnabled(false);
            playRecordButton.setEnabled(false);
            indexView.setBackgroundResource(R.mipmap.bg_dubbing_label_dark);
            englishContent.setTextColor(Color.parseColor("#793402"));
            dividerView.setBackgroundColor(Color.parseColor("#fbe9b0"));
        }
    }

    public void updatePlayButton(boolean visibility) {
        // The play button shows with a full progress bar only when there is an audio path and
        // visibility is requested. Otherwise the bar is cleared and the button is hidden but keeps
        // its layout space.
        if (!TextUtils.isEmpty(audioPath) && visibility) {
            playRecordButton.setVisibility(VISIBLE);
            playRecordAnim.setVisibility(GONE);
            recordProgress.setProgress(100);
        } else {
            recordProgress.setProgress(0);
            playRecordButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_record == v.getId() || R.id.anim_btn_record == v.getId()) {
            // isEnabled is set before retryRecord. So a second tap that arrives before the state
            // turns RECORDING falls into the stop branch instead of starting another recording.
            if (state != VoxState.RECORDING && !isEnabled) {//未在录音，开始录音
                if (checkRecordCondition(context)) {
                    if (TextUtils.isEmpty(refText)) {
                        ToastUtil.showShortToast(context, "没有测评单词或句子");
                    } else {
                        isEnabled = true;
                        retryRecord();
                    }
                }
            } else { //语音录制中
                // With autoStop on, taps during recording are ignored and the timer decides when
                // to stop.
                if (!autoStop) {
                    stopRecording();
                    stopProgressTimer();
                }
            }
        } else if (R.id.btn_play_record == v.getId()) {
            playRecording();
        } else if (R.id.anim_play_record == v.getId()) {
        }
    }

    /**
     * Playback is the host's job; the view only reports which question's play button was tapped.
     */
    private void playRecording() {
        if (null != voiceCallBack)
            voiceCallBack.onPlayClick(questionIndex);
    }

    @Override
    protected boolean checkRecordCondition(Context context) {
        // Recording is refused when there is no host callback or the host reports its audio
        // unavailable, before the base checks run.
        if (null == voiceCallBack || !voiceCallBack.isAudioAvailable()) {
            ToastUtil.showShortToast(getContext(), "配音文件不在了哟，请退出后再作答吧～");
            return false;
        }
        return super.checkRecordCondition(context);
    }

    /**
     * 初始化录音动画
     */
    protected void initVoxService() {
        // Restores the idle look: the static record button is shown and enabled, and the loading
        // and playback animations are hidden. The play button is re-enabled only if it is on
        // screen, and clearing isEnabled lets the next record tap start.
        loadingAnim.setVisibility(GONE);
        recordButton.setEnabled(true);
        showRecordButton(true);
        if (playRecordButton.isShown())
            playRecordButton.setEnabled(true);
        playRecordAnim.setVisibility(GONE);
        isEnabled = false;
        mPlayVoiceState = 0;
    }

    /**
     * 停止答题
     */
    protected void stopRecording() {
        stopProgressTimer();
        loadingAnim.setVisibility(GONE);
        // The record button stays disabled after a stop until initVoxService re-enables it, which
        // blocks new recordings while evaluation finishes.
        recordButton.setEnabled(false);
        stopEvaluation();
    }

    @Override
    public synchronized void onReset() {
        notifyRecordEnd();
        if (evalInfo.evalType > 0)
            mVoxService.setRefTime(evalInfo.evalType);
        isBusy = false;
        voiceCallBack.onRecordStop();
        showRecordButton(false);
        startProgressTimer();
        //播放暂停
        if (playRecordButton.isShown())
            playRecordButton.setEnabled(false);
        //开始测评
        evaluate(null, refText);
    }

    protected void evaluate(RefText refText, String evalType) {
        // questionId is set as the service's audio path before recording starts, and the text
        // passed as evalType goes to startRecordWithSample as the sample.
        mVoxService.setAudioPath(questionId);
        try {
            mVoxService.startRecordWithSample(context, mVoxType, evalType, mRecordListener);
        } catch (Exception e) {
            e.printStackTrace();
            stopProgressTimer();
            initVoxService();
            ToastUtil.showShortToast(context, "录音失败，请重试");
        }
    }

    @Override
    protected void onPlayPaused() {
        // The view change is posted to the UI thread; it shows the playback animation in place of
        // the play button.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                setPlayingState(true);
            }
        });
    }

    @Override
    protected void onPlayStarted() {
        // Hides the playback animation, restores the play button when an audio path exists, and
        // reports status 2.
        setPlayingState(false);
        notifyPlayFinished();
    }

    /**
     * 设置播放状态
     *
     * @param visibility 播放动画是否可见
     */
    public void setPlayingState(boolean visibility) {
        if (visibility) {
            playRecordButton.setVisibility(INVISIBLE);
            playRecordAnim.setVisibility(VISIBLE);
        } else {
            // Without an audio path the button is not restored, so a card with nothing recorded
            // stays without a play button.
            if (!TextUtils.isEmpty(audioPath)) {
                playRecordButton.setVisibility(VISIBLE);
            }
            playRecordAnim.setVisibility(GONE);
        }
    }

    /**
     * 停止答题
     */
    public void stopEvaluation() {
        if (mVoxService != null) {
            mVoxService.stopRecord();
        }
    }

    /**
     * 重置状态
     */
    public void resetToReady() {
        // isExit stays true until the window becomes visible again. The service is stopped and the
        // state forced to READY only when it is not already READY.
        isExit = true;
        if (state != VoxState.READY && mVoxService != null) {
            isBusy = true;
            mVoxService.stopRecord();
            setState(VoxState.READY);
        }
    }

    private void notifyPlayFinished() {
        if (statusListener != null)
            statusListener.onStatusChanged(2);
    }

    private void notifyRecordEnd() {
        if (statusListener != null)
            statusListener.onStatusChanged(3);
    }

    @Override
    protected void onRecordFinished(boolean hasProblem) {
        if (statusListener != null)
            statusListener.onStatusChanged(4);

        initVoxService();
        if (!hasProblem)
            playRecording();//播放本次录音
        else
            UMengUtils.onEvent("fail_record_show");
    }

    @Override
    public void onResult(VoxResult result) {
        super.onResult(result);
        // Later play-button visibility checks use this audioUrl, so the card can play the new
        // recording.
        audioPath = result.audioUrl;
        if (statusListener != null)
            statusListener.onEvalResult(result);
        if (voiceCallBack != null)
            voiceCallBack.onResult(questionIndex, result);
    }

    @Override
    protected void onExitRecord() {
        // Exiting the recording resets the controls, then forces the service back to READY.
        super.onExitRecord();
        initVoxService();
        resetToReady();
    }

    public void setStatusListener(AudioPlayCallback statusListener) {
        this.statusListener = statusListener;
    }

    private void startProgressTimer() {
        // The timer ticks every 20 ms from now and each tick adds 20 to progress, so duration is
        // counted as milliseconds. With duration 3000, the bar reaches 100 at the 150th tick, and
        // the 151st tick sees progress 3000 and calls stopRecording, which cancels this timer.
        // With duration 0 or below, the first tick stops at once and the bar is never advanced;
        // the duration check also avoids dividing by zero.
        final long duration = evalInfo.evalType;

        // Cancels any earlier timer, so two timers never drive the same bar.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            int progress = 0;

            @Override
            public void run() {
                // Each tick posts its work to the UI thread, so progress is read and changed only
                // there.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress >= duration)
                            stopRecording();
                        progress += 20;
                        if (duration > 0)
                            recordProgress.setProgress((int) (progress * 100 / duration));
                    }
                });
            }
        }, 0, 20);
    }

    private void stopProgressTimer() {
        // The bar is cleared even when no timer is running.
        recordProgress.setProgress(0);
        if (null != progressTimer) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) isExit = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the timer on detach keeps it from posting updates to a view that has left its
        // window.
        stopProgressTimer();
    }

    public void setDubbingVoiceCallBack(DubbingVoiceCallBack voiceCallBack) {
        this.voiceCallBack = voiceCallBack;
    }

    /**
     * Adds evaluation results to the status listener that receives the numeric status codes.
     */
    public interface AudioPlayCallback extends AudioPlayRecordStatusListener {
        void onEvalResult(VoxResult result);
    }

    /**
     * isAudioAvailable gates recording, and onPlayClick and onResult receive the card's question
     * index. onRecordStop is called from onReset, as each recording starts.
     */
    public interface DubbingVoiceCallBack {
        void onRecordStop();

        void onPlayClick(int questionIndex);

        void onResult(int questionIndex, VoxResult voxResult);

        boolean isAudioAvailable();
    }
}
