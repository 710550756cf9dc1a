package com.cyvorio.base.service.upload;

/**
 * Upload callbacks; they arrive on the upload thread, except onUploadComplete (main thread).
 */
public interface UploadListener {

    void onUploadStarted(UploadTask task);

    void onUploadProgress(UploadTask task, double progress);

    void onUploadComplete(UploadTask task, String url);

    void onUploadError(UploadTask task, int errorCode, String errorInfo, String response);

    /**
     * An attempt failed and the upload is tried again.
     */
    default void onRetry(UploadTask task, int errorCode, String errorInfo, String response) {
    }

    /**
     * The file is stored: storeType is the task type, remotePath its key on the server.
     */
    default void onUploadStored(UploadTask task, int storeType, String localPath, String remotePath) {
    }
}
