/*
 * Wraps a speech-evaluation SDK behind VoxEvalService. startRecordWithText builds a JSON request
 * and a start config, then starts an SDK session whose callback streams PCM into a local file. On
 * stop, the callback turns the JSON result into a VoxResult and sends it to both the per-call
 * listener and the shared observer. Replay plays the result's audio URL through the player bus,
 * and a play-status listener maps player states to replay callbacks posted on the UI thread.
 * Fields such as text, audioPath, autoStopTimeout and replayPath carry state between calls, so
 * setAudioPath and setRefTime take effect only on the next start, and replay needs a built result
 * first.
 */
package com.cyvorio.en.base.services.chivox;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chivox.cube.pattern.RefText;
import com.chivox.cube.util.FileHelper;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.security.MD5Util;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.UmengService;
import com.cyvorio.rc.commons.services.voxeval.OralEvalVoiceScoreUtil;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalObserver;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalReplayListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;
import com.unisound.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OralEvalServiceImpl implements VoxEvalService {

    private static final String TAG = OralEvalServiceImpl.class.getSimpleName();

    enum Status {
        RECORDING,
        IDLE,
        REPLAYING
    }

    /**
     * Handle of the most recent SDK session; each start replaces it, and stopRecord acts only on
     * this one.
     */
    IOralEvalSDK sdk;
    private Context context;
    private String text;
    private UmengService umengService;

    private String audioPath;
    /**
     * 回放地址
     */
    private String replayPath;
    private VoxType voxType;
    /**
     * Opened lazily on the first PCM chunk, then closed and set to null on start, stop, error and
     * cancel, so each session writes its own stream.
     */
    private FileOutputStream outputStream;
    /**
     * Each record and replay event goes both to the listener given for that call and to this
     * observer.
     */
    private VoxEvalObserver observer = new VoxEvalObserver();
    private VoxEvalReplayListener replayListener;

    private Status status = Status.IDLE;
    private PlayerBusService playerBus;

    /**
     * Set true by startReplay before playback actually begins; cleared by the play-status listener
     * or when play throws.
     */
    private boolean replaying;
    private boolean recording;
    private int lastErrorCode;

    /**
     * Filled by setRefTime; zero means buildStartConfig sets no auto-stop timeout.
     */
    private long autoStopTimeout;

    /**
     * Reset in onStart and increased by each onAudioData chunk, so it holds the PCM byte count of
     * the current session.
     */
    long audioBytes = 0L;

    @Override
    public void initialize(Context context) {

        // Makes sure the app's internal files directory exists before the engine's record
        // directory is prepared under it.
        File fileDir = context.getFilesDir();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String engineDir = FileHelper.getFilesDir(context).getAbsolutePath() + "/record/";
        FileUtils.prepareDir(new File(engineDir));

        String path  = Environment.getExternalStorageDirectory()+"/yunzhisheng/";
        String path1 = path+"vadnn.dat";
        // The empty-file check runs only when the external directory itself is present.
        if(new File(path).exists()){
            File file = new File(path1);
            // 删除长度为0的vadnn.dat文件
            if (file.exists() && file.length() == 0) {
                FileUtils.deleteFile(path1);
            }
        }

        umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void startRecordWithSample(Context context, VoxType type, String sample, final VoxEvalRecordListener listener) {
        // Passes refTime 0, but startRecordWithText does not read its refTime argument; auto-stop
        // comes only from the field set by setRefTime.
        startRecordWithText(context, type, 0, sample, listener);
    }

    @Override
    public void startRecordWithText(Context context, final VoxType type, final long refTime, String text, final VoxEvalRecordListener listener) {
        this.text = text;
        this.context = context;
        // Punctuation is stripped first, so text made only of punctuation, such as "?!", becomes
        // empty and the method returns before any SDK call, giving the listener no callback at
        // all.
        String displayText = Utils.stripPunctuation(text);
        if (TextUtils.isEmpty(displayText)) {
            LogUtil.d(TAG, "Empty Text!");
            onResultSent(null, false, "65527");
            return; // do nothing.
        }

        // The type argument is not used; every session runs as en_lines_score, which becomes both
        // the service type and VoxResult.type.
        voxType = VoxType.en_lines_score;
        String request = buildRequestJson(displayText);
        final OralEvalSDKFactory.StartConfig startConfig = buildStartConfig(request);

        startConfig.setServiceType(this.voxType.toString());

        // isOnline returns false, so this picks OnlineUS, skips the score-adjust block below, and
        // makes buildStartConfig enable local VAD.
        if (isOnline()) {
            startConfig.setOralEvalMode(OralEvalEnum.OnlineCH);
        } else {
            startConfig.setOralEvalMode(OralEvalEnum.OnlineUS);
        }
        // 在线评测中单字与多字使用不同的分数调整系数
        if (isOnline()) {
            // Length is counted on the stripped text, so "a." counts as one character and would
            // get 1.0.
            if (displayText.length() == 1) {
                startConfig.setScoreAdjuest(1.0f);
            } else {
                startConfig.setScoreAdjuest(1.3f);
            }
        }

        // The returned session replaces sdk; the callback below closes the PCM stream on every
        // terminal event (stop, error, cancel).
        sdk = OralEvalSDKFactory.start(context, startConfig, new IOralEvalSDK.ICallback() {
            @Override
            public void onStart(IOralEvalSDK sdk, int audioId) {
                LogUtil.d(TAG, "onStart(), audioId=" + audioId);

                // Clears the byte count and any stream left from an earlier session, so new PCM is
                // not appended to an old file.
                audioBytes = 0;
                recording = true;
                closeOutputStream();
                if (listener != null) {
                    listener.onRecordStart();
                }
                getObserver().notifyRecordStart();
            }

            @Override
            public void onError(IOralEvalSDK sdk, SDKError error, IOralEvalSDK.OfflineSDKError offlineError) {
                LogUtil.d(TAG, "onError");

                // handleErrorCode chooses between a retryable result message and a plain error
                // code; afterwards status returns to IDLE.
                recording = false;
                closeOutputStream();

                int errorCode = error.errno;
                handleErrorCode(errorCode, listener);

                status = Status.IDLE;
                onResultSent(null, false, String.valueOf(errorCode));
            }

            @Override
            public void onStop(IOralEvalSDK sdk, String result, boolean isLocal, String audioUrl, IOralEvalSDK.EndReason endReason) {
                LogUtil.d(TAG, "onStop(), offline=" + isLocal + ", endReason:" + endReason);
                LogUtil.d(TAG, "result:" + result);
                LogUtil.d(TAG, "url:" + audioUrl);

                closeOutputStream();
                recording = false;
                // If result is not valid JSON, the listener and the observer receive error -1
                // with resume=true.
                try {
                    FileUtils.getAudioFilePath(context, audioPath);
                    JSONObject resultObj = new JSONObject(result);
                    // Only a parsed result reaches handleResult; a JSON parse failure is handled
                    // in the catch instead.
                    handleResult(resultObj, audioUrl, listener);

                } catch (JSONException e) {
                    onResultSent(null, false, "-1");
                    notifyError(-1, true, "抱歉，录音好像出了点问题，请重新录音[-1]", listener);
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolume(IOralEvalSDK sdk, int i) {
            }

            @Override
            public void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
                LogUtil.d(TAG, "got " + len + " bytes of pcm "+"录音中......"+"offset:"+offset+"------len："+len);
                // The stream is created on the first chunk at the path FileUtils derives from
                // audioPath; a failed write is only printed and later chunks keep writing to the
                // same stream.
                audioBytes += len;
                try {
                    if (outputStream == null) {
                        outputStream = new FileOutputStream(new File(FileUtils.getAudioFilePath(context, audioPath)));
                    }
                    outputStream.write(data, offset, len);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOpusData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
                LogUtil.d(TAG, "got " + len + " onOpusData......"+"offset:"+offset+"------len："+len);
            }

            @Override
            public void onAsyncResult(IOralEvalSDK sdk, String audioUrl) {
                LogUtil.d(TAG, "onAsyncResult url:" + audioUrl);
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "onCancel()");
                // Cancel ends the session quietly: no result, listener or observer callback is
                // sent.
                recording = false;
                closeOutputStream();
            }

            @Override
            public void onStartOralEval() {
                LogUtil.v("StartOralEval", "StartOralEval");
            }
        });

    }


    /**
     * Any exception thrown by buildResult or by a listener inside notifyResult turns into error -1
     * with resume=true, so a listener that throws receives a second onRecordResult, this time
     * carrying the error.
     */
    private void handleResult(JSONObject resultObj, String audioUrl, VoxEvalRecordListener listener) {
        try {
            notifyResult(0, false, "", buildResult(resultObj, audioUrl), listener);
            onResultSent(resultObj, true, "");
        } catch (Exception e) {
            onResultSent(resultObj, false, "-1");
            notifyError(-1, true, "抱歉，录音好像出了点问题，请重新录音[-1]", listener);
            e.printStackTrace();
        }
    }

    @Override
    public void startRecordWithRef(Context context, VoxType type, long maxrecordtime, RefText references, VoxEvalRecordListener listener) {
    }

    @Override
    public void setAudioPath(String path) {
        this.audioPath = path;
    }

    @Override
    public void stopRecord() {
        // Only asks the SDK to end the session; the result arrives later through onStop. With no
        // session started this does nothing.
        if (sdk != null) {
            sdk.stop();
        }
        LogUtil.v("============","stop");
    }

    @Override
    public void startReplay(Context context, VoxEvalReplayListener listener) {
        // Ignores the call while a replay is running, or before any result has set replayPath.
        if (isReplaying() || TextUtils.isEmpty(replayPath)) {
            return;
        }
        replaying = true;
        replayListener = listener;
        // The player bus is looked up, and the status listener registered, only once; later calls
        // reuse it, whatever context they pass.
        if (playerBus == null) {
            playerBus = (PlayerBusService) context.getSystemService("player_bus");
            playerBus.getPlayStatusObserver().addPlayStatusChangeListener(playStatusListener);
        }
        try {
            // Stops whatever is playing before queuing replayPath; if either call throws,
            // replaying is reset so later calls are not blocked.
            playerBus.stop();
            playerBus.play(new Song(true, replayPath, null));
        } catch (Exception e) {
            replaying = false;
            e.printStackTrace();
        }
    }


    @Override
    public void release() {
        // Stops playback through a fresh player-bus lookup; the status listener stays registered
        // until releaseAll.
        if (isReplaying()) {
            PlayerBusService playerService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
            try {
                playerService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean isReplaying() {
        return replaying;
    }

    public VoxEvalObserver getObserver() {
        return observer;
    }

    @Override
    public void setRecordLimit(int errorCode) {
        // Keeps the code locally and forwards it to the shared helper.
        lastErrorCode = errorCode;
        OralEvalServiceHelper.getInstance().setRecordLimit(errorCode);
    }

    private void onResultSent(JSONObject resultObj, boolean success, String code) {
    }

    private void handleErrorCode(int errorCode, VoxEvalRecordListener listener) {
        // Retryable codes go out as a result with resume=true and the code in brackets, e.g. errno
        // 5 gives a message ending in "[5]"; other codes go through onRecordError and
        // notifyErrorCode.
        if (OralEvalServiceHelper.isRetryError(errorCode)) {
            notifyError(errorCode, true, "抱歉，录音好像出了点问题，请重新录音[" + errorCode + "]", listener);
        } else {
            if (listener != null) {
                listener.onRecordError(errorCode);
            }
            getObserver().notifyErrorCode(errorCode);
        }
    }

    /**
     * Error results always carry a null VoxResult.
     */
    private void notifyError(int errno, boolean resume, String error, VoxEvalRecordListener listener) {
        if (listener != null) {
            listener.onRecordResult(errno, resume, error, null);
        }
        getObserver().notifyRecordError(errno, resume, error);
    }

    private void notifyResult(int errno, boolean resume, String error, VoxResult result, VoxEvalRecordListener listener) {
        // At an overall score of 85 or above any error text is blanked, e.g. overall 90 with "x"
        // sends "", while 84 keeps "x".
        if (result.overall >= 85) {
            error = "";
        }
        if (listener != null) {
            listener.onRecordResult(errno, resume, error, result);
        }

        getObserver().notifyRecordResult(errno, resume, error, result);
    }

    /**
     * Safe to call repeatedly; after the first close the field is null and later calls do nothing.
     */
    private void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }

    /**
     * Events are matched to this service by comparing the song URL with replayPath.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int state) {
            String audioPath = song.getUrl();
            if (!TextUtils.equals(audioPath, replayPath)) {
                // 非本服务创建的播放源不处理
                return;
            }

            // States 5 to 8 are handled as completion, 4 as start and -1 as an error; each case is
            // posted to the UI thread, so the flag and callbacks change there, not on the player's
            // thread.
            switch (state) {
                case 5:
                case 6:
                case 7:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            replaying = false;
                            if (replayListener != null) {
                                replayListener.onReplayComplete();
                            }
                            getObserver().notifyReplayComplete();
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            replaying = true;
                            if (replayListener != null) {
                                replayListener.onReplayStart();
                            }
                        }
                    });
                    break;
                case -1:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            replaying = false;
                            if (replayListener != null) {
                                replayListener.onReplayError(-1);
                            }
                            getObserver().notifyReplayError(-1);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setRefTime(long refTime) {
        // Read when the next start builds its config, where it is cast to int.
        this.autoStopTimeout = refTime;
    }

    @Override
    public void releaseAll() {
        if (playerBus != null) {
            // Unregisters the play-status listener added by startReplay; nothing happens if replay
            // was never started.
            playerBus.getPlayStatusObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    private boolean isOnline() {
        // Always false, so every isOnline check in this class takes its offline branch.
        return false;
    }


    /**
     * 构建评测启动配置
     *
     * @param jsonConfig 评测配置，Json格式
     * @return config OralEvalSDKFactory.StartConfig
     */
    private OralEvalSDKFactory.StartConfig buildStartConfig(String jsonConfig) {

        OralEvalSDKFactory.StartConfig config = new OralEvalSDKFactory.StartConfig(jsonConfig);
        if(!isOnline()){
            // 开启本地vad
            config.setVadEnable(true);
        }

        // VAD silence windows are 5000 ms after and before speech.
        config.setVadAfterMs(5000);

        config.setVadBeforeMs(5000);

        config.setBufferLog(true);

        // 不上报音量
        config.setVolumeReport(false);

        // Zero leaves the SDK's own auto-stop behaviour in place.
        if (autoStopTimeout != 0) {
            config.setAutoStopTimeout((int) autoStopTimeout);
        }

        // The uid is the MD5 digest of the logged-in user's id joined with a fixed suffix, so the
        // same user always gets the same uid.
        String uid = MD5Util.md5(com.cyvorio.en.utils.Utils.getLoginUser().userId + "UID_SALT_PLACEHOLDER");
        config.setUid(uid);

        // Requests non-MP3 audio from the SDK.
        config.setMp3Audio(false);

        return config;
    }

    private String buildRequestJson(String displayText) {
        // For "Hello" this yields a request holding AudioCheck true and DisplayText "Hello"; a put
        // failure is only printed, and the partial object is still returned.
        JSONObject jo = new JSONObject();
        try {
            jo.put("AudioCheck", true);
            jo.put("DisplayText", displayText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    private VoxResult buildResult(JSONObject resultObj, String audioUrl) {
        VoxResult voxResult = new VoxResult();
        voxResult.type = voxType;
        // The replay URL is the SDK's audio URL plus "/mobile", e.g. "u" becomes "u/mobile";
        // storing it in replayPath ties replay to the latest built result.
        voxResult.audioUrl = audioUrl + "/mobile";
        replayPath = voxResult.audioUrl;
        // recordId is the path set by setAudioPath, not an SDK id.
        voxResult.recordId = audioPath;
        if (resultObj != null) {
            voxResult.result = resultObj.toString();
            if (isOnline()) {
                OralEvalVoiceScoreUtil.fillAllScores(resultObj, voxResult);
            } else {
                // The offline fill gets the original text, punctuation included, not the stripped
                // display text.
                OralEvalVoiceScoreUtil.fillAllScoresByText(text, resultObj, voxResult);
            }

            // Assigned after the score fill, so the top-level "score" always decides overall; optInt
            // gives 0 when the key is missing.
            voxResult.overall = resultObj.optInt("score");
        }
        return voxResult;
    }
}
