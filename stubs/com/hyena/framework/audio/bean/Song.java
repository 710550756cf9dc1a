// Stand-in for the maker's framework class com.hyena.framework.audio.bean.Song: one clip for the
// PlayerBusService, played from its URL when online, else from its local file.
package com.hyena.framework.audio.bean;

import java.io.File;
import java.io.Serializable;

public class Song implements Serializable {

    private final boolean isOnline;
    private final String url;
    private final String localPath;

    public Song(boolean isOnline, String url, String localPath) {
        this.isOnline = isOnline;
        this.url = url;
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public File getLocalFile() {
        return new File(localPath);
    }

    /** What MediaPlayer opens: the URL (or path) for online songs, the local file otherwise. */
    public String getDataSource() {
        return isOnline ? url : localPath;
    }
}
