/*
 * Keeps two separate listener lists, one for recording events and one for replay events, and each
 * notify method calls the matching callback on every listener in its list. Each loop walks a fresh
 * copy of the list, so changes made to the list during a callback do not affect the pass in
 * progress or throw a ConcurrentModificationException.
 */
package com.cyvorio.rc.commons.services.voxeval;

import java.util.ArrayList;
import java.util.List;

/**
 * 把评测服务的录音与回放事件转发给所有监听者。
 */
public class VoxEvalObserver {

    private List<VoxEvalRecordListener> recordListeners = new ArrayList<VoxEvalRecordListener>();
    private List<VoxEvalReplayListener> replayListeners = new ArrayList<VoxEvalReplayListener>();

    public void notifyRecordStart() {
        for (VoxEvalRecordListener listener : new ArrayList<VoxEvalRecordListener>(recordListeners)) {
            listener.onRecordStart();
        }
    }

    public void notifyErrorCode(int errorCode) {
        for (VoxEvalRecordListener listener : new ArrayList<VoxEvalRecordListener>(recordListeners)) {
            listener.onRecordError(errorCode);
        }
    }

    /** 出错也以结果回调送出，结果为 null */
    public void notifyRecordError(int code, boolean isFatal, String message) {
        // Errors reach listeners through onRecordResult with a null result; onRecordError is
        // called only from notifyErrorCode.
        notifyRecordResult(code, isFatal, message, null);
    }

    public void notifyRecordResult(int code, boolean isFatal, String message, VoxResult result) {
        for (VoxEvalRecordListener listener : new ArrayList<VoxEvalRecordListener>(recordListeners)) {
            listener.onRecordResult(code, isFatal, message, result);
        }
    }

    public void notifyReplayComplete() {
        for (VoxEvalReplayListener listener : new ArrayList<VoxEvalReplayListener>(replayListeners)) {
            listener.onReplayComplete();
        }
    }

    public void notifyReplayError(int errorCode) {
        for (VoxEvalReplayListener listener : new ArrayList<VoxEvalReplayListener>(replayListeners)) {
            listener.onReplayError(errorCode);
        }
    }
}
