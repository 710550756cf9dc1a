package com.cyvorio.rc.commons.services.engrole;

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
 * 下载英语角色音频文件，使用单例模式，确保只有一个任务在进行
 *
 */
public class EnAudioDownloadHelper {

    public interface DownloadFinishedListener {
        void onFinished();
    }

    private final String TAG = "EnAudioDownloadHelper";

    /**
     * Volatile together with the double check in getInstance gives one shared instance across
     * threads.
     */
    private volatile static EnAudioDownloadHelper instance = null;

    private EnAudioDownloadHelper() {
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

    private DownloadManager downloadManager;

    private String currentTaskId = null;
    private Task currentTask = null;

    private DownloadFinishedListener finishedListener;

    /**
     * Each call replaces the finish listener. A null or empty list, or a failed NetworkHelpers
     * check, calls the listener at once.
     */
    public void download(List<String> audios, DownloadFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
        if (audios == null || audios.size() == 0 || !NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            LogUtil.d("SelectedReadingDownloadCard", "null");
            notifyFinished();
        } else {
            LogUtil.d(TAG, "audioUrlList: " + audios.toString());
            // URLs still queued from an earlier call are dropped.
            pendingUrls.clear();
            pendingUrls.addAll(audios);
            downloadNext();
        }
    }

    /**
     * Takes the queue head. An empty queue means every URL is done, so the listener is notified.
     */
    private void downloadNext() {
        if (pendingUrls.size() > 0) {
            String audioUrl = pendingUrls.get(0);
            pendingUrls.remove(0);
            downloadIfNeeded(audioUrl);
        } else {
            notifyFinished();
        }
    }

    private void downloadIfNeeded(String audioUrl) {
        // Empty entries are skipped without starting a task.
        if (TextUtils.isEmpty(audioUrl)) {
            downloadNext();
        } else {
            if (!isCurrentTaskActive()) {
                LogUtil.d("onComplete", "downLoadStart");
                startDownload(audioUrl);
            }
        }
    }

    private List<String> pendingUrls = new ArrayList<String>();

    /**
     * 本地文件不存在时，把音频加入downloadManager下载
     *
     * @param audioUrl
     *            音频文件URl
     */
    private void startDownload(String audioUrl) {
        LogUtil.d(TAG, "downLoadStart, url: " + audioUrl);
        try {
            // The file is already downloaded, so move on to the next URL without creating a task.
            if (new File(FileUtils.getDownloadPath(audioUrl)).exists()) {
                LogUtil.d(TAG, "downLoadStart, audioFile.exists(), url: " + audioUrl);
                downloadNext();
                return;
            }
            // The manager is fetched and the listener added only once, so completions are not
            // reported twice.
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
                downloadManager.addTaskListener(mTaskListener);
                LogUtil.d(TAG, "downLoadStart, add mTaskListener");
            }
            currentTaskId = downloadManager.getTaskId(audioUrl);

            currentTask = downloadManager.getTask(currentTaskId);
            currentTask = downloadManager.addTask(currentTaskId,
                    "eng_audio_task",
                    audioUrl,
                    FileUtils.getTempPath(audioUrl));

        } catch (Exception e) {
            LogUtil.error(TAG, "downLoadStart error" + e.toString());
        }
    }

    public boolean isAudioDownloaded(String url) {
        File audioFile = new File(FileUtils.getDownloadPath(url));
        return audioFile.exists();
    }

    /**
     * Only statuses 4, 1 and 2 count as active. With no task yet, nothing is active.
     */
    private boolean isCurrentTaskActive() {
        if (currentTask != null) {
            final int status = currentTask.getStatus();
            return status == 4
                    || status == 1
                    || status == 2;
        }

        return false;
    }

    private Task.TaskListener mTaskListener = new Task.TaskListener() {

        @Override
        public void onComplete(final Task task, final int errorCode) {
            LogUtil.d(TAG, "onComplete" + errorCode);
            // Handled on the UI thread so the queue is only advanced from one thread. Every code,
            // known or not, moves on to the next URL.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (errorCode) {
                        // 下载成功
                        case 0:
                            LogUtil.d(TAG, "onComplete Task success, url: " + task.getUrl());
                            break;
                        // 下载失败
                        case 1:
                        case 3:
                            LogUtil.d(TAG, "onComplete Task error, url: " + task.getUrl());
                            handleDownloadError(task);
                            break;
                        default:
                            break;
                    }
                    downloadNext();
                }
            });

        }

        @Override
        public void onReady(Task task) {

        }

        @Override
        public void onStart(Task task, long arg1, long arg2) {

        }

        @Override
        public void onProgress(Task task, long arg1, long arg2) {

        }
    };

    private void notifyFinished() {
        if (finishedListener != null) {
            finishedListener.onFinished();
        }
    }

    /**
     * Zeroes the task values and deletes its temp file, so a failed download leaves no partial
     * file behind.
     */
    private void handleDownloadError(Task task) {
        // 重置失败任务并删除tmp文件
        task.setStatus(0);
        task.setProgress(0);
        task.setDownloadedSize(0);
        FileUtils.deleteFile(FileUtils.getTempPath(task.getUrl()));
        LogUtil.d(TAG, "dealDownloadError delete tmp file, url: " + task.getUrl());
    }
}
