/*
 * Runs a voice-recording evaluation widget. The constructor builds a record listener and a
 * playback listener, then gets a VoxEvalService from OralEvalServiceHelper. Record callbacks from
 * that service are posted to the UI thread. There they set the VoxState and show toasts or an
 * error dialog, and successful scores go through onResult, which calls the handleResult hook and
 * then showSubStandardTips. Record errors and fatal results report their code to the helper and
 * swap mVoxService for another engine through switchEvalService, which also resets mVoxType. Most
 * lifecycle and playback hooks are empty here, so subclasses supply that behaviour.
 */
package com.cyvorio.en.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.DialogFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.ToastUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.base.services.chivox.ChivoxEvalServiceImpl;
import com.cyvorio.rc.commons.player.dialog.VoxErrorTipsDialog;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.AudioCheck;
import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService.VoxType;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.util.HashMap;

/**
 * VoiceView基类，继承于RelativeLayout，实现IVoiceRecordListener接口
 */
public class EnBaseVoiceView extends RelativeLayout implements IVoiceRecordListener
{
    private static final String TAG = EnBaseVoiceView.class.getSimpleName();
    /**
     * 录音组件接口
     */
    protected VoxEvalService mVoxService;
    /**
     * 录音最终评测结果对象
     */
    protected VoxResult mResult;
    /**
     * 录音监听对象
     */
    protected VoxEvalRecordListener mRecordListener;
    /**
     * 播放状态改变回调接口
     */
    protected PlayStatusChangeListener mPlayStatusListener;
    /**
     * 是否退出
     */
    protected boolean isExit;
    /**
     * 播放状态
     */
    protected int mPlayVoiceState;
    /**
     * 录音类型
     */
    protected VoxType mVoxType = VoxType.en_sent_child;
    public boolean isEnabled;

    /**
     * initVoxService and switchEvalService both overwrite mVoxType. A type set here can therefore
     * be replaced when the view is constructed or after any record error or fatal result.
     */
    public void setVoxType(VoxType voxType) {
        mVoxType = voxType;
    }

    /**
     * 声音录制状态枚举类
     */
    public enum VoxState
    {
        /**
         * 准备录音,录音结束,录音未开始
         */
        READY,
        /**
         * 录音中
         */
        RECORDING,
        /**
         * 语音播放
         */
        REPLAY
    }

    /**
     * 当前录音状态
     */
    protected VoxState state = VoxState.READY;
    /**
     * While this is true, onRecordResult discards incoming results and posts onExitRecord instead.
     * Nothing in this class sets it, so subclasses control it.
     */
    protected boolean isBusy = false;

    public EnBaseVoiceView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attrs. Both listeners are built before
     * initVoxService so that they exist once the service is available.
     */
    public EnBaseVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each callback that changes state or shows a toast is posted through UiThreadHandler, so
        // that view work runs on the UI thread whatever thread the service calls from.
        mRecordListener = new VoxEvalRecordListener() {

            @Override
            public void onRecordStart() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setState(VoxState.RECORDING);
                    }
                });
            }

            @Override
            public void onRecordError(final int errorid) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An error always returns the view to READY first. If the last stored
                        // result carried an audioCheck, a plain retry toast is shown. Otherwise
                        // the numeric code is appended in brackets, so error 5 ends with "[5]".
                        // The view then finishes with isSwitch true and changes engine.
                        setState(VoxState.READY);
                        if(mResult != null && mResult.audioCheck != null)
                            ToastUtils.showToast(getContext(), "被恐龙袭击了，请再录一次试试");
                        else
                            ToastUtils.showToast(getContext(), "出了点小问题，退出后再试一次吧[" + errorid +"]");
                        onRecordFinished(true);
                        switchEvalService(String.valueOf(errorid));
                    }
                });
            }

            @Override
            public void onRecordResult(final int code, final boolean isFatal, final String msg, final VoxResult result) {
                // A result is handled only when the view is not busy and is actually on screen.
                // mResult is stored right away on the calling thread, before any UI work is
                // posted.
                if (!isBusy && isShown()) {
                    String logMessage = "";
                    mResult = result;
                    if (mResult != null) {
                        logMessage += mResult.toString();
                        if (result.audioCheck != null) {
                            logMessage += " " + result.audioCheck.toString();
                        }
                    } else {
                        logMessage += "failed, ";
                    }
                    LogUtil.log(TAG, "onResult:  isFatal = " +
                            isFatal + logMessage);
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isUnisound is read when the posted task runs. It decides between the
                            // error dialog and a toast.
                            boolean isUnisound = OralEvalServiceHelper.getInstance().isUnisound();
                            LogUtil.log(TAG, "run: EnBaseVoiceView 当前SDK是云之声 ？" + isUnisound);
                            if(isFatal){
                                // 评测出错时切换评测系统
                                onRecordFinished(true);
                                switchEvalService(String.valueOf(code));
                                // The dialog appears only when isUnisound is false and the code is
                                // none of 60027, 60010 or 60014. For example, code 60010 shows msg
                                // unchanged in a toast, and code 60027 shows the generic retry
                                // text.
                                if (!isUnisound && code != 60027 && code != 60010 && code != 60014) {
                                    showErrorTipsDialog((Activity) getContext(), msg);
                                } else {
                                    String errorMsg = msg;
                                    // Only codes 60010 and 60014 keep the service's own message.
                                    // Every other code on this path gets the generic text.
                                    if (code != 60010 && code != 60014) {
                                        errorMsg = "被恐龙袭击了，请再试试";
                                    }
                                    ToastUtils.showToast(getContext(), errorMsg);
                                    setState(VoxState.READY);
                                    onRecordStop();
                                    // The service is released only while it is replaying. This
                                    // mirrors the cancel handling of the error dialog.
                                    if (mVoxService.isReplaying()) {
                                        mVoxService.release();
                                    }
                                }
                            } else {
                                // A non-fatal result can still carry a message, which is toasted
                                // only when it is non-empty.
                                if (!TextUtils.isEmpty(msg)){
                                    ToastUtils.showToast(getContext(), msg);
                                }
                                LogUtil.debug("liming","voxType: "+mVoxType);
                                // Only these six types move to READY and forward the result to
                                // onResult. Any other type skips both steps and only gets
                                // onRecordFinished(false).
                                if (mVoxType == VoxType.en_word_score ||
                                        mVoxType == VoxType.en_sent_score ||
                                        mVoxType == VoxType.en_word_child ||
                                        mVoxType == VoxType.en_sent_child ||
                                        mVoxType == VoxType.en_strn_exam ||
                                        mVoxType == VoxType.en_lines_score) {
                                    setState(VoxState.READY);
                                    LogUtil.debug("liming", "onResult jump to result!!!");
                                    // This calls the view's own onResult, so handleResult runs and
                                    // then the low-score tips.
                                    EnBaseVoiceView.this.onResult(result);
                                }
                                // Every non-fatal result ends here with isSwitch false, after
                                // onResult where that applies.
                                onRecordFinished(false);
                            }
                        }
                    });
                } else {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onExitRecord();
                        }
                    });
                }
            }
        };

        // Status changes for songs that isCurrentSong rejects are ignored. The base version
        // accepts every song. The raw state is stored in mPlayVoiceState before dispatching.
        mPlayStatusListener = new PlayStatusChangeListener() {

            @Override
            public void onStatusChange(Song song, int state) {
                    if (isCurrentSong(song)) {
                        mPlayVoiceState = state;
                        LogUtil.log(TAG,"playVoiceState:" + mPlayVoiceState + ",mCurrentState:" + EnBaseVoiceView.this.state + ",isExit:" + isExit);
                        // States 0 to 3 post onPlayPrepared and return. State 4 calls onPlayPaused
                        // directly on the calling thread. States 5 to 8 break out to post
                        // onPlayStarted, -1 calls onPlayError, and any other value returns without
                        // a callback.
                        switch (state) {
                            case -1:
                                onPlayError(song);
                                break;
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPlayPrepared();
                                    }
                                });
                                return;
                            case 4:
                                onPlayPaused();
                                return;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                break;
                            default:
                                return;
                        }
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPlayStarted();
                            }
                        });
                    }
            }
        };
        initVoxService();
    }

    /**
     * The service is created only when the context is an Activity and no service exists yet. If
     * isUnisound is true, the type is forced to en_lines_score. Every new service gets a record
     * limit of 2.
     */
    private void initVoxService() {
        if (getContext() != null && getContext() instanceof Activity) {
            if (mVoxService == null) {
                mVoxService = OralEvalServiceHelper.getInstance().getEvalService((Activity) getContext());
                if (OralEvalServiceHelper.getInstance().isUnisound()) {
                    mVoxType = VoxType.en_lines_score;
                }
                mVoxService.setRecordLimit(2);
            }
        }
    }

    /**
     * This does nothing for en_word_child, which keeps the current engine. Otherwise it reports
     * the code, takes the replacement service, applies the record limit of 2 again, and picks the
     * type to match the new engine: en_lines_score when isUnisound is true, else en_sent_child.
     */
    protected void switchEvalService(String errorCode) {
        // 切换评测系统（幼儿单词评测除外）
        if (mVoxType != VoxType.en_word_child) {
            OralEvalServiceHelper.getInstance().recordError(errorCode);
            mVoxService = OralEvalServiceHelper.getInstance().switchEvalService((Activity) getContext());
            mVoxService.setRecordLimit(2);

            if (OralEvalServiceHelper.getInstance().isUnisound()) {
                mVoxType = VoxType.en_lines_score;
            } else {
                mVoxType = VoxType.en_sent_child;
            }

            // The toast naming the engine that is now active appears only in debug builds.
            if (LogUtil.isDebug()) {
                if (mVoxService instanceof ChivoxEvalServiceImpl) {
                    ToastUtils.showToast(getContext(), "已切换为弛声评测系统");
                } else {
                    ToastUtils.showToast(getContext(), "已切换为云知声评测系统");
                }
            }
        }
    }
    /**
     * 语音评测录音之前检查环境
     */
    protected boolean checkRecordCondition(Context context) {
        // The checks run in this order: network, microphone permission, then service support. The
        // first one that fails shows its own message and the method returns false, and true comes
        // back only when all three pass. The permission dialog uses the view's context, while the
        // toasts use the argument.
        boolean isRecord = false;

        if (!NetworkHelpers.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "" + "网络不好，请检查网络");
        } else if (!CheckAudioPermissionUtils.checkRecordPermission()) {
            CheckAudioPermissionUtils.showPermissionDialog(getContext(),
                    "需要有权限", "请授予学习乐园使用麦克风的权限，在\"设置\"-\"权限\"-打开麦克风权限");
        } else if (!mVoxService.isSupported()) {
            ToastUtils.showToast(context, "出了点小问题，退出后再试一次吧");
        } else {
            isRecord = true;
        }
        return  isRecord;
    }

    /**
     * 设置状态
     */
    public void setState(VoxState state) {
        // This only assigns the field and updates no views. Subclasses read state to decide what
        // to draw.
        this.state = state;
    }

    /**
     * 评测结束时回调，出错时 isSwitch 为 true
     */
    protected void onRecordFinished(boolean isSwitch) {

    }

    /**
     * 退出录音
     */
    protected void onExitRecord() {

    }

    /**
     * 判断是否是当前歌曲
     */
    protected boolean isCurrentSong(Song song) {

        // Returning true lets playback status from any song drive this view.
        return true;
    }

    /**
     * 播放准备
     */
    protected void onPlayPrepared() {

    }

    /**
     * 播放暂停
     */
    protected void onPlayPaused() {

    }

    /**
     * 播放出错
     */
    protected void onPlayError(Song song) {

    }

    /**
     * 播放声音开始
     */
    protected void onPlayStarted() {

    }

    /**
     * ZeroScoreDialogClickListener reads this field to dismiss the dialog. This class does not
     * assign it.
     */
    CommonDialog dialog;
    /**
     * 展示评测失败的弹框
     */
    private void showErrorTipsDialog(Activity activity, String msg) {
        // The cancel listener below resets to READY, calls onRecordStop, and releases the service
        // if it is replaying. It is the same cleanup the toast path of a fatal result performs.
        errorTipsDialog = (VoxErrorTipsDialog) FrameDialog.createCenterDialog(activity, VoxErrorTipsDialog.class, 30);
        errorTipsDialog.setMessage(msg);
        errorTipsDialog.setCanceledOnTouchOutside(false);
        errorTipsDialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> dialog) {
                setState(VoxState.READY);
                onRecordStop();
                if (mVoxService.isReplaying()) {
                    mVoxService.release();
                }
            }
        });
        BaseUIFragment fragment = null;
        errorTipsDialog.show(fragment);
    }
    /**
     * This holds the most recent error dialog. Each fatal result that shows a dialog replaces it.
     */
    private VoxErrorTipsDialog errorTipsDialog;
    /**
     * 录音获取结果的回调，由子类复写
     */
    protected void handleResult(VoxResult result) {

    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onResult(VoxResult result) {
        // handleResult runs before the tips, so the subclass sees the score first.
        handleResult(result);
        showSubStandardTips(result);
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordError() {

    }

    /**
     * Nothing happens for a null result or one without an audioCheck. Below an overall score of
     * 55, only the first matching tip is shown. For example, overall 40 with only lowVolume set
     * gives quality 1, which is not tooShort and not far from the mic, so the "speak louder" toast
     * appears. The "dya05" event is logged for every score below 55, even when no tip matched.
     */
    public void showSubStandardTips(VoxResult result) {
        if (result == null) {
            return;
        }
        Log.i(TAG, "showSubStandard: " + result.toString());
        if (result.audioCheck == null) {
            return;
        }

        if (result.overall < 55) {
            // A quality above 1 takes priority over the specific tips. For instance, lowVolume
            // plus farFromMic scores 2 and shows the generic retry toast.
            if (getAudioQuality(result.audioCheck) > 1) {
                ToastUtils.showToast(getContext(), "被恐龙袭击了，请再录一次试试");
            } else if (result.audioCheck.tooShort) {
                ToastUtils.showToast(getContext(), "录音过短，请再试试");
            } else if (result.audioCheck.farFromMic > 0) {
                ToastUtils.showToast(getContext(), "靠近麦克风容易得高分");
            } else if (result.audioCheck.lowVolume > 0) {

                ToastUtils.showToast(getContext(), "声音过小，大声朗读能提高分数");
            }
            BoxLogUtils.logEvent("dya05", (HashMap) null, false);
        }
    }

    /**
     * Clipping and noise weigh 2 each, and the other four flags weigh 1 each, so the sum ranges
     * from 0 to 8.
     */
    public int getAudioQuality(AudioCheck audioCheck) {
        int audioQuality = 0;
        if (audioCheck.lowVolume > 0) {
            audioQuality += 1;
        }
        if (audioCheck.clipping > 0) {
            audioQuality += 2;
        }
        if (audioCheck.noise > 0) {
            audioQuality += 2;
        }
        if (audioCheck.farFromMic > 0) {
            audioQuality += 1;
        }
        if (audioCheck.silent) {
            audioQuality += 1;
        }
        if (audioCheck.tooShort) {
            audioQuality += 1;
        }
        return audioQuality;
    }

    /**
     * 恢复录音重置
     */
    public synchronized void onReset() {
    }

    /**
     * 在下一次消息循环中重置
     */
    protected void retryRecord() {
        // A delay of 0 still defers onReset to a later turn of the message loop, after the current
        // callbacks have returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onReset();
            }
        }, 0);
    }

}
