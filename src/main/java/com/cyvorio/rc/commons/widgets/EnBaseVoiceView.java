/*
 * Base layout for spoken-English evaluation views. It obtains an evaluation service from
 * OralEvalServiceHelper and tracks a READY, RECORDING or REPLAY state. It also exposes two
 * listener objects, recordListener and playStatusListener, that turn service and player callbacks
 * into overridable hooks such as onResult, onEvalFinished and onPlayStarted. Result and error
 * handling is posted to the UI thread, where fatal errors may switch to a fresh service through
 * restartEvaluation. The view's context must be an Activity: the service is only created then, and
 * several paths cast the context to Activity.
 */
package com.cyvorio.rc.commons.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.hyena.framework.app.fragment.DialogFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.ToastUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.player.dialog.VoxErrorTipsDialog;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.AudioCheck;
import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

/**
 * 英语口语模块的基类View。封装了复用性高的逻辑。
 */
public class EnBaseVoiceView extends RelativeLayout implements IVoiceRecordListener{

    public enum VoxState {
        /** 准备评测。*/
        /*0*/READY,

        /** 正在录音。*/
        /*1*/RECORDING,

        /** 正在播放录音。*/
        /*2*/REPLAY,
    }

    private static final String TAG = EnBaseVoiceView.class.getSimpleName();
    private VoxErrorTipsDialog errorTipsDialog;

    /**
     * Evaluation type that goes with recordings; replaced by en_lines_score whenever the helper
     * reports the cloud SDK.
     */
    protected VoxEvalService.VoxType voxType = VoxEvalService.VoxType.en_sent_child;

    /**
     * Updated by setState from the record listener, the error dialog and subclasses; read here
     * only for logging.
     */
    protected VoxState state;
    protected boolean destroyed;
    protected boolean exiting;
    /**
     * Last status value from the player for a song this view accepted.
     */
    protected int playState;
    public boolean initialized;

    /**评测服务*/
    protected VoxEvalService voxService;

    /**评测结果*/
    protected VoxResult voxResult;
    public int repeatCount;
    /**
     * Reports the error code, takes a replacement service from the helper, reapplies the record
     * limit of 2 and reselects voxType, so later calls on voxService reach the new instance. A
     * context that is not an Activity fails the cast.
     */
    protected void restartEvaluation(String code) {
        OralEvalServiceHelper.getInstance().reportErrorCode(code);
        voxService = OralEvalServiceHelper.getInstance().switchVoxService((Activity) getContext());
        voxService.setRecordLimit(2);
        if (OralEvalServiceHelper.getInstance().isCloudSdk()) {
            voxType = VoxEvalService.VoxType.en_lines_score;
        } else {
            voxType = VoxEvalService.VoxType.en_sent_child;
        }
    }

    protected boolean checkRecordPrerequisites(Context context) {
        // Checks run in this order: network, microphone permission, then service support. Only the
        // first failing check shows its message, and the method returns true only when all three
        // pass. voxService must already be set.
        boolean result = false;
        if (!NetworkHelpers.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, "网络不好，请检查网络");
        } else if (!CheckAudioPermissionUtils.checkRecordPermission()) {
            CheckAudioPermissionUtils.showPermissionDialog(getContext(), "需要有权限",
                    "请授予学习乐园使用麦克风的权限，在\"设置\"-\"权限\"-打开麦克风权限");
        } else if (!voxService.isSupported()) {
            ToastUtils.showShortToast(context, "出了点小问题，退出后再试一次吧");
        } else {
            result = true;
        }
        return result;
    }


    public EnBaseVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVoxService();
    }

    public EnBaseVoiceView(Context context) {
        super(context);
        initVoxService();
    }

    private void initVoxService() {
        this.state = VoxState.READY;
        this.destroyed = false;
        // The service is only fetched for an Activity context; otherwise voxService stays null.
        if (getContext() != null && getContext() instanceof Activity) {
            if (voxService == null) {
                voxService = OralEvalServiceHelper.getInstance().getVoxService((Activity) getContext());
                if (OralEvalServiceHelper.getInstance().isCloudSdk()) {//云之声SDK使用en_lines_score评测类型
                    voxType = VoxEvalService.VoxType.en_lines_score;
                }
                voxService.setRecordLimit(2);
            }
        }
    }

    public void setState(VoxState state) {
        this.state = state;
    }
    protected void onEvalFinished(boolean isFatal) {
    }

    protected void onEvalError() {}

    /**
     * 判断该次播放是否与自身的播放有关。
     * （基类默认返回true，具体的子类去进一步判断音频）.
     *
     * @param song 播放的音频。
     * @return 是自己的播放返回true，否则返回false。
     */
    protected boolean shouldHandlePlay(Song song) {
        return true;
    }

    protected void onPlayStarted() {

    }

    protected void onPlayPaused() {

    }

    protected void onPlayFinished(Song song) {

    }

    protected void onPlayStopped() {

    }

    protected void onResultReady(VoxResult result) {

    }

    /**
     * Package-visible so ZeroScoreDialogListener, in the same package, can dismiss it.
     */
    CommonDialog commonDialog;
    /**
     * 显示评测错误的弹框。
     *
     * @param context
     */
    private void showErrorDialog(Activity context, String msg) {
        errorTipsDialog = (VoxErrorTipsDialog) FrameDialog.createCenterDialog(context, VoxErrorTipsDialog.class, 30);
        errorTipsDialog.setMessage(msg);
        errorTipsDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog returns the view to READY, fires the onRecordStop hook and stops
        // recording if the service is still recording.
        errorTipsDialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> dialog) {
                // 取消弹框时重置状态，并取消正在进行的评测。
                setState(VoxState.READY);
                onRecordStop();
                if (voxService.isRecording()) {
                    voxService.stopRecord();
                }
            }
        });
        errorTipsDialog.show(null);
    }
    // ******************************************** 录音监听 *************************************** //

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onResult(VoxResult voxResult) {
        // Subclasses receive the result through onResultReady before any low-score tip is shown.
        onResultReady(voxResult);
        showSubStandardTips(voxResult);
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordError() {

    }
    public void showSubStandardTips(VoxResult voxResult) {
        if (voxResult == null) {
            return;
        }
        Log.i(TAG, "showSubStandard: "+voxResult.toString());
        // Tips only apply when the result carries an audio check and the overall score is below
        // 55. The event is logged in that case even if no toast matches.
        if (voxResult.audioCheck != null) {
            if (voxResult.overall < 55) {
                AudioCheck result = voxResult.audioCheck;
                int flag = countErrorFlags(result);
                // A total above 1 gives the general retry toast. Otherwise one specific toast is
                // chosen in this order: too short, far from the mic, low volume. For example, low
                // volume plus far from the mic totals 2 and gets the general toast, while a lone
                // minor problem totals 1 and matches no toast.
                if (flag > 1) {
                    ToastUtils.showShortToast(getContext(), "被恐龙袭击了，请再录一次试试");
                } else if (result.tooShort) {
                    ToastUtils.showShortToast(getContext(), "录音过短，请再试试");
                } else if (result.farFromMic > 0) {
                    ToastUtils.showShortToast(getContext(), "靠近麦克风容易得高分");
                } else if (result.lowVolume > 0) {
                    ToastUtils.showShortToast(getContext(), "声音过小，大声朗读能提高分数");
                }
                BoxLogUtils.onEvent("dya05", null, false);
            }

        }
    }

    /**
     * Weights the audio-check flags: each severe flag adds 2 and every other flag adds 1. Any
     * severe flag alone therefore exceeds the single-problem threshold used by
     * showSubStandardTips. audioCheck must not be null.
     */
    public int countErrorFlags(AudioCheck audioCheck) {
        int checkCount = 0;
        if (audioCheck.lowVolume > 0) {
            checkCount += 1;
        }

        if (audioCheck.severeProblem > 0) {
            checkCount += 2;
        }

        if (audioCheck.otherSevereProblem > 0) {
            checkCount += 2;
        }

        if (audioCheck.farFromMic > 0) {
            checkCount += 1;
        }

        if (audioCheck.minorProblem) {
            checkCount += 1;
        }

        if (audioCheck.tooShort) {
            checkCount += 1;
        }

        return checkCount;
    }

    public synchronized void onEvalStart() {

    }

    protected void postEvaluate(){
        // A zero delay still queues onEvalStart on the view's message queue, so it runs after the
        // current work instead of inside it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onEvalStart();
            }
        }, 0);
    }

    /**
     * 记录本次评测内容，同一内容连续评测时累加次数。
     */
    protected void recordEvalInfo(String content, int type) {
        // Uses the helper's last key, so the count carries across calls: evaluating "apple" twice
        // gives 1 then 2, and then "pear" resets it to 1. The count, key and type are all stored
        // back on the helper.
        if (!TextUtils.equals(OralEvalServiceHelper.getInstance().getLastEvalKey(), content)) {
            this.repeatCount = 1;
        } else {
            this.repeatCount++;
        }
        OralEvalServiceHelper.getInstance().setRepeatCount(this.repeatCount);
        OralEvalServiceHelper.getInstance().setLastEvalKey(content);
        OralEvalServiceHelper.getInstance().setEvalType(type);
    }

    protected VoxEvalRecordListener recordListener = new VoxEvalRecordListener() {
        @Override
        public void onRecordStart() {
            // Record callbacks are posted to the UI thread before they touch state.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(VoxState.RECORDING);
                }
            });
        }

        @Override
        public void onRecordResult(final int code, final boolean isFatal, final String message, final VoxResult result) {
            // Results that arrive after destroy, or while the view is hidden, are not stored; only
            // onEvalError runs.
            if (!destroyed && isShown()) {
                voxResult = result;
                LogUtil.info(TAG, "onResult: " + " isFatal = " + isFatal + (result != null ? result.toString() : "failed, ") +
                        (((result != null && result.audioCheck != null) ? " " + result.audioCheck.toString() : "")));

                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isCloudSdk = OralEvalServiceHelper.getInstance().isCloudSdk();
                        LogUtil.info(TAG, "run: EnBaseVoiceView 当前SDK是云之声 ？" + isCloudSdk);
                        if (!isFatal) {
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showShortToast(getContext(), message);
                            }
                            LogUtil.debug("zhangsan", "voxType: " + voxType);
                            // Only these evaluation types reset to READY and deliver the result
                            // through onResult. onEvalFinished(false) runs for any non-fatal
                            // result.
                            if (voxType == VoxEvalService.VoxType.en_word_score ||
                                    voxType == VoxEvalService.VoxType.en_sent_score ||
                                    voxType == VoxEvalService.VoxType.en_word_child ||
                                    voxType == VoxEvalService.VoxType.en_sent_child ||
                                    voxType == VoxEvalService.VoxType.en_strn_exam ||
                                    voxType == VoxEvalService.VoxType.en_lines_score) {
                                setState(VoxState.READY);
                                LogUtil.debug("zhangsan", "onResult jump to result!!!");
                                onResult(result);
                            }
                            onEvalFinished(false);
                        } else {
                            onEvalFinished(true);
                            // Fatal results always finish with isFatal true. The service is
                            // restarted unless the cloud SDK is not in use and the code is 60010
                            // or 60014.
                            if (isCloudSdk || (code != 60010 && code != 60014)) {
                                restartEvaluation(String.valueOf(code));
                            }
                            // Cloud SDK errors and codes 60027, 60010 and 60014 get a toast and an
                            // in-place reset. Codes 60010 and 60014 show the service message, and
                            // the others show a fixed retry text. Any other code on the non-cloud
                            // SDK opens the error dialog with the message. For example, code 60027
                            // on the non-cloud SDK restarts the service and shows the fixed text.
                            if (isCloudSdk || code == 60027 || code == 60010 || code == 60014) {
                                String tip = message;
                                if (code != 60010 && code != 60014) {
                                    tip = "被恐龙袭击了，请再试试";
                                }
                                ToastUtils.showShortToast(getContext(), tip);

                                setState(VoxState.READY);
                                onRecordStop();
                                if (voxService.isRecording()) {
                                    voxService.stopRecord();
                                }
                            } else {
                                showErrorDialog((Activity) getContext(), message);
                            }
                        }
                    }
                });
            } else {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEvalError();
                    }
                });
            }
        }

        @Override
        public void onRecordError(final int code) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(VoxState.READY);
                    // The toast depends on the last result stored by onRecordResult. A result with
                    // an audio check gets the retry text; otherwise the generic message is shown
                    // with the code appended.
                    if (voxResult != null && voxResult.audioCheck != null) {
                        ToastUtils.showShortToast(getContext(), "被恐龙袭击了，请再录一次试试");
                    } else {
                        ToastUtils.showShortToast(getContext(), "出了点小问题，退出后再试一次吧["+code+"]");
                    }
                    onEvalFinished(true);
                    restartEvaluation(String.valueOf(code));
                }
            });
        }
    };

    protected PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        /**
         * 播放状态变化回调
         */
        @Override
        public void onStatusChange(Song song, int status) {
            // Songs rejected by shouldHandlePlay are ignored entirely, and playState stays
            // unchanged.
            if (shouldHandlePlay(song)) {
                playState = status;

                LogUtil.info(TAG, "playVoiceState:" + playState + ",mCurrentState:" + state+ ",isExit:"+exiting);
                // Status -1 calls onPlayFinished and then falls through to onPlayStopped. Statuses
                // 0 to 3 post onPlayStarted, 4 calls onPlayPaused, and 5 to 8 post onPlayStopped.
                // Any other value runs no hook. onPlayFinished and onPlayPaused run on the calling
                // thread; the other hooks run on the UI thread.
                switch (status) {
                    case -1:
                        onPlayFinished(song);
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPlayStarted();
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
                        onPlayStopped();
                    }
                });
            }
        }
    };
}
