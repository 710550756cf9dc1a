// Stand-in for the Unisound oral-evaluation SDK class com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory.
// The evaluation service can't be had here, so start() records from the microphone through
// Android's AudioRecord (16 kHz mono 16-bit), hands the PCM to the callback, writes the recording
// as a WAV file, and scores it from the recorded signal alone: the share of voiced 20 ms frames
// within the spoken stretch and the loudness of those frames. It recognises no words. Silence
// scores 0. The callbacks arrive on the main thread, in order.
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.unisound.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

public class OralEvalSDKFactory {

    public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
        Session session = new Session(context, config, callback);
        new Thread(session, "OralEval-" + session.audioId).start();
        return session;
    }

    /** What to evaluate (the request JSON: "DisplayText", "AudioCheck") and how to record. */
    public static class StartConfig {
        final String request;
        String serviceType;
        OralEvalEnum oralEvalMode;
        float scoreAdjust = 1f;
        boolean vadEnable;
        int vadAfterMs;
        int vadBeforeMs;
        boolean bufferLog;
        boolean volumeReport;
        int autoStopTimeout;
        String uid;
        boolean mp3Audio;

        public StartConfig(String request) {
            this.request = request;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public void setOralEvalMode(OralEvalEnum oralEvalMode) {
            this.oralEvalMode = oralEvalMode;
        }

        /** Factor the score is multiplied by (capped at 100). */
        public void setScoreAdjuest(float scoreAdjust) {
            this.scoreAdjust = scoreAdjust;
        }

        /** Stop by itself on silence: vadBeforeMs with no voice yet, or vadAfterMs after the voice. */
        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        public void setVadAfterMs(int vadAfterMs) {
            this.vadAfterMs = vadAfterMs;
        }

        public void setVadBeforeMs(int vadBeforeMs) {
            this.vadBeforeMs = vadBeforeMs;
        }

        public void setBufferLog(boolean bufferLog) {
            this.bufferLog = bufferLog;
        }

        public void setVolumeReport(boolean volumeReport) {
            this.volumeReport = volumeReport;
        }

        /** Stop by itself after this many ms of recording; 0 never. */
        public void setAutoStopTimeout(int autoStopTimeout) {
            this.autoStopTimeout = autoStopTimeout;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /** Only PCM (false) is recorded by the stand-in. */
        public void setMp3Audio(boolean mp3Audio) {
            this.mp3Audio = mp3Audio;
        }
    }

    private static final class Session implements IOralEvalSDK, Runnable {
        private static final int SAMPLE_RATE = 16000;
        private static final int FRAME = SAMPLE_RATE / 50;
        /** RMS a 20 ms frame needs to count as voiced (about -35 dBFS). */
        private static final double VOICE_RMS = 600;
        /** Mean voiced RMS that counts as full loudness (about -18 dBFS). */
        private static final double FULL_LOUDNESS_RMS = 4000;
        private static final AtomicInteger ids = new AtomicInteger();

        final int audioId = ids.incrementAndGet();
        private final Context context;
        private final StartConfig config;
        private final ICallback callback;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean stopRequested;

        private long samples;
        private int frames;
        private int voicedFrames;
        private double voicedRmsSum;
        private int firstVoiced = -1;
        private int lastVoiced = -1;
        private long lastVoicedEnd;
        private int clipped;

        Session(Context context, StartConfig config, ICallback callback) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.config = config;
            this.callback = callback;
        }

        @Override
        public void stop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            post(new Runnable() {
                public void run() {
                    callback.onStartOralEval();
                }
            });
            File dir = new File(context.getFilesDir(), "oraleval/" + System.currentTimeMillis() + "_" + audioId);
            AudioRecord record = null;
            RandomAccessFile wav = null;
            try {
                int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME * 2 * 10));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    fail(SDKError.RECORDER_UNAVAILABLE);
                    return;
                }
                record.startRecording();
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    fail(SDKError.RECORDER_UNAVAILABLE);
                    return;
                }
                dir.mkdirs();
                wav = new RandomAccessFile(new File(dir, "mobile"), "rw");
                wav.setLength(0);
                wav.write(new byte[44]);
                post(new Runnable() {
                    public void run() {
                        callback.onStart(Session.this, audioId);
                    }
                });
                EndReason reason = record(record, wav);
                if (reason == null) {
                    fail(SDKError.RECORDING_FAILED);
                    return;
                }
                record.stop();
                writeWavHeader(wav);
                wav.close();
                wav = null;
                final String result = buildResult();
                final String audioUrl = dir.getAbsolutePath();
                final EndReason endReason = reason;
                post(new Runnable() {
                    public void run() {
                        callback.onStop(Session.this, result, true, audioUrl, endReason);
                    }
                });
            } catch (IOException | RuntimeException e) {
                fail(e instanceof IOException ? SDKError.RECORDING_FAILED : SDKError.RECORDER_UNAVAILABLE);
            } finally {
                if (wav != null) {
                    try {
                        wav.close();
                    } catch (IOException ignored) {
                    }
                }
                if (record != null) {
                    record.release();
                }
            }
        }

        /** Records until stop(), silence (VAD) or the timeout; null when the microphone read fails. */
        private EndReason record(AudioRecord record, RandomAccessFile wav) throws IOException {
            short[] frame = new short[FRAME];
            while (!stopRequested) {
                int read = record.read(frame, 0, FRAME);
                if (read < 0) {
                    return null;
                }
                if (read == 0) {
                    continue;
                }
                final byte[] pcm = new byte[read * 2];
                double sumSquares = 0;
                for (int i = 0; i < read; i++) {
                    short s = frame[i];
                    pcm[2 * i] = (byte) s;
                    pcm[2 * i + 1] = (byte) (s >> 8);
                    sumSquares += (double) s * s;
                    if (s == Short.MAX_VALUE || s == Short.MIN_VALUE) {
                        clipped++;
                    }
                }
                wav.write(pcm);
                samples += read;
                final double rms = Math.sqrt(sumSquares / read);
                if (rms >= VOICE_RMS) {
                    voicedFrames++;
                    voicedRmsSum += rms;
                    if (firstVoiced < 0) {
                        firstVoiced = frames;
                    }
                    lastVoiced = frames;
                    lastVoicedEnd = samples;
                }
                frames++;
                post(new Runnable() {
                    public void run() {
                        callback.onAudioData(Session.this, pcm, 0, pcm.length);
                        if (config.volumeReport) {
                            callback.onVolume(Session.this, (int) Math.min(100, Math.round(100 * rms / FULL_LOUDNESS_RMS)));
                        }
                    }
                });
                long recordedMs = samples * 1000 / SAMPLE_RATE;
                if (config.autoStopTimeout > 0 && recordedMs >= config.autoStopTimeout) {
                    return EndReason.TIMEOUT;
                }
                if (config.vadEnable) {
                    if (firstVoiced < 0 && config.vadBeforeMs > 0 && recordedMs >= config.vadBeforeMs) {
                        return EndReason.VAD;
                    }
                    if (firstVoiced >= 0 && config.vadAfterMs > 0 && (samples - lastVoicedEnd) * 1000 / SAMPLE_RATE >= config.vadAfterMs) {
                        return EndReason.VAD;
                    }
                }
            }
            return EndReason.USER_STOP;
        }

        /**
         * Score 0..100 = (60 x voiced share of the spoken stretch + 40 x loudness of the voiced
         * frames) x the configured adjustment; "fluency" is the voiced share in percent.
         */
        private String buildResult() {
            double voicedShare = voicedFrames == 0 ? 0 : (double) voicedFrames / (lastVoiced - firstVoiced + 1);
            double loudness = voicedFrames == 0 ? 0 : Math.min(1, voicedRmsSum / voicedFrames / FULL_LOUDNESS_RMS);
            int score = (int) Math.min(100, Math.round((60 * voicedShare + 40 * loudness) * config.scoreAdjust));
            JSONObject request;
            try {
                request = new JSONObject(config.request);
            } catch (JSONException e) {
                request = new JSONObject();
            }
            try {
                JSONObject line = new JSONObject();
                line.put("sample", request.optString("DisplayText"));
                line.put("score", score);
                line.put("fluency", Math.round(100 * voicedShare));
                JSONObject result = new JSONObject();
                result.put("score", score);
                result.put("lines", new JSONArray().put(line));
                if (request.optBoolean("AudioCheck")) {
                    JSONObject audioCheck = new JSONObject();
                    audioCheck.put("volume", Math.round(100 * loudness));
                    audioCheck.put("clipping", clipped);
                    audioCheck.put("emptyAudio", voicedFrames == 0);
                    result.put("audioCheck", audioCheck);
                }
                return result.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private void writeWavHeader(RandomAccessFile wav) throws IOException {
            int dataBytes = (int) (samples * 2);
            wav.seek(0);
            wav.writeBytes("RIFF");
            wav.writeInt(Integer.reverseBytes(36 + dataBytes));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            wav.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            wav.writeShort(Short.reverseBytes((short) 2));
            wav.writeShort(Short.reverseBytes((short) 16));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes(dataBytes));
        }

        private void fail(int errno) {
            final SDKError error = new SDKError(errno);
            post(new Runnable() {
                public void run() {
                    callback.onError(Session.this, error, null);
                }
            });
        }

        private void post(Runnable runnable) {
            main.post(runnable);
        }
    }
}
