/*
 * Downloads an APK in the background and installs it. onPreExecute tells the listener the download
 * started. doInBackground streams params[0] into the file at params[1] and publishes the percent
 * done. onPostExecute reports success or failure and, on success, opens the file with the package
 * installer from the application context. The listener is optional and must be set before execute
 * to receive onUpdateStarted.
 */
package com.cyvorio.en.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.hyena.framework.utils.BaseApp;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new APK (params: download URL, target file path), reporting progress in percent,
 * and hands the finished file to the package installer.
 */
public class PackageUpdateTask extends AsyncTask<String, Integer, Boolean> {
    private OnUpdateProgressListener listener;
    private File apkFile;

    public void setOnUpdateProgressListener(OnUpdateProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onUpdateStarted();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Runs outside the try, so fewer than two params throws out of doInBackground instead of
        // returning false.
        apkFile = new File(params[1]);
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // A status other than 200 returns false before the file is opened; finally still
            // disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // -1 when the server sends no length; the download then continues but publishes no
            // progress.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(apkFile);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // long arithmetic keeps done * 100 from overflowing; e.g. 2500000 of 10000000
                    // bytes gives 25.
                    publishProgress((int) (done * 100 / total));
                }
            }
            // Closing here lets a failed final write reach the catch, which deletes the file. The
            // second close in finally is swallowed.
            out.close();
            in.close();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the partly written file.
            apkFile.delete();
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgressChanged(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!success) {
            if (listener != null) {
                listener.onUpdateFailed();
            }
            return;
        }
        if (listener != null) {
            listener.onUpdateSuccess();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.getAppContext().startActivity(intent);
    }

    public interface OnUpdateProgressListener {
        void onUpdateStarted();

        void onProgressChanged(int progress);

        void onUpdateSuccess();

        void onUpdateFailed();
    }
}
