// Stand-in for the Unisound oral-evaluation SDK class com.unisound.edu.oraleval.sdk.sep15.SDKError:
// why an evaluation failed, as an error number. The stand-in fails only when the microphone can't
// be opened or read.
package com.unisound.edu.oraleval.sdk.sep15;

public class SDKError {

    /** The microphone could not be opened (no RECORD_AUDIO permission or no input device). */
    public static final int RECORDER_UNAVAILABLE = -3001;
    /** Reading from the microphone failed, or the recording could not be written. */
    public static final int RECORDING_FAILED = -3002;

    public final int errno;

    public SDKError(int errno) {
        this.errno = errno;
    }

    @Override
    public String toString() {
        return "SDKError(" + errno + ")";
    }
}
