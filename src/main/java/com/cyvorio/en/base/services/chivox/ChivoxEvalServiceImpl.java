/*
 * Records the microphone as 16 kHz mono 16-bit PCM into a WAV file on a background thread, then
 * has the Chivox CoreEngine score it against a reference and posts the VoxResult to the caller's
 * listener and the shared observer on the main thread. The scored file becomes the replay path,
 * which startReplay plays through the player bus and follows via a status listener registered on
 * first replay. recording is shared between callers and the record thread: clearing it ends the
 * capture loop, and startRecord does nothing while it is set.
 */
package com.cyvorio.en.base.services.chivox;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.chivox.cube.CoreEngine;
import com.chivox.cube.pattern.RefText;
import com.cyvorio.rc.commons.services.voxeval.ChiVoiceScoreUtil;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalObserver;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalReplayListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.Utils;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.UiThreadHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;

/**
 * VoxEvalService on the Chivox engine ("vox_eval_srv"): records 16 kHz mono PCM into a WAV file
 * until stopRecord (or the record limit / ref time), has the engine score it against the reference
 * and reports the VoxResult; the recording can then be replayed through the player bus.
 */
public class ChivoxEvalServiceImpl implements VoxEvalService {
    /**
     * Samples per second; with 2-byte mono samples, one second of audio is 32000 bytes.
     */
    private static final int SAMPLE_RATE = 16000;

    private Context context;
    private String audioPath;
    private String replayPath;
    private int recordLimitSeconds;
    /**
     * Maximum recording length in ms, compared with elapsed ms on the record thread.
     */
    private long refTime;
    /**
     * Volatile because stopRecord and release clear it from another thread while the record loop
     * reads it.
     */
    private volatile boolean recording;
    private boolean replaying;
    private VoxEvalReplayListener replayListener;
    private PlayerBusService playerBus;
    private final VoxEvalObserver observer = new VoxEvalObserver();

    @Override
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setRecordLimit(int timeLength) {
        recordLimitSeconds = timeLength;
    }

    @Override
    public void setRefTime(long refTime) {
        this.refTime = refTime;
    }

    @Override
    public void setAudioPath(String path) {
        audioPath = path;
    }

    @Override
    public void startRecordWithText(Context context, VoxType type, long wId, String refText, VoxEvalRecordListener listener) {
        // The single text is wrapped into a RefText keyed by the word id; the plain text is also
        // passed so scores can be filled by text.
        startRecord(context, type, Utils.buildRefText(Collections.singletonList(refText), String.valueOf(wId)), refText, listener);
    }

    @Override
    public void startRecordWithSample(Context context, VoxType type, String refText, VoxEvalRecordListener listener) {
        startRecordWithText(context, type, 0, refText, listener);
    }

    @Override
    public void startRecordWithRef(Context context, VoxType type, long wId, RefText refText, VoxEvalRecordListener listener) {
        // Only the RefText is passed, so scores are filled from the engine answer without a text.
        startRecord(context, type, refText, null, listener);
    }

    private void startRecord(Context context, final VoxType type, final RefText refText, final String text,
                             final VoxEvalRecordListener listener) {
        if (recording) {
            return;
        }
        if (this.context == null) {
            // Initializes from the caller's context when initialize was not called first.
            initialize(context);
        }
        // Written where Wav2acc reads the recording (FileUtils.getAudioFilePath of the record id).
        final File wavFile = new File(FileUtils.getAudioFilePath(this.context, TextUtils.isEmpty(audioPath) ? "record" : audioPath));
        // At least 4096 bytes, or the platform minimum for this format if that is larger.
        final int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An exception creating or starting the recorder is reported as error -1 on the main
            // thread and leaves recording false.
            audioRecord.startRecording();
        } catch (Exception e) {
            notifyError(-1, listener);
            return;
        }
        // Set only once the recorder runs, before the start callbacks and the thread.
        recording = true;
        if (listener != null) {
            listener.onRecordStart();
        }
        observer.notifyRecordStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Effective limit in ms: the record limit in seconds times 1000 (none if 0 or
                // less), cut to refTime when that is positive; e.g. 10 s and refTime 6000 stop
                // after 6000 ms.
                long limit = recordLimitSeconds > 0 ? recordLimitSeconds * 1000L : Long.MAX_VALUE;
                if (refTime > 0) {
                    limit = Math.min(limit, refTime);
                }
                long start = System.currentTimeMillis();
                boolean written = true;
                try (RandomAccessFile out = new RandomAccessFile(wavFile, "rw")) {
                    out.setLength(0);
                    // Reserves the 44-byte WAV header, written once the data length is known.
                    out.write(new byte[44]);
                    byte[] buffer = new byte[bufferSize];
                    // Ends on stopRecord, release or the time limit; non-positive read results are
                    // skipped.
                    while (recording && System.currentTimeMillis() - start < limit) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    writeWavHeader(out);
                } catch (IOException e) {
                    e.printStackTrace();
                    written = false;
                }
                // The recorder is stopped and released whether or not the file was written, and
                // recording is cleared before scoring, so a new recording may start during
                // evaluation.
                audioRecord.stop();
                audioRecord.release();
                recording = false;
                if (written) {
                    evaluate(type, refText, text, wavFile, listener);
                } else {
                    notifyError(-1, listener);
                }
            }
        }).start();
    }

    private void evaluate(VoxType type, RefText refText, String text, File wavFile, final VoxEvalRecordListener listener) {
        try {
            // Runs on the record thread; any exception here, including a non-JSON answer, becomes
            // error -1.
            JSONObject res = new JSONObject(CoreEngine.evaluate(context, type.toString(), refText, wavFile.getAbsolutePath()));
            final VoxResult result = new VoxResult();
            result.type = type;
            result.audioUrl = wavFile.getAbsolutePath();
            result.recordId = audioPath;
            result.result = res.toString();
            if (text != null) {
                ChiVoiceScoreUtil.fillAllScoresByText(text, res, result);
            } else {
                ChiVoiceScoreUtil.fillAllScores(res, result);
            }
            // Read after the fill helpers ran, so overall holds the engine's value.
            result.overall = res.optInt("overall");
            // Only a scored recording becomes replayable.
            replayPath = result.audioUrl;
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRecordResult(0, false, "", result);
                    }
                    observer.notifyRecordResult(0, false, "", result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1, listener);
        }
    }

    private void notifyError(final int code, final VoxEvalRecordListener listener) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The user message carries the code in brackets; the error flag is true and no
                // result is passed.
                String message = "抱歉，录音好像出了点问题，请重新录音[" + code + "]";
                if (listener != null) {
                    listener.onRecordResult(code, true, message, null);
                }
                observer.notifyRecordError(code, true, message);
            }
        });
    }

    /**
     * Rewrites the reserved header as little-endian PCM fields: chunk size data+36, 16-byte fmt
     * chunk, format 1, one channel, 16000 Hz, byte rate 32000, block align 2, 16 bits, then the
     * data size. E.g. 3 s of audio is 96000 data bytes and chunk size 96036.
     */
    private static void writeWavHeader(RandomAccessFile out) throws IOException {
        // The data length is the file length minus the header, so this must run after all audio is
        // written.
        long dataLength = out.length() - 44;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }

    @Override
    public void stopRecord() {
        recording = false;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean isReplaying() {
        return replaying;
    }

    @Override
    public void startReplay(Context context, VoxEvalReplayListener listener) {
        // Ignored while a replay runs or before any recording has been scored.
        if (replaying || TextUtils.isEmpty(replayPath)) {
            return;
        }
        replaying = true;
        replayListener = listener;
        if (playerBus == null) {
            // Looked up and subscribed only once; the listener stays registered until releaseAll.
            playerBus = (PlayerBusService) context.getSystemService("player_bus");
            playerBus.getPlayStatusObserver().addPlayStatusChangeListener(playStatusListener);
        }
        try {
            // Whatever the bus was playing is stopped before the recording plays.
            playerBus.stop();
            playerBus.play(new Song(true, replayPath, null));
        } catch (Exception e) {
            e.printStackTrace();
            replaying = false;
            if (replayListener != null) {
                replayListener.onReplayError(-1);
            }
            observer.notifyReplayError(-1);
        }
    }

    private final PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, final int state) {
            // Reports about other songs on the shared bus are ignored by comparing their URL with
            // the replay path.
            if (!TextUtils.equals(song.getUrl(), replayPath)) {
                return;
            }
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Bus state 4 reports the start, states 5 through 8 end the replay as complete
                    // and -1 as an error; other states are ignored. The replaying flag is cleared
                    // only here, on the main thread.
                    if (state == 4) {
                        if (replayListener != null) {
                            replayListener.onReplayStart();
                        }
                    } else if (state >= 5 && state <= 8) {
                        replaying = false;
                        if (replayListener != null) {
                            replayListener.onReplayComplete();
                        }
                        observer.notifyReplayComplete();
                    } else if (state == -1) {
                        replaying = false;
                        if (replayListener != null) {
                            replayListener.onReplayError(-1);
                        }
                        observer.notifyReplayError(-1);
                    }
                }
            });
        }
    };

    public VoxEvalObserver getObserver() {
        return observer;
    }

    @Override
    public void release() {
        recording = false;
        // Stops the bus only when this service is replaying, so other playback is left alone;
        // replaying is cleared by the status listener, not here.
        if (replaying && playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void releaseAll() {
        // Stops any recording or replay through release, then unsubscribes from the bus.
        release();
        if (playerBus != null) {
            playerBus.getPlayStatusObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }
}
