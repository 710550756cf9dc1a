/*
 * Downloads one audio file off the UI thread into a temp file, moves it to its cache path and
 * gives the path to the view, or shows a retry error.
 */
package com.cyvorio.rc.commons.player.dotread;

import com.hyena.framework.utils.HttpHelper;
import com.cyvorio.rc.commons.xutils.CommonDirContext;

import java.io.File;

class AudioDownloadThread extends Thread {
    String url;
    File tempFile;
    File audioFile;
    DotReadView view;
    String sourceUrl;
    @Override
    public void run() {
        super.run();
        if (HttpHelper.download(url, tempFile.getAbsolutePath(), null)) {
            tempFile.renameTo(audioFile);
            view.audioPath = audioFile.getAbsolutePath();
            CommonDirContext.onDownloadFinished(url);
        } else {
            // The error carries sourceUrl, so the view's retry click reloads that URL.
            view.showLoadError(sourceUrl, "加载音频资源失败[2]");
        }
    }
}
