package com.cyvorio.en.base.utils;

import android.text.TextUtils;

import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.download.DownloadManager;
import com.hyena.framework.download.Task;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a list of audio URLs one at a time and skips empty URLs and files already on disk.
 */
public class EnAudioDownloadHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EnAudioDownloadHelper instance;
    private DownloadFinishedListener finishedListener;
    private final String logTag = "EnAudioDownloadHelper";
    private List<String> pendingUrls = new ArrayList<>();
    private DownloadManager downloadManager;
    private Task.TaskListener taskListener;
    private String currentTaskId;
    private Task currentTask;

    public interface DownloadFinishedListener {
        void onDownloadFinished();
    }

    private EnAudioDownloadHelper() {
        initTaskListener();
    }

    public static EnAudioDownloadHelper getInstance() {
        if (instance == null) {
            synchronized (EnAudioDownloadHelper.class) {
                if (instance == null) {
                    instance = new EnAudioDownloadHelper();
                }
            }
        }
        return instance;
    }

    public void startDownload(List<String> audioUrlList, DownloadFinishedListener listener) {
        // Each call replaces the listener, so an earlier caller is no longer notified.
        this.finishedListener = listener;
        if (audioUrlList == null || audioUrlList.size() == 0 || !NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            LogUtil.d("SelectedReadingDownloadCard", "null");
            // Empty or null input still reaches the listener at once.
            notifyFinished();
            return;
        }
        LogUtil.d(logTag, "audioUrlList: " + audioUrlList.toString());
        // Any URLs still queued from an earlier call are discarded.
        pendingUrls.clear();
        pendingUrls.addAll(audioUrlList);
        downloadNext();
    }

    private void downloadNext() {
        if (pendingUrls.size() > 0) {
            String url = pendingUrls.get(0);
            pendingUrls.remove(0);
            downloadUrl(url);
        } else {
            notifyFinished();
        }
    }

    private void downloadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Empty and already-cached URLs move on by direct recursion, so a long run of them
            // deepens the stack.
            downloadNext();
            return;
        }
        if (isTaskActive()) {
            // The URL was already taken off the queue, so returning here drops it from this run.
            return;
        }
        LogUtil.d("onComplete", "downLoadStart");
        startDownloadTask(url);
    }

    private void startDownloadTask(String audioUrl) {
        LogUtil.d(logTag, "downLoadStart, url: " + audioUrl);
        try {
            // The existence check, the download target and isAudioCached all use the same
            // FileUtils.h path.
            File file = new File(FileUtils.getDownloadPath(audioUrl));
            if (file.exists()) {
                LogUtil.d(logTag, "downLoadStart, audioFile.exists(), url: " + audioUrl);
                downloadNext();
                return;
            }
            if (downloadManager == null) {
                // The listener is registered only once, with the first manager, so callbacks are
                // not duplicated.
                downloadManager = DownloadManager.getInstance();
                downloadManager.addTaskListener(taskListener);
                LogUtil.d(logTag, "downLoadStart, add mTaskListener");
            }
            currentTaskId = downloadManager.getTaskId(audioUrl);
            currentTask = downloadManager.getTask(currentTaskId);
            currentTask = downloadManager.addTask(currentTaskId, "eng_audio_task", audioUrl, FileUtils.getDownloadPath(audioUrl));
        } catch (Exception e) {
            // A failure here is only logged. The queue moves again only when the task listener
            // fires.
            LogUtil.error(logTag, "downLoadStart error" + e.toString());
        }
    }

    private boolean isTaskActive() {
        if (currentTask != null) {
            int status = currentTask.getStatus();
            return status == 4 || status == 1 || status == 2;
        }
        return false;
    }

    private void notifyFinished() {
        if (finishedListener != null) {
            finishedListener.onDownloadFinished();
        }
    }

    private void initTaskListener() {
        taskListener = new Task.TaskListener() {
            @Override
            public void onComplete(final Task task, final int status) {
                LogUtil.d(logTag, "onComplete" + status);
                // Queue changes happen on the UI thread. Every status, not just 0, 1 and 3,
                // advances to the next URL.
                UiThreadHandler.post((new Runnable() {
                    public void run() {
                        switch (status) {
                            case 0:
                                LogUtil.d(logTag, "onComplete Task success, url: " + task.getUrl());
                                break;
                            case 1:
                            case 3:
                                LogUtil.d(logTag, "onComplete Task error, url: " + task.getUrl());
                                handleDownloadError(task);
                                break;
                        }
                        downloadNext();
                    }
                }));
            }

            @Override
            public void onReady(Task task) {

            }

            @Override
            public void onStart(Task task, long currentState, long total) {

            }

            @Override
            public void onProgress(Task task, long currentState, long total) {

            }
        };
    }

    private void handleDownloadError(Task task) {
        task.setStatus(0);
        task.setProgress(0);
        task.setDownloadedSize(0);
        FileUtils.deleteFile(FileUtils.getTempPath(task.getUrl()));
        LogUtil.d(logTag, "dealDownloadError delete tmp file, url: " + task.getUrl());
    }

    public boolean isAudioCached(String audioUrl) {
        File audioFile = new File(FileUtils.getDownloadPath(audioUrl));
        return audioFile.exists();
    }

}
