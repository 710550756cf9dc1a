package com.cyvorio.rc.commons.xutils.en;

import android.text.TextUtils;

import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.database.DataBaseManager;
import com.hyena.framework.download.DownloadManager;
import com.hyena.framework.download.Task;
import com.hyena.framework.download.db.DownloadTable;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 遍历链接，判断本地是否存在相同链接文件; 有则直接返回，无则开始下载；
 *
 */

public class EnDownloadUtils {

    private final String TAG = "EnDownloadUtils";

    private Task currentTask;
    private List<String> pendingUrls;

    private String targetDir;
    private String currentFilePath;
    private String category;
    private DownloadListener listener;
    private DownloadManager downloadManager;
    DownloadTable downloadTable;

    public interface DownloadListener {
        void onStart(String url);

        void onProgress(String url, int progress);

        void onSuccess(String url, String path);

        void onError(int code, String url);

        void onAllCompleted();
    }


    private volatile static EnDownloadUtils instance;

    /**
     * Uses double-checked locking. Because instance is volatile, other threads see it only after
     * it is fully constructed.
     */
    public static EnDownloadUtils getInstance() {
        if (instance == null) {
            synchronized (EnDownloadUtils.class) {
                if (instance == null) {
                    instance = new EnDownloadUtils();
                }
            }
        }
        return instance;
    }

    public EnDownloadUtils() {
        downloadTable = DataBaseManager.getInstance().getTable(DownloadTable.class);
    }

    /**
     * 开始批量下载
     */
    public void startDownload(List<String> urls, String targetDir, String category, DownloadListener listener) {
        // Cancels any earlier batch and drops its listener before the new one is stored, so
        // callbacks reach only the newest caller.
        reset();
        this.listener = listener;
        this.targetDir = targetDir;
        this.category = category;
        // A null or empty list reports onAllCompleted at once and starts nothing.
        if (urls == null || urls.size() == 0) {
            this.listener.onAllCompleted();
            return;
        }
        if (pendingUrls == null) {
            pendingUrls = new ArrayList<>();
        }
        // Urls are taken in order, one at a time. Each finished task starts the next one.
        pendingUrls.addAll(urls);
        downloadNext();
    }

    /**
     * Drops the manager reference so the next task attaches taskListener again.
     */
    public void reset() {
        if (listener != null) {
            listener = null;
        }
        if (currentTask !=null){
            currentTask.cancel();
            currentTask = null;
        }
        if (downloadManager != null) {
            downloadManager.cancelAll();
            downloadManager.clearTasks();
            downloadManager.removeTaskListener(taskListener);
            downloadManager = null;
        }
        if (pendingUrls != null) {
            pendingUrls.clear();
        }
    }
///////////////////////////////private.///////////////////////////////////////

    /**
     * 队列出列
     */
    private void downloadNext() {
        // When the queue is empty, nothing more is started.
        if (pendingUrls.size() > 0) {
            String url = pendingUrls.get(0);
            pendingUrls.remove(0);
            dispatchUrl(url);
        }
    }

    private void dispatchUrl(String urlIndex) {
        // Empty urls are skipped by moving straight to the next one.
        if (TextUtils.isEmpty(urlIndex)) {
            downloadNext();
        } else {
            startDownloadTask(urlIndex);
        }
    }

    /**
     * 开启一个下载任务
     */
    private void startDownloadTask( final String url) {
        LogUtil.debug(TAG, "downLoadStart, url: " + url);
        try {
            // Files are named after the url's file name, so two urls with the same name share one
            // file.
            currentFilePath = targetDir + FileUtils.getUrlFileName(url);
            File audioFile = new File(currentFilePath);
            // A non-empty existing file counts as done and is reported as success without creating
            // a task.
            if (audioFile.exists() && audioFile.length() > 0) {
                listener.onSuccess(url, audioFile.getAbsolutePath());
                LogUtil.debug(TAG, "downLoadStart, audioFile.exists(), url: " + url);
                downloadNext();
            } else {
                FileUtils.createFile(currentFilePath);
                // The manager is set up once per batch. Old tasks are cleared before taskListener
                // is attached.
                if (downloadManager == null) {
                    downloadManager = DownloadManager.getInstance();
                    downloadManager.cancelAll();
                    downloadManager.clearTasks();
                    downloadManager.addTaskListener(taskListener);
                    LogUtil.debug(TAG, "downLoadStart, add mTaskListener");
                }
                // 获取对应的task id
                String taskid = downloadManager.getTaskId(url);
                // 如果没有下载完成的文件，说明是要被删除的下载任务
                if (!audioFile.exists()) {
                    downloadTable.deleteByTaskId(taskid);
                }
                currentTask = downloadManager.getTask(taskid);
                // The added task becomes currentTask, which is the one reset cancels.
                currentTask = downloadManager.addTask(taskid, category, url,
                        currentFilePath);
            }
        } catch (Exception e) {
            // Exceptions are only logged and downloadNext is not called, so the remaining urls are
            // not started.
            LogUtil.error(TAG, "downLoadStart error" + e.toString());
        }
    }

    private Task.TaskListener taskListener = new Task.TaskListener() {

        @Override
        public void onStart(Task task, long startPos, long endPos) {
            listener.onStart(task.getUrl());
        }

        @Override
        public void onReady(Task task) {}

        @Override
        public void onProgress(Task task, long cur, long total) {
            // Gives a whole percent, e.g. 512 of 2048 gives 25. A total of 0 throws
            // ArithmeticException.
            listener.onProgress(task.getUrl(), (int) (cur * 100 / total));
        }

        @Override
        public void onComplete(final Task task, final int resultCode) {
            LogUtil.debug(TAG, "onComplete" + resultCode);
            // Results are handled on the UI thread, which also starts the next url.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 0 is success and 1 and 3 are errors. Any other code is ignored but still
                    // advances the queue.
                    switch (resultCode) {
                        case Task.RESULT_SUCCESS:
                            if (listener != null) {
                                listener.onSuccess(task.getUrl(), targetDir + FileUtils.getUrlFileName(task.getUrl()));
                            }
                            LogUtil.debug(TAG, "onComplete Task success, url: " + task.getUrl());
                            break;
                        case Task.RESULT_ERROR:
                        case Task.RESULT_FAILED:
                            LogUtil.debug(TAG, "onComplete Task error, url: " + task.getUrl());
                            handleDownloadError(task);
                            if (listener != null) {
                                listener.onError(resultCode, task.getUrl());
                            }
                            break;
                        default:
                            break;
                    }
                    downloadNext();
                }
            });
        }
    };

    /**
     * 对于下载失败，我们的策略是清空该任务的下载进度，包括已经下载的部分数据
     */
    private void handleDownloadError(final Task task) {
        task.setStatus(0);
        task.setProgress(0);
        task.setDownloadedSize(0);
        // Deletes the file by name inside targetDir, the same path startDownloadTask builds.
        FileUtils.deleteFile(new File(targetDir), FileUtils.getUrlFileName(task.getUrl()));
        LogUtil.debug(TAG, "dealDownloadError delete tmp file, url: " + task.getUrl());
    }

}
