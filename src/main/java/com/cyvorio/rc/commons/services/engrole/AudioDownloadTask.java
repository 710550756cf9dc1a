/*
 * Downloads one audio file for a DownloadItem into the temp path of its URL, then on completion
 * renames that file to the download path of the same URL. The inherited completion handling runs
 * only after a successful rename. If the temp file is missing or the rename fails, RESULT_FAILED
 * goes to the task listener instead.
 */
package com.cyvorio.rc.commons.services.engrole;

import com.hyena.framework.download.Downloader;
import com.hyena.framework.download.db.DownloadItem;
import com.hyena.framework.download.task.UrlTask;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;

/**
 * 音频下载任务
 *
 * */
public class AudioDownloadTask extends UrlTask {

    /**
     * Leaves url and localPath null, so getUrl and getFilePath return null for tasks built this
     * way.
     */
    protected AudioDownloadTask() {
        super(null);
    }

    /**
     * The file is fetched into the temp path of its URL, which onDownloadComplete renames.
     */
    public AudioDownloadTask(DownloadItem item) {
        super(item);
        url = item.url;
        localPath = FileUtils.getTempPath(url);
    }

    private String url;
    private String localPath;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFilePath() {
        return localPath;
    }

    @Override
    public int getTaskType() {
        return super.getTaskType();
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void onDownloadComplete(Downloader downloader) {
        // 下载完成后把tmp文件改名为正式文件，表示结束
        File tmpFile = new File(FileUtils.getTempPath(getUrl()));
        // A missing temp file takes the same failure path as a failed rename.
        if (tmpFile.exists()) {
            if (tmpFile.renameTo(new File(FileUtils.getDownloadPath(getUrl())))) {
                super.onDownloadComplete(downloader);
            } else {
                notifyError();
            }
        } else {
            notifyError();
        }
    }

    private void notifyError() {
        if (getTaskListener() != null) {
            getTaskListener().onComplete(this, RESULT_FAILED);
        }
    }

}
