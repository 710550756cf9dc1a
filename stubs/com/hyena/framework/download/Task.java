// Stand-in for the maker's framework class com.hyena.framework.download.Task: one file download run
// by DownloadManager, with its status and sizes; reports to its TaskListener (the manager's, which
// passes everything on to the listeners added to the manager).
package com.hyena.framework.download;

public abstract class Task {

    /** Status values (getStatus); 4, 1 and 2 count as active for the app. */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_STOPPED = 3;
    public static final int STATUS_DOWNLOADING = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_ERROR = 6;

    /** Result codes of TaskListener.onComplete. */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_CANCELLED = 2;
    public static final int RESULT_FAILED = 3;

    protected int status = STATUS_IDLE;
    private int progress;
    private long downloadedSize;
    private long totalSize;
    private volatile boolean stopped;
    private TaskListener taskListener;
    String taskId;

    public abstract String getUrl();

    public abstract String getFilePath();

    public abstract String getResourceName();

    public abstract int getTaskType();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRunning() {
        return status == STATUS_DOWNLOADING;
    }

    /** Percent done. */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadedSize(long size) {
        downloadedSize = size;
    }

    public void setTotalSize(long size) {
        totalSize = size;
    }

    /** Stops the transfer; the listener then gets onComplete(task, RESULT_CANCELLED). */
    public void stop() {
        stopped = true;
    }

    public void cancel() {
        stop();
    }

    public boolean isStopped() {
        return stopped;
    }

    public TaskListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(TaskListener listener) {
        taskListener = listener;
    }

    /** Called by the Downloader once the whole file is written. */
    public void onDownloadComplete(Downloader downloader) {
        setStatus(STATUS_COMPLETED);
        if (taskListener != null) {
            taskListener.onComplete(this, RESULT_SUCCESS);
        }
    }

    public interface TaskListener {
        void onReady(Task task);

        void onStart(Task task, long downloaded, long total);

        void onProgress(Task task, long downloaded, long total);

        void onComplete(Task task, int result);
    }
}
