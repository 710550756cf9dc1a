package com.cyvorio.en.base.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;

/**
 * Control bar (play, pause, seek, zoom) bound to a video view.
 */
public interface IVideoViewControlView {

    void setVideoView(IjkVideoView videoView);

    /** url is played when play is tapped before the video view has a source; may be null. */
    void setup(String url);

    void setZoomStatus(IVideoViewControlAction.Status status);

    void setControlAction(IVideoViewControlAction action);

    void setOnStatusChangeListener(IDubbingStatusChangeListener listener);

    void startPlay();

    void pausePlay();

    /**
     * What the zoom and back buttons ask of the view that holds the control.
     */
    interface IVideoViewControlAction {
        /** IN: the control sits in the inline layout (zoom enters full screen); OUT: full screen. */
        enum Status {
            IN, OUT
        }

        void exitFullScreen();

        void enterFullScreen();

        void onBack();
    }
}
