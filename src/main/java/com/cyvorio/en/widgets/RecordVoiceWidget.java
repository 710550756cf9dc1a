/*
 * A compound voice widget for speaking practice: it plays a reference clip, records the user's
 * speech for evaluation against refText, and replays that recording. onFinishInflate binds the
 * child views and registers a play-status listener with the player bus. onDetachedFromWindow
 * removes that listener, or leaves it to onPlayPaused through pendingRelease while mPlayVoiceState
 * is 1, 2 or 3. startRecording switches to the recording layout, and onReset starts the evaluation
 * with a three-second progress timer that calls stopRecording. onResult keeps the user's audio URL
 * and shows the replay button, and progress reaches an AudioPlayCallback as numeric status codes
 * plus the result.
 */
package com.cyvorio.en.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chivox.cube.pattern.RefText;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.oral.OralEvalInfo;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.services.engrole.AudioPlayRecordStatusListener;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.CircleProgressBar;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class RecordVoiceWidget extends EnBaseVoiceView implements View.OnClickListener {
    private static final String TAG2 = RecordVoiceWidget.class.getSimpleName();

    private ImageView playOriginButton;
    private LottieAnimationView playOriginAnim;

    private LottieAnimationView loadingAnim;

    private ImageView recordButton;
    private LottieAnimationView recordAnim;

    private ImageView playRecordButton;
    private LottieAnimationView playRecordAnim;

    private ImageView stopRecordButton;
    private LottieAnimationView recordingAnim;


    private FrameLayout playRecordLayout;
    private RelativeLayout voiceControlLayout;
    private LinearLayout layoutAnswerTime;
    private LinearLayout recordingLayout;

    private TextView tvAnswerTime;
    private TextView tvAnswerSecond;
    private ImageView ivTranslate;

    private CircleProgressBar progressBar;
    private View layoutOrigin;

    private String originUrl;
    private String userAudioUrl;

    private String refText;
    private String questionId;

    /**
     * Which clip is playing: 0 none, 1 the reference clip at originUrl, 2 the user's recording at
     * userAudioUrl. Set by playAudio, cleared by stopPlayback, and read by isCurrentSong and
     * updatePlayState.
     */
    private int playStatus;

    private Timer timer;

    private PlayerBusService playerBus;

    private AudioPlayCallback callback;

    private LottieAnimationView animView2;

    private OralEvalInfo evalInfo;

    /**
     * Set only by showPkLayout; while true, resetRecordView leaves the record button disabled.
     */
    private boolean hasRecorded = false;

    /**
     * Set on detach while mPlayVoiceState is 1, 2 or 3, so that onPlayPaused unregisters the
     * play-status listener later instead of onDetachedFromWindow.
     */
    protected boolean pendingRelease;

    protected Context context;

    public RecordVoiceWidget(Context context) {
        super(context);
        this.context = context;
    }

    public RecordVoiceWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only once inflation has finished, so lookup and listener registration
        // happen here; the listener stays registered until onDetachedFromWindow or onPlayPaused
        // removes it.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(mPlayStatusListener);

        bindViews();
    }

    /**
     * evalInfo must not be null. audioId becomes the recorder's audio path through questionId,
     * sampleWord the text to evaluate and audioUrl the reference clip, and the replay button stays
     * hidden until a new result arrives.
     */
    public void setEvalInfo(OralEvalInfo evalInfo) {
        setPlayRecordVisible(false);
        this.evalInfo = evalInfo;
        setQuestionId(evalInfo.audioId);
        setRefTxt(evalInfo.sampleWord);
        setOriginUrl(evalInfo.audioUrl);
    }

    private void bindViews() {
        voiceControlLayout = (RelativeLayout) findViewById(R.id.layout_voice_control);

        playOriginButton = (ImageView) findViewById(R.id.btn_play_origin);
        playOriginAnim = (LottieAnimationView) findViewById(R.id.anim_play_origin);

        recordButton = (ImageView) findViewById(R.id.btn_record);
        recordAnim = (LottieAnimationView) findViewById(R.id.anim_btn_record);
        loadingAnim = (LottieAnimationView) findViewById(R.id.anim_loading);

        playRecordButton = (ImageView) findViewById(R.id.btn_play_record);
        playRecordAnim = (LottieAnimationView) findViewById(R.id.anim_play_record);

        recordingLayout = (LinearLayout) findViewById(R.id.layout_recording);
        recordingAnim = (LottieAnimationView) findViewById(R.id.anim_view_1);
        stopRecordButton = (ImageView) findViewById(R.id.btn_stop_record);

        layoutAnswerTime = (LinearLayout) findViewById(R.id.layout_answer_time);
        tvAnswerTime = (TextView) findViewById(R.id.tv_answer_time);
        tvAnswerSecond = (TextView) findViewById(R.id.tv_answer_sceond);

        progressBar = (CircleProgressBar) findViewById(R.id.btn_record_progress);
        animView2 = (LottieAnimationView) findViewById(R.id.anim_view_2);

        playRecordLayout = (FrameLayout) findViewById(R.id.rl_play_record);
        ivTranslate = (ImageView) findViewById(R.id.iv_translate);
        layoutOrigin = findViewById(R.id.layout_origin);

        // The progress bar is styled here but ends up hidden: resetRecordView below calls
        // stopProgressTimer, which sets it GONE until a recording starts.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgressBgColor(Color.TRANSPARENT);
        progressBar.setProgressColor(Color.WHITE);
        progressBar.setProgressWidth(UIUtils.dip2px(3));

        playOriginButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playRecordButton.setOnClickListener(this);

        recordAnim.setOnClickListener(this);
        recordAnim.setScale(0.5f);
        playRecordAnim.setOnClickListener(this);
        stopRecordButton.setOnClickListener(this);
        ivTranslate.setOnClickListener(this);

        stopAnimations();
        resetRecordView();
        setPlayRecordVisible(false);
    }

    /**
     * Switches each of the six Lottie views to hardware acceleration; no animation is stopped or
     * paused here.
     */
    private void stopAnimations() {
        playOriginAnim.useHardwareAcceleration();
        recordAnim.useHardwareAcceleration();
        loadingAnim.useHardwareAcceleration();
        playRecordAnim.useHardwareAcceleration();
        recordingAnim.useHardwareAcceleration();
        animView2.useHardwareAcceleration();
    }

    public void setOriginUrl(String url) {
        this.originUrl = url;
    }

    public void setRefTxt(String refText) {
        this.refText = refText;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * true shows the animated record view in place of the static button; false does the reverse.
     */
    public void setRecordVisible(boolean visible) {
        if (!visible) {
            recordButton.setVisibility(View.VISIBLE);
            recordAnim.setVisibility(View.GONE);
        } else {
            recordButton.setVisibility(View.GONE);
            recordAnim.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayRecordVisible(boolean visible) {
        if (visible) {
            playRecordButton.setVisibility(View.VISIBLE);
        } else {
            playRecordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Word-card variant: hides the replay area, shows the translate button and loads word-card
     * assets into the origin and record animations.
     */
    public void initVoxService() {
        playRecordLayout.setVisibility(GONE);
        ivTranslate.setVisibility(VISIBLE);

        playOriginButton.setImageResource(R.mipmap.icon_word_card_play_origin_btn);
        playOriginAnim.setImageAssetsFolder("lottie/word_card/voice/images");
        playOriginAnim.setAnimation("lottie/word_card/voice/data.json");
        playOriginAnim.playAnimation();

        recordAnim.setImageAssetsFolder("lottie/word_card/record/images");
        recordAnim.setAnimation("lottie/word_card/record/data.json");
        recordAnim.playAnimation();
    }

    public void showPicLayout() {
        playOriginButton.setImageResource(R.mipmap.icon_ppic_play_origin_btn);
        stopRecordButton.setImageResource(R.mipmap.icon_ppic_oral_stop);

        progressBar.setProgressBgColor(Color.TRANSPARENT);
        progressBar.setProgressColor(0xffa67fff);

        recordButton.setImageResource(R.mipmap.icon_pic_oral_record);
        recordAnim.setImageAssetsFolder("lottie/record_widget/pic_record/images");
        recordAnim.setAnimation("lottie/record_widget/pic_record/data.json");
        recordAnim.playAnimation();

        playOriginAnim.setImageAssetsFolder("lottie/word_card/pic/images");
        playOriginAnim.setAnimation("lottie/word_card/pic/data.json");
        playOriginAnim.playAnimation();
    }

    public void setTranslateIVRes(int resId) {
        if (ivTranslate != null) {
            ivTranslate.setImageResource(resId);
        }
    }

    /**
     * pk练习的语音控制布局
     */
    public void showPkLayout() {
        // With hasRecorded set, every later resetRecordView keeps the record button disabled, and
        // the record animation is disabled too, so taps can't start recording in this layout.
        hasRecorded = true;
        layoutOrigin.setVisibility(View.INVISIBLE);
        playRecordLayout.setVisibility(GONE);
        recordButton.setImageResource(R.mipmap.icon_pk_oral_record);
        recordButton.setVisibility(View.VISIBLE);
        recordAnim.setImageAssetsFolder("lottie/word_card/record/images");
        recordAnim.setAnimation("lottie/word_card/record/data.json");
        recordAnim.playAnimation();

        stopRecordButton.setEnabled(false);
        recordButton.setEnabled(false);
        recordAnim.setEnabled(false);
    }

    /**
     * 智能口语练习的语音控制布局
     */
    public void showSmartLayout() {
        layoutOrigin.setVisibility(View.INVISIBLE);
        playRecordLayout.setVisibility(GONE);
        recordButton.setImageResource(R.drawable.smart_audio_record);
        stopRecordButton.setImageResource(R.drawable.smart_audio_stop_record);
        recordButton.setVisibility(View.VISIBLE);

        recordAnim.setImageAssetsFolder("lottie/smart/record/images");
        recordAnim.setAnimation("lottie/smart/record/data.json");
        recordAnim.playAnimation();

        // Both recording views get the same smart recording animation.
        recordingAnim.setAnimation("lottie/smart/recording/data.json");
        recordingAnim.playAnimation();
        animView2.setAnimation("lottie/smart/recording/data.json");
        animView2.playAnimation();
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_play_origin == v.getId()) {
            if (4 == mPlayVoiceState) {
                stopPlayback();
            } else {
                playAudio(1, originUrl);
                updatePlayState(true);
            }
        } else if (R.id.btn_record == v.getId() || R.id.anim_btn_record == v.getId()) {
            startRecording();
        } else if (R.id.btn_play_record == v.getId()) {
            if (4 == mPlayVoiceState) {
                stopPlayback();
            } else {
                playAudio(2, userAudioUrl);
                updatePlayState(true);
            }
        } else if (R.id.anim_play_record == v.getId()) {
            if (4 == mPlayVoiceState) {
                stopPlayback();
            }
        } else if (R.id.btn_stop_record == v.getId()) {
            stopRecording();
        } else if (R.id.iv_translate == v.getId()) {
            if (translateListener != null) {
                translateListener.onTranslateClick();
            }
        }
    }

    /**
     * Returns early while recording or while a session is already open. It then stops any
     * playback, checks the recording conditions and refuses an empty refText with a toast; only
     * after all of these does it switch to the recording layout and call retryRecord.
     */
    public void startRecording() {
        if (state == VoxState.RECORDING) {
            return;
        }

        // isEnabled acts as a busy flag here: it is set true below and cleared in resetRecordView,
        // so a second tap during a session returns at once.
        if (isEnabled) {
            return;
        }

        if (4 == mPlayVoiceState) {
            stopPlayback();
        }

        if (!checkRecordCondition(context)) {
            return;
        }

        if (TextUtils.isEmpty(refText)) {
            ToastUtil.showShortToast(context, "没有测评单词或句子");
            return;
        }

        isEnabled = true;
        voiceControlLayout.setVisibility(View.INVISIBLE);
        recordingLayout.setVisibility(View.VISIBLE);
        recordingAnim.setScale(0.5f);
        animView2.setScale(0.5f);
        retryRecord();
    }

    public void playOrigin() {
        playAudio(1, originUrl);
        updatePlayState(true);
    }

    /**
     * Returns to the idle layout after a recording ends or is abandoned, re-enabling the record
     * button unless hasRecorded is set. Clearing isEnabled is what lets startRecording run again.
     */
    protected void resetRecordView() {
        voiceControlLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.INVISIBLE);
        loadingAnim.setVisibility(View.GONE);

        if (hasRecorded) {
            recordButton.setEnabled(false);
        } else {
            recordButton.setEnabled(true);
            setRecordVisible(true);
        }

        isEnabled = false;
        stopProgressTimer();
    }

    /**
     * Called by the stop button and by the progress timer. It shows the controls again but keeps
     * the record button disabled until onRecordFinished, onResult or onExitRecord resets the view.
     */
    public void stopRecording() {
        voiceControlLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.INVISIBLE);
        loadingAnim.setScale(0.5f);

        recordButton.setEnabled(false);

        if (4 == mPlayVoiceState) {
            stopPlayback();
        }
        stopEvaluation();

        stopProgressTimer();
    }

    public void stopEvaluation() {
        if (mVoxService != null) {
            mVoxService.stopRecord();
        }
    }

    /**
     * Marks the widget as exiting and stops playback. If a recorder exists and is not READY, it is
     * stopped with isBusy set and the state forced back to READY.
     */
    public void resetEvaluation() {
        isExit = true;
        stopPlayback();

        if (state == VoxState.READY || mVoxService == null) {
            return;
        }
        isBusy = true;
        mVoxService.stopRecord();

        setState(VoxState.READY);
    }

    @Override
    public synchronized void onReset() {
        notifyEvalStarted();
        isBusy = false;

        evaluateSpeech(null, refText);

        startProgressTimer();
    }

    /**
     * The RefText parameter is not used; finalSpeaknum goes to the service as the sample, after
     * questionId is set as the audio path. Any exception is printed and swallowed, so onReset
     * still starts the timer.
     */
    protected void evaluateSpeech(RefText refText, String finalSpeaknum) {
        mVoxService.setAudioPath(questionId);
        try {
            mVoxService.startRecordWithSample(context, mVoxType, finalSpeaknum, mRecordListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isCurrentSong(Song song) {
        if (song == null || playStatus == 0) {
            return false;
        }
        if (playStatus == 1 && !song.getUrl().equals(originUrl)) {
            return false;
        }
        if (playStatus == 2 && !song.getUrl().equals(userAudioUrl)) {
            return false;
        }
        return super.isCurrentSong(song);
    }

    @Override
    protected void onPlayError(Song song) {
    }

    @Override
    protected void onPlayStarted() {
        updatePlayState(false);
        notifyRecordStopped();
    }

    @Override
    protected void onPlayPaused() {
        // When exiting, recording or already detached, playback is stopped completely. Otherwise
        // the playing visuals are restored on the UI thread.
        if (isExit || pendingRelease || state == VoxState.RECORDING) {
            stopPlayback();

            //控件已移除时，在此注销播放监听
            if (pendingRelease && playerBus != null) {
                pendingRelease = false;
                playerBus.getObserver().removePlayStatusChangeListener(mPlayStatusListener);
            }
        } else {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePlayState(true);
                }
            });
        }
    }

    /**
     * true shows the animation for the clip named by playStatus: for 1 it replaces the origin
     * button, for 2 it sits over the replay button. false restores the origin button and hides
     * both animations, and true with playStatus 0 changes nothing.
     */
    protected void updatePlayState(boolean isPlaying) {
        LogUtil.info(TAG2, "isPlaying:" + isPlaying + ",playStatus:" + playStatus);
        if (isPlaying) {
            if (playStatus == 1) {
                playOriginButton.setVisibility(View.GONE);
                playOriginAnim.setScale(0.5f);
                playOriginAnim.setVisibility(View.VISIBLE);
            } else if (playStatus == 2) {
                playRecordAnim.setScale(0.5f);
                playRecordAnim.setVisibility(View.VISIBLE);
            }
        } else {
            playOriginButton.setVisibility(View.VISIBLE);

            playOriginAnim.setVisibility(View.GONE);
            playRecordAnim.setVisibility(View.GONE);
        }
    }

    /**
     * playStatus is cleared before the player stops, so isCurrentSong rejects songs from then on.
     * Player errors are printed and ignored, and the visuals always return to idle.
     */
    private void stopPlayback() {
        playStatus = 0;
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPlayVoiceState = 0;
        updatePlayState(false);
    }

    /**
     * Status codes sent to the callback: 1 playback requested, 2 playback started, 3 evaluation
     * started, 4 recording finished, 5 recording aborted.
     */
    private void notifyPlayStarted() {
        if (callback != null) {
            callback.onStatusChanged(1);
        }
    }

    private void notifyRecordStopped() {
        if (callback != null) {
            callback.onStatusChanged(2);
        }
    }

    private void notifyEvalStarted() {
        if (callback != null) {
            callback.onStatusChanged(3);
        }
    }

    @Override
    protected void onRecordFinished(boolean aborted) {
        if (callback != null) {
            callback.onStatusChanged(aborted ? 5 : 4);
        }

        resetRecordView();
    }

    /**
     * 获取评测结果
     */
    @Override
    public void onResult(VoxResult result) {
        // The base handling runs first; the result's audioUrl then becomes the replay source, and
        // the replay button is shown before the callback gets the result.
        super.onResult(result);
        userAudioUrl = result.audioUrl;

        setPlayRecordVisible(true);
        resetRecordView();

        if (callback != null) {
            callback.onEvalResult(result);
        }
    }

    @Override
    protected void onExitRecord() {
        super.onExitRecord();
        resetRecordView();
        resetEvaluation();
    }

    public void setStatusListener(AudioPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            isExit = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mPlayVoiceState == 1 || mPlayVoiceState == 2
                || mPlayVoiceState == 3) {
            pendingRelease = true;
        }

        if (!pendingRelease && playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(mPlayStatusListener);
        }
    }

    /**
     * Package-private; while null, translate taps do nothing.
     */
    OnTranslateClickListener translateListener;

    public void setTranslateClickListener(OnTranslateClickListener listener) {
        this.translateListener = listener;
    }

    /**
     * A java.util.Timer fires every 100ms on its own thread and hands each tick to
     * UiThreadHandler. Each tick adds 100 to the position, so progress is 50 on the 15th tick and
     * 100 on the 30th; on the 31st the position is 3000 and stopRecording cancels the timer.
     */
    private void startProgressTimer() {
        progressBar.setVisibility(View.VISIBLE);
        timer = new Timer();
        timer.schedule(new TimerTask() {

            int currentPostion = 0;

            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentPostion >= 3000) {
                            stopRecording();
                        }
                        currentPostion += 100;

                        progressBar.setProgress(currentPostion * 100 / 3000);
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Hides the bar and cancels the timer if one is running; with no timer, only the bar is
     * hidden.
     */
    private void stopProgressTimer() {
        progressBar.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Refuses to play, with a toast, when the ringer is not in normal mode or the network is
     * unavailable, even for downloaded clips. Otherwise status 1 is reported and playStatus is set
     * before the URL is checked, so an empty URL changes both but plays nothing.
     */
    public void playAudio(int playStatus, String audio) {
        if (Utils.isRingerNotNormal(context)) {
            ToastUtil.showShortToast(getContext(), "当前为静音模式");
            return;
        }

        if (!NetworkHelpers.isNetworkAvailable(context)) {
            ToastUtil.showShortToast(getContext(), "网络不好，请检查网络");
            return;
        }

        notifyPlayStarted();

        this.playStatus = playStatus;
        if (!TextUtils.isEmpty(audio)) {
            Song song = null;
            // A downloaded clip is played from its local download path; otherwise the Song is
            // built with true and an empty path.
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(audio)) {
                song = new Song(false, audio, FileUtils.getDownloadPath(audio));
            } else {
                song = new Song(true, audio, "");
            }

            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds the evaluation result to the numeric status callbacks listed at notifyPlayStarted.
     */
    public interface AudioPlayCallback extends AudioPlayRecordStatusListener {

        void onEvalResult(VoxResult voxResult);

    }

    public interface OnTranslateClickListener {
        void onTranslateClick();
    }

}
