/*
 * Receives player errors as the MediaPlayer what and extra codes.
 */
package com.cyvorio.base.video.observer;

public interface PlayErrorListener {
    void onPlayError(int what, int extra);
}
