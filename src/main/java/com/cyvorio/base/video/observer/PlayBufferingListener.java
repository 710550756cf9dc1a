package com.cyvorio.base.video.observer;

/**
 * Buffered share of the video, 0 to 1.
 */
public interface PlayBufferingListener {
    void onBufferingUpdate(float cache);
}
