/*
 * Adapts IjkVideoView to VideoPlayController. Control calls forward to the view, and the
 * controller registers itself as the view's StateListener in its constructor, turning the view's
 * state, buffering and error callbacks into calls on the three optional listeners set here.
 * Several control methods share one view call: start, play and resume all start, while stop and
 * release both stop playback.
 */
package com.cyvorio.base.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;

/**
 * VideoPlayController on an IjkVideoView.
 */
public class VideoIJKPlayController implements VideoPlayController, IjkVideoView.StateListener {
    private final IjkVideoView videoView;
    private PlayStatusChangeListener statusListener;
    private PlayBufferingListener bufferingListener;
    private PlayErrorListener errorListener;

    public VideoIJKPlayController(IjkVideoView videoView) {
        this.videoView = videoView;
        // Replaces any StateListener set on the view before, since the view holds only one.
        videoView.setStateListener(this);
    }

    @Override
    public void setPlayStatusChangeListener(PlayStatusChangeListener listener) {
        statusListener = listener;
    }

    @Override
    public void setPlayBufferingListener(PlayBufferingListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setPlayErrorListener(PlayErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    @Override
    public void setDataSource(String path) {
        videoView.setVideoPath(path);
    }

    @Override
    public void play(String path) {
        // The view defers start until preparation ends, so starting right after setting the path
        // is allowed.
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    public void play() {
        videoView.start();
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void resume() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }

    @Override
    public void release() {
        videoView.stopPlayback();
    }

    @Override
    public void seekTo(long position) {
        // Narrowed to int milliseconds, as the view takes.
        videoView.seekTo((int) position);
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void onStateChanged(int state) {
        // The view sends STATE_ERROR right before onError, so the status listener is skipped here
        // and errors reach only the error listener.
        if (state == IjkVideoView.STATE_ERROR) {
            return;
        }
        if (statusListener != null) {
            statusListener.onPlayStatusChanged(state);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (bufferingListener != null) {
            // The view's 0-100 percent becomes a 0-1 share, e.g. 40 gives 0.4.
            bufferingListener.onBufferingUpdate(percent / 100f);
        }
    }

    @Override
    public void onError(int what, int extra) {
        if (errorListener != null) {
            errorListener.onPlayError(what, extra);
        }
    }
}
