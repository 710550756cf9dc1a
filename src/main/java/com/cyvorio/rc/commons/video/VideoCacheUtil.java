/*
 * Caches remote videos on disk under a file name derived from the URL. getCacheUrl returns the
 * local file when it exists; otherwise it starts one background download per URL and returns the
 * URL so playback goes online. The download writes to a .tmp file and renames it only after
 * writeStream returns, so the cache file's existence is what isCached and getCacheUrl take to mean
 * complete. sCaching is shared across threads and stops the same URL being fetched twice at once.
 */
package com.cyvorio.rc.commons.video;

import android.text.TextUtils;

import com.hyena.framework.security.MD5Util;
import com.cyvorio.rc.commons.xutils.CommonDirContext;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 网络视频缓存：视频第一次播放时边播边在后台下载到视频目录，下载完整后再播放就用本地文件。
 */
public class VideoCacheUtil {

    /** 正在下载的地址，同一地址只下载一次 */
    private static final Set<String> sCaching = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 播放这个视频是否不用耗费流量：本地路径，或网络视频已完整缓存。
     */
    public static boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http")) {
            return true;
        }
        return getCacheFile(url).exists();
    }

    /**
     * 已缓存时返回本地文件路径；否则开始后台缓存并返回原地址，本次直接在线播放。
     */
    public static String getCacheUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            return cacheFile.getAbsolutePath();
        }
        startCache(url, cacheFile);
        return url;
    }

    public static String getProxyUrl(String url) {
        return getCacheUrl(url);
    }

    private static File getCacheFile(String url) {
        // The MD5 of the URL gives a fixed-length file name, so the same URL always maps to the
        // same file.
        return new File(CommonDirContext.getVideoDir(), MD5Util.encode(url) + ".mp4");
    }

    private static void startCache(final String url, final File cacheFile) {
        // Set.add returns false when the URL is already present, so a second call during a running
        // download returns at once.
        if (!sCaching.add(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tmpFile = new File(cacheFile.getPath() + ".tmp");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // Any status other than 200 skips the write and leaves no cache file, so the
                    // next call tries again.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        cacheFile.getParentFile().mkdirs();
                        InputStream in = connection.getInputStream();
                        try {
                            FileUtils.writeStream(in, tmpFile);
                        } finally {
                            in.close();
                        }
                        // 只有下载完整的文件才改名为缓存文件
                        tmpFile.renameTo(cacheFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Also runs after a successful rename, when the .tmp path no longer exists;
                    // after a failure it removes the partial download.
                    tmpFile.delete();
                    // Removing the URL last lets a later getCacheUrl start a new download if this
                    // one failed.
                    sCaching.remove(url);
                }
            }
        }, "video_cache").start();
    }
}
