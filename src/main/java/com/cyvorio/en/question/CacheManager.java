/*
 * Lazily created singleton that maps remote resource URLs or paths to files already unzipped on
 * disk. Each resolve method lists files of one extension directly inside an unzip directory and
 * strips the directory prefix to get a bare file name. If the original ends with that name, it
 * returns the local file as a file URI or an absolute path; otherwise it returns the original
 * unchanged. The map variants use the directory of the ResourceService preload zip, and the others
 * use the directory for an unzipKey.
 */
package com.cyvorio.en.question;

import android.net.Uri;
import android.text.TextUtils;

import com.hyena.framework.utils.BaseApp;
import com.cyvorio.en.services.resource.ResourceService;
import com.cyvorio.en.utils.MapFileUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 离线缓存的处理管理
 */
public class CacheManager {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CacheManager instance;
    private ResourceService resourceService;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    private CacheManager() {
        // Looked up once through the app context under the name resource_srv.
        resourceService = (ResourceService) BaseApp.getAppContext().getSystemService("resource_srv");
    }

    /**
     * 获取PNG url
     */
    public String resolvePngUri(String originUrl, String unzipKey) {
        // Example: unzip dir /data/u/k holds /data/u/k/a.png, which strips to a.png; an originUrl
        // ending in /img/a.png then becomes the file URI of /data/u/k/a.png.
        List<String> files = listPngFiles(new File(FileUtils.getUnzipDirPath(unzipKey)));
        String unzipDirPath = FileUtils.getUnzipDirPath(unzipKey);
        String url = originUrl;
        for (String path : files) {
            // Matching is a plain suffix test with no separator check, so a.png also matches an
            // original ending in ba.png, and the first file listed wins.
            if (url.endsWith(path.replace(unzipDirPath + "/", ""))) {
                url = Uri.fromFile(new File(path)).toString();
                break;
            }
        }
        return url;
    }

    public List<Uri> listMapFiles(String dir) {
        // Returns null, not an empty list, when no preload zip URL is set.
        String mapUrl = resourceService.getOnlineResource().preloadZip;
        if (TextUtils.isEmpty(mapUrl)) {
            return null;
        } else {
            List<String> files = listPngFiles(new File(MapFileUtils.getMapPathWithoutExt(mapUrl)));
            String unzipDirPath = MapFileUtils.getMapPathWithoutExt(resourceService.getOnlineResource().preloadZip);
            List<Uri> uris = new ArrayList<>();
            // Sorted by absolute path, which within one directory is file-name order, so the URIs
            // come back in name order.
            Collections.sort(files);
            for (String path : files) {
                // Only top-level files are listed, so the stripped value is a bare file name and
                // dir works as a file-name prefix.
                if (path.replace(unzipDirPath + "/", "").startsWith(dir))
                    uris.add(Uri.fromFile(new File(path)));
            }
            return uris;
        }
    }

    /**
     * Same matching as resolvePngUri but for .aac files; it returns the absolute path rather than
     * a URI and gives back originPath when nothing matches.
     */
    public String resolveAacPath(String originPath, String unzipKey) {
        List<String> files = listAacFiles(new File(FileUtils.getUnzipDirPath(unzipKey)));
        String unzipDirPath = FileUtils.getUnzipDirPath(unzipKey);
        for (String path : files) {
            if (originPath.endsWith(path.replace(unzipDirPath + "/", ""))) {
                return path;
            }
        }
        return originPath;
    }

    /**
     * 获取一个mp4url
     */
    public String resolveMapVideoUri(String originUrl) {
        // Matches .mp4 files in the preload zip's directory instead of an unzipKey directory.
        List<String> files = listMp4Files(new File(MapFileUtils.getMapPathWithoutExt(resourceService.getOnlineResource().preloadZip)));
        String unzipDirPath = MapFileUtils.getMapPathWithoutExt(resourceService.getOnlineResource().preloadZip);
        String url = originUrl;
        for (String path : files) {
            if (url.endsWith(path.replace(unzipDirPath + "/", ""))) {
                url = Uri.fromFile(new File(path)).toString();
                break;
            }
        }
        return url;
    }

    /**
     * 获取一个mp4url
     */
    public String resolveVideoUri(String originUrl, String unzipKey) {
        List<String> files = listMp4Files(new File(FileUtils.getUnzipDirPath(unzipKey)));
        String unzipDirPath = FileUtils.getUnzipDirPath(unzipKey);
        String url = originUrl;
        for (String path : files) {
            if (url.endsWith(path.replace(unzipDirPath + "/", ""))) {
                url = Uri.fromFile(new File(path)).toString();
                break;
            }
        }
        return url;
    }

    /**
     * 获取一个mp4路径
     */
    public String resolveVideoPath(String originPath, String unzipKey) {
        // Path form of resolveVideoUri: it returns the absolute file path, or originPath when
        // nothing matches.
        List<String> files = listMp4Files(new File(FileUtils.getUnzipDirPath(unzipKey)));
        String unzipDirPath = FileUtils.getUnzipDirPath(unzipKey);
        for (String path : files) {
            if (originPath.endsWith(path.replace(unzipDirPath + "/", ""))) {
                return path;
            }
        }
        return originPath;
    }

    /**
     * Lists only non-hidden top-level entries whose names end in .png; a missing or empty
     * directory gives an empty list, not null. listMp4Files and listAacFiles do the same for their
     * extensions.
     */
    private List<String> listPngFiles(File unzipDir) {
        List<String> files = new ArrayList<>();
        File[] fileList = unzipDir.listFiles();
        if (fileList == null || fileList.length == 0) {
            return files;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].getName().endsWith(".png")) {
                if (!fileList[i].isHidden()) {
                    files.add(fileList[i].getAbsolutePath());
                }
            }
        }
        return files;
    }

    private List<String> listMp4Files(File unzipDir) {
        List<String> files = new ArrayList<>();
        File[] fileList = unzipDir.listFiles();
        if (fileList == null || fileList.length == 0) {
            return files;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].getName().endsWith(".mp4")) {
                if (!fileList[i].isHidden()) {
                    files.add(fileList[i].getAbsolutePath());
                }
            }
        }
        return files;
    }

    private List<String> listAacFiles(File unzipDir) {
        List<String> files = new ArrayList<>();
        File[] fileList = unzipDir.listFiles();
        if (fileList == null || fileList.length == 0) {
            return files;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].getName().endsWith(".aac")) {
                if (!fileList[i].isHidden()) {
                    files.add(fileList[i].getAbsolutePath());
                }
            }
        }
        return files;
    }
}
