package com.cyvorio.en.base.video;

/**
 * Playback events of a dubbing video control.
 */
public interface IDubbingStatusChangeListener {
    void onLoading();

    void onPaused();

    void onDubbing();

    void onCompleted();

    void onStarted();

    void onStopped();

    void onFullScreenChanged(boolean isFullScreen);
}
