// Stand-in for the Unisound oral-evaluation SDK interface com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK:
// one running evaluation (made by OralEvalSDKFactory.start) and the callbacks it reports through.
package com.unisound.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {

    /** Ends the recording; the result then arrives through ICallback.onStop. */
    void stop();

    interface ICallback {

        /** The evaluation is set up and about to open the microphone. */
        void onStartOralEval();

        /** The microphone records; audioId names this recording. */
        void onStart(IOralEvalSDK sdk, int audioId);

        /** Volume 0..100 of the latest audio, when StartConfig.setVolumeReport(true). */
        void onVolume(IOralEvalSDK sdk, int volume);

        /** Recorded 16 kHz mono 16-bit little-endian PCM, data[offset, offset + len). */
        void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);

        /** Opus-encoded audio; the stand-in records PCM only and never calls it. */
        void onOpusData(IOralEvalSDK sdk, byte[] data, int offset, int len);

        /** The result JSON (top-level "score" 0..100), and where the recording was written: audioUrl + "/mobile". */
        void onStop(IOralEvalSDK sdk, String result, boolean isLocal, String audioUrl, EndReason endReason);

        void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

        /** A result delivered later by a server; the stand-in evaluates at once and never calls it. */
        void onAsyncResult(IOralEvalSDK sdk, String audioUrl);

        /** The evaluation was dropped without a result; the stand-in has no cancel and never calls it. */
        void onCancel();
    }

    /** Why the recording ended. */
    enum EndReason {
        /** stop() was called. */
        USER_STOP,
        /** Voice activity detection heard silence for the configured time. */
        VAD,
        /** The auto-stop timeout was reached. */
        TIMEOUT
    }

    /** Error of an offline engine; the stand-in has none, so onError gets null. */
    class OfflineSDKError {
    }
}
