/*
 * Maps URLs and names to files under the app's private files directory and does the file I/O
 * around them. Network audio goes to audio/ and course packages to question/, both named by the
 * MD5 of the URL, so one URL always resolves to one path; recordings and dubbing output go under
 * record/ and dubbing/. Getters that go through getFilesSubDir create their folder on first call,
 * while the dubbing getters only build strings. writeStream is the shared copy loop behind unzip
 * and copyStreamToFile.
 */
package com.cyvorio.rc.commons.xutils;

import android.content.Context;
import android.text.TextUtils;

import com.hyena.framework.security.MD5Util;
import com.hyena.framework.utils.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件路径与文件操作。下载、解压和配音文件都放在应用私有目录（getFilesDir）下。
 */
public class FileUtils {

    // ---- 网络音频的本地缓存 ----

    /** 网络音频下载后的本地路径：audio/&lt;url 的 MD5&gt;&lt;url 的扩展名&gt; */
    public static String getDownloadPath(String url) {
        // For a URL ending in "b.mp3?t=1" the name is the MD5 of the full URL plus ".mp3": the
        // query is hashed but is not part of the extension.
        return new File(getFilesSubDir("audio"), MD5Util.encode(url) + getExtension(url)).getAbsolutePath();
    }

    /** 下载中的临时文件，下载完成后改名为 getDownloadPath */
    public static String getTempPath(String url) {
        // Built from getDownloadPath, so the temporary file sits beside the final file in the same
        // folder.
        return getDownloadPath(url) + ".tmp";
    }

    /**
     * This and the next three methods return exactly getDownloadPath(url).
     */
    public static String getAudioFilePath(String url) {
        return getDownloadPath(url);
    }

    public static String getLocalPath(String url) {
        return getDownloadPath(url);
    }

    public static String getLocalAudioPath(String url) {
        return getDownloadPath(url);
    }

    public static String getLocalFilePath(String url) {
        return getDownloadPath(url);
    }

    /** url 最后一个 "/" 之后的部分 */
    public static String getUrlFileName(String url) {
        // Null or empty gives ""; with no "/" lastIndexOf is -1, so the whole string is returned.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    // ---- 课程资源包 ----

    /** 资源包下载后的 zip 路径 */
    public static String getCachePath(String url) {
        // The zip and its unzip directory share the MD5 name and differ only by ".zip", so each
        // package pairs with its own folder.
        return new File(getFilesSubDir("question"), MD5Util.encode(url) + ".zip").getAbsolutePath();
    }

    /** 资源包解压目录，目录存在即视为资源已就绪 */
    public static String getUnzipDirPath(String url) {
        return new File(getFilesSubDir("question"), MD5Util.encode(url)).getAbsolutePath();
    }

    /**
     * Aliases for getCachePath and getUnzipDirPath.
     */
    public static String getResourceFilePath(String url) {
        return getCachePath(url);
    }

    public static String getResourceDirPath(String url) {
        return getUnzipDirPath(url);
    }

    /**
     * 把 zip 解压到 targetDir。出错时删除已解压的部分并返回 false。
     */
    public static boolean unzip(File zipFile, String targetDir) {
        File target = new File(targetDir);
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            // The trailing separator keeps a sibling such as "dir2" from passing the prefix test
            // for "dir".
            String targetPath = target.getCanonicalPath() + File.separator;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                // An entry whose canonical path leaves targetDir, such as "../x", aborts the whole
                // extraction.
                if (!(file.getCanonicalPath() + File.separator).startsWith(targetPath)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are created here because a file entry may come before, or
                    // without, its directory entry.
                    file.getParentFile().mkdirs();
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // only this entry is written, and the stream stays open for the next one.
                    writeStream(in, file);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes all of targetDir, including anything that was in it before this call.
            deleteDirRecursive(target);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---- 录音与配音 ----

    /** 评测录音的原始文件：record/&lt;name&gt;.pcm，目录不存在时创建 */
    public static String getAudioFilePath(Context context, String name) {
        // prepareDir also replaces a plain file that occupies the name record.
        File dir = new File(context.getFilesDir(), "record");
        prepareDir(dir);
        return new File(dir, name + ".pcm").getAbsolutePath();
    }

    /** 配音目录，以 "/" 结尾 */
    public static String getDubbingDir(Context context) {
        // The trailing "/" lets getDubbingFilePath append a name by plain concatenation.
        return new File(context.getFilesDir(), "dubbing").getAbsolutePath() + "/";
    }

    public static String getDubbingFilePath(Context context, String name) {
        return getDubbingDir(context) + name;
    }

    /** 一句配音录音转成的 aac：dubbing/&lt;questionId&gt;/&lt;name&gt;.aac */
    public static String getAacPath(Context context, String questionId, String name) {
        // Only builds the path; the dubbing/questionId folder is not created here.
        return getDubbingFilePath(context, questionId + "/" + name + ".aac");
    }

    /** 把原视频的声音换成配音后的输出视频 */
    public static String getReplacePath(Context context, String videoUrl) {
        // Named by the MD5 of the video URL, so the same video always maps to the same output
        // file.
        return getDubbingFilePath(context, MD5Util.encode(videoUrl) + "_replace.mp4");
    }

    // ---- 文件操作 ----

    public static String readFileToString(File file, String charsetName) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The whole file is buffered before decoding, so a multibyte character is never split
            // between reads.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(charsetName);
        } finally {
            in.close();
        }
    }

    /** 把流写入文件并关闭流 */
    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        try {
            writeStream(in, file);
        } finally {
            // The input stream is closed even when writing fails; writeStream closes the file's
            // own stream.
            in.close();
        }
    }

    /** 创建空文件（已存在则保留），连同缺少的上级目录 */
    public static boolean createFile(String path) {
        File file = new File(path);
        mkdirsIfAbsent(file.getParentFile());
        try {
            // exists() short-circuits, so an existing file, even a non-empty one, counts as
            // success and is left untouched.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // A null or empty path returns false without touching the file system; File.delete also
        // returns false for a non-empty directory.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean deleteFile(File dir, String name) {
        return new File(dir, name).delete();
    }

    /** 删除目录及其中的全部内容 */
    public static void deleteDirRecursive(File dir) {
        // listFiles is null for a plain file or an unreadable directory; then only dir itself is
        // deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subfolders are emptied first because File.delete refuses non-empty
                    // directories.
                    deleteDirRecursive(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    public static void mkdirsIfAbsent(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** 目录不存在或被同名文件占用时，重新建成目录 */
    public static void prepareDir(File dir) {
        // A file that holds the name is removed so that mkdirs can create the directory.
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        mkdirsIfAbsent(dir);
    }

    /** 存在且有内容的文件 */
    public static boolean isExistingFile(File file) {
        // A zero-length file gives false, the same as a missing one.
        return file != null && file.isFile() && file.length() > 0;
    }

    /** Writes the stream to its end into file (the caller closes the stream). */
    public static void writeStream(InputStream in, File file) throws IOException {
        // Opening the file truncates any existing content before the copy starts.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }

    private static File getFilesSubDir(String name) {
        // Uses the application context, so these paths need no Context argument, unlike the record
        // and dubbing getters.
        File dir = new File(BaseApp.getAppContext().getFilesDir(), name);
        mkdirsIfAbsent(dir);
        return dir;
    }

    /** url 文件名中的扩展名（含 "."），没有时为 "" */
    private static String getExtension(String url) {
        String name = getUrlFileName(url);
        // The query is cut first, so "a.mp3?v=1.2" gives ".mp3", not ".2".
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        // Taken from the last dot: "a.tar.gz" gives ".gz", and a name with no dot gives "".
        return dot >= 0 ? name.substring(dot) : "";
    }
}
