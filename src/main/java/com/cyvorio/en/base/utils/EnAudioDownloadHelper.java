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
        if (audioUrlList == null || audioUrlList.size() == 0 || !NetworkHelpers.a(BaseApp.a())) {
            LogUtil.a("SelectedReadingDownloadCard", "null");
            // Empty or null input still reaches the listener at once.
            notifyFinished();
            return;
        }
        LogUtil.a(logTag, "audioUrlList: " + audioUrlList.toString());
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
        LogUtil.a("onComplete", "downLoadStart");
        startDownloadTask(url);
    }

    private void startDownloadTask(String audioUrl) {
        LogUtil.a(logTag, "downLoadStart, url: " + audioUrl);
        try {
            // The existence check, the download target and isAudioCached all use the same
            // FileUtils.h path.
            File file = new File(FileUtils.h(audioUrl));
            if (file.exists()) {
                LogUtil.a(logTag, "downLoadStart, audioFile.exists(), url: " + audioUrl);
                downloadNext();
                return;
            }
            if (downloadManager == null) {
                // The listener is registered only once, with the first manager, so callbacks are
                // not duplicated.
                downloadManager = DownloadManager.a();
                downloadManager.a(taskListener);
                LogUtil.a(logTag, "downLoadStart, add mTaskListener");
            }
            currentTaskId = downloadManager.a(audioUrl);
            currentTask = downloadManager.b(currentTaskId);
            currentTask = downloadManager.a(currentTaskId, "eng_audio_task", audioUrl, FileUtils.h(audioUrl));
        } catch (Exception e) {
            // A failure here is only logged. The queue moves again only when the task listener
            // fires.
            LogUtil.b(logTag, "downLoadStart error" + e.toString());
        }
    }

    private boolean isTaskActive() {
        if (currentTask != null) {
            int status = currentTask.h();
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
            public void a(final Task task, final int status) {
                LogUtil.a(logTag, "onComplete" + status);
                // Queue changes happen on the UI thread. Every status, not just 0, 1 and 3,
                // advances to the next URL.
                UiThreadHandler.a((new Runnable() {
                    public void run() {
                        switch (status) {
                            case 0:
                                LogUtil.a(logTag, "onComplete Task success, url: " + task.a());
                                break;
                            case 1:
                            case 3:
                                LogUtil.a(logTag, "onComplete Task error, url: " + task.a());
                                handleDownloadError(task);
                                break;
                        }
                        downloadNext();
                    }
                }));
            }

            @Override
            public void a(Task task) {

            }

            @Override
            public void a(Task task, long currentState, long total) {

            }

            @Override
            public void b(Task task, long currentState, long total) {

            }
        };
    }

    private void handleDownloadError(Task task) {
        task.c(0);
        task.a(0);
        task.b(0);
        FileUtils.a(FileUtils.i(task.a()));
        LogUtil.a(logTag, "dealDownloadError delete tmp file, url: " + task.a());
    }

    public boolean isAudioCached(String audioUrl) {
        File audioFile = new File(FileUtils.h(audioUrl));
        return audioFile.exists();
    }

}
