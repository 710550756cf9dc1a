package com.cyvorio.rc.commons.services.voxeval;

/**
 * 评测录音回调。
 */
public interface VoxEvalRecordListener {

    /** 录音开始 */
    void onRecordStart();

    /** 不可重试的错误 */
    void onRecordError(int errorCode);

    /**
     * 评测结束。出错时 result 为 null，message 为提示文字。
     *
     * @param isFatal 为 true 时本次评测失败（可重试的错误也走这里）
     */
    void onRecordResult(int code, boolean isFatal, String message, VoxResult result);
}
