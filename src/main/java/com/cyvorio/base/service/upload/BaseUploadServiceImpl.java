/*
 * Runs each upload on its own new thread. The thread asks the concrete service for upload info,
 * streams the file as a raw POST body to domainName/key with the URL-encoded token, and on HTTP
 * 200 reports the stored key and then, on the main thread, the full URL. Non-200 answers and
 * exceptions count as failed attempts: earlier failures go to onRetry, the last one to
 * onUploadError, and every attempt uses the same key.
 */
package com.cyvorio.base.service.upload;

import android.text.TextUtils;

import com.cyvorio.base.online.OnlineUploadInfo;
import com.hyena.framework.utils.FileUtils;
import com.hyena.framework.utils.UiThreadHandler;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Upload shared by the storage services: fetches the upload info (token and storage address) of
 * the concrete service, posts the file's bytes to domainName/key?token=... and reports
 * domainName/key as the file's URL (on the main thread). A failed attempt is retried twice.
 */
abstract class BaseUploadServiceImpl implements UploadService {
    /**
     * Total attempts per upload, the first included: with 3, attempts 1 and 2 may fail with
     * onRetry, and a failure of attempt 3 ends the upload.
     */
    private static final int MAX_TRIES = 3;

    @Override
    public void upload(final UploadTask task, final UploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onUploadStarted(task);
                File file = new File(task.filePath);
                OnlineUploadInfo info = getUploadInfo(task);
                // Missing info, info that isAvailable rejects, or an empty domainName ends the
                // upload before any request, with code -1.
                if (info == null || !info.isAvailable() || TextUtils.isEmpty(info.domainName)) {
                    listener.onUploadError(task, -1, "no upload info", null);
                    return;
                }
                // Built once before the loop, so every attempt writes to the same key; for example
                // type 1, time 12345 and file a.jpg give 1/12345_a.jpg.
                String key = task.type + "/" + System.currentTimeMillis() + "_" + file.getName();
                for (int i = 1; ; i++) {
                    int code;
                    String response = null;
                    String error;
                    try {
                        HttpURLConnection conn = post(info, key, file, task, listener);
                        code = conn.getResponseCode();
                        // Codes of 400 and above keep their body in the error stream; the body is
                        // passed on with onRetry or onUploadError.
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        response = in == null ? null : read(in);
                        conn.disconnect();
                        if (code == HttpURLConnection.HTTP_OK) {
                            // The answer must be JSON; a "key" field in it replaces the local key,
                            // otherwise the local key is kept. A body that is not JSON throws, and
                            // the attempt counts as failed with code -1.
                            String storedKey = new JSONObject(response).optString("key", key);
                            listener.onUploadStored(task, task.type, task.filePath, storedKey);
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onUploadComplete(task, info.domainName + "/" + storedKey);
                                }
                            });
                            return;
                        }
                        error = "http " + code;
                    } catch (Exception e) {
                        code = -1;
                        error = e.getMessage();
                    }
                    if (i >= MAX_TRIES) {
                        listener.onUploadError(task, code, error, response);
                        return;
                    }
                    listener.onRetry(task, code, error, response);
                }
            }
        }).start();
    }

    private HttpURLConnection post(OnlineUploadInfo info, String key, File file, UploadTask task,
                                   UploadListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.domainName + "/" + key + "?token="
                + URLEncoder.encode(info.token == null ? "" : info.token, "UTF-8")).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        // Fixed-length streaming sends the body without buffering it, so exactly file.length()
        // bytes must be written.
        conn.setFixedLengthStreamingMode(file.length());
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long sent = 0;
                // At least 1 so an empty file cannot divide by zero; progress is a percentage,
                // e.g. 4096 of 8192 bytes gives 50.0.
                long total = Math.max(1, file.length());
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    listener.onUploadProgress(task, sent * 100.0 / total);
                }
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
        return conn;
    }

    private static String read(InputStream in) throws Exception {
        try {
            return new String(FileUtils.readBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public void releaseAll() {
    }
}
