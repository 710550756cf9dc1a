/*
 * Connects a play/pause/seek/zoom bar to an IjkVideoView and mirrors the player's state back onto
 * it. Inflation wires the child buttons. setVideoView then registers this view as the player's
 * state listener, and each state callback swaps the play and pause buttons, starts or stops a
 * periodic seek bar refresh, and is passed on to the status listener. The zoom button only asks
 * controlAction to switch layouts, so the host must report the new layout back through
 * setZoomStatus.
 */
package com.cyvorio.en.base.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.en.R;

/**
 * Control bar whose children (play, pause, seek_bar, zoom) come from the layout. It follows the
 * video view it was last bound to and reports the playback state to its listener.
 */
public class VideoViewControlViewImpl extends FrameLayout implements IVideoViewControlView, IjkVideoView.StateListener {
    /**
     * Interval in ms between seek bar refreshes while the video plays.
     */
    private static final int REFRESH_DELAY = 500;
    private IjkVideoView videoView;
    private String url;
    /**
     * A zoom tap never changes this value. Unless the host calls setZoomStatus after switching,
     * every tap asks to enter full screen again.
     */
    private IVideoViewControlAction.Status zoomStatus = IVideoViewControlAction.Status.IN;
    private IVideoViewControlAction controlAction;
    private IDubbingStatusChangeListener statusListener;
    private View playView;
    private View pauseView;
    private SeekBar seekBar;

    public VideoViewControlViewImpl(Context context) {
        super(context);
    }

    public VideoViewControlViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playView = findViewById(R.id.play);
        pauseView = findViewById(R.id.pause);
        // The layout must contain play, pause, seek_bar and zoom; a missing id makes the following
        // setOnClickListener calls throw a NullPointerException.
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
        pauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlay();
            }
        });
        findViewById(R.id.zoom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlAction == null) {
                    return;
                }
                // The listener receives the direction that was requested, before the host has
                // confirmed the switch.
                boolean enter = zoomStatus == IVideoViewControlAction.Status.IN;
                if (enter) {
                    controlAction.enterFullScreen();
                } else {
                    controlAction.exitFullScreen();
                }
                if (statusListener != null) {
                    statusListener.onFullScreenChanged(enter);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeking happens only when the finger lifts, not on every step of the drag. The
                // progress is in the units of the duration that the refresh sets as the bar's max.
                if (videoView != null) {
                    videoView.seekTo(bar.getProgress());
                }
            }
        });
        // Shows the play button until the first state callback arrives.
        showPlaying(false);
    }

    @Override
    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
        // A null argument throws here. Nothing in this class removes the listener from a
        // previously bound view.
        videoView.setStateListener(this);
    }

    @Override
    public void setup(String url) {
        this.url = url;
    }

    @Override
    public void setZoomStatus(IVideoViewControlAction.Status status) {
        zoomStatus = status;
    }

    @Override
    public void setControlAction(IVideoViewControlAction action) {
        controlAction = action;
    }

    @Override
    public void setOnStatusChangeListener(IDubbingStatusChangeListener listener) {
        statusListener = listener;
    }

    @Override
    public void startPlay() {
        if (videoView == null) {
            return;
        }
        // url is used only while the view has no path. Once a path is set, later setup calls don't
        // change the source; with neither a path nor a url, the tap does nothing.
        if (TextUtils.isEmpty(videoView.getVideoPath())) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            videoView.setVideoPath(url);
        }
        videoView.start();
    }

    @Override
    public void pausePlay() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    private void showPlaying(boolean playing) {
        playView.setVisibility(playing ? GONE : VISIBLE);
        pauseView.setVisibility(playing ? VISIBLE : GONE);
    }

    /**
     * Reposts itself every REFRESH_DELAY ms while the player reports playing, and stops by itself
     * once it isn't.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.isPlaying()) {
                seekBar.setMax(videoView.getDuration());
                seekBar.setProgress(videoView.getCurrentPosition());
                postDelayed(this, REFRESH_DELAY);
            }
        }
    };

    @Override
    public void onStateChanged(int state) {
        showPlaying(state == IjkVideoView.STATE_PLAYING);
        // Removing before posting keeps at most one refresh chain running, even when PLAYING
        // arrives twice.
        removeCallbacks(refresh);
        if (state == IjkVideoView.STATE_PLAYING) {
            post(refresh);
        } else if (state == IjkVideoView.STATE_COMPLETED) {
            // Fills the bar because the last refresh tick may have come before the real end.
            seekBar.setProgress(seekBar.getMax());
        }
        // The buttons and seek bar above are updated even when no status listener is set.
        if (statusListener == null) {
            return;
        }
        switch (state) {
            case IjkVideoView.STATE_PREPARING:
                statusListener.onLoading();
                break;
            case IjkVideoView.STATE_PLAYING:
                statusListener.onStarted();
                break;
            case IjkVideoView.STATE_PAUSED:
                statusListener.onPaused();
                break;
            case IjkVideoView.STATE_COMPLETED:
                statusListener.onCompleted();
                break;
            // IDLE and ERROR both count as stopped; any other state reaches the listener not at
            // all.
            case IjkVideoView.STATE_IDLE:
            case IjkVideoView.STATE_ERROR:
                statusListener.onStopped();
                break;
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Scales the buffered percent to the bar's units, e.g. max 200000 at 50 percent gives
        // 100000.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void onError(int what, int extra) {
    }
}
