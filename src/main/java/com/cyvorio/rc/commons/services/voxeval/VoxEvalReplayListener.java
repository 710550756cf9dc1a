/*
 * Callback for replay start, completion and errors reported by int code.
 */
package com.cyvorio.rc.commons.services.voxeval;

/**
 * 录音回放回调。
 */
public interface VoxEvalReplayListener {

    void onReplayStart();

    void onReplayComplete();

    void onReplayError(int errorCode);
}
