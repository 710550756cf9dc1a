package com.cyvorio.base.video.observer;

/**
 * Player state: 0 idle/stopped, 1 buffering, 2 prepared, 3 playing, 4 paused, 5 completed,
 * -1 error.
 */
public interface PlayStatusChangeListener {
    void onPlayStatusChanged(int status);
}
