// Stand-in for the maker's framework class com.hyena.framework.download.Downloader: fetches a Task's
// URL over HTTP into its file path, reporting start, progress and the result to the task's listener.
package com.hyena.framework.download;

import com.hyena.framework.config.FrameworkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class Downloader implements Runnable {

    private final Task task;

    public Downloader(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    @Override
    public void run() {
        Task.TaskListener listener = task.getTaskListener();
        try {
            if (task.isStopped()) {
                cancelled(listener);
                return;
            }
            task.setStatus(Task.STATUS_STARTED);
            HttpURLConnection connection = FrameworkConfig.getHttpExecutor().openConnection(task.getUrl());
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + task.getUrl());
                }
                long total = connection.getContentLength();
                long downloaded = 0;
                int percent = 0;
                task.setTotalSize(total);
                task.setDownloadedSize(0);
                task.setProgress(0);
                task.setStatus(Task.STATUS_DOWNLOADING);
                listener.onStart(task, 0, total);
                File file = new File(task.getFilePath());
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (task.isStopped()) {
                            cancelled(listener);
                            return;
                        }
                        out.write(buffer, 0, n);
                        downloaded += n;
                        task.setDownloadedSize(downloaded);
                        if (total > 0 && (int) (downloaded * 100 / total) != percent) {
                            percent = (int) (downloaded * 100 / total);
                            task.setProgress(percent);
                            listener.onProgress(task, downloaded, total);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            task.onDownloadComplete(this);
        } catch (Exception e) {
            e.printStackTrace();
            task.setStatus(Task.STATUS_ERROR);
            listener.onComplete(task, Task.RESULT_ERROR);
        }
    }

    private void cancelled(Task.TaskListener listener) {
        task.setStatus(Task.STATUS_STOPPED);
        listener.onComplete(task, Task.RESULT_CANCELLED);
    }
}
