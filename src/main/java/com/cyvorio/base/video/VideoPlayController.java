package com.cyvorio.base.video;

import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;

/**
 * Drives one video view and reports its state. Times are in ms.
 */
public interface VideoPlayController {

    void setPlayStatusChangeListener(PlayStatusChangeListener listener);

    void setPlayBufferingListener(PlayBufferingListener listener);

    void setPlayErrorListener(PlayErrorListener listener);

    /** Sets the source without starting. */
    void setVideoPath(String path);

    /** Same as setVideoPath. */
    void setDataSource(String path);

    /** Sets the source and starts. */
    void play(String path);

    void play();

    void start();

    void resume();

    void pause();

    void stop();

    void release();

    void seekTo(long position);

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();
}
