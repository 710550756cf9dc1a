/*
 * Plays one path at a time with an android MediaPlayer on a child render view. Each setVideoPath
 * builds a fresh player, attaches whichever surface exists and prepares it asynchronously; the
 * render view's callbacks attach or detach a surface that appears later. startWanted and
 * seekWanted hold requests made before preparation and are applied in onPrepared, while state,
 * checked in isReady, gates every direct player call. State changes reach the StateListener
 * through setState, except buffering start, which is reported without changing state.
 */
package com.cyvorio.base.video.ijkplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view: plays a path or URL through a MediaPlayer onto a surface (render 1) or texture
 * (render 2, the default). Like a VideoView it keeps a target state, so start() and seekTo() may
 * come before the player is prepared. Errors go to the OnErrorListener (without a player object)
 * and, with every state change, to the StateListener.
 */
public class IjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    public interface StateListener {
        void onStateChanged(int state);

        void onBufferingUpdate(int percent);

        void onError(int what, int extra);
    }

    private MediaPlayer player;
    private String path;
    private int state = STATE_IDLE;
    private boolean startWanted;
    /**
     * Pending seek position in ms, applied in onPrepared; 0 means none.
     */
    private int seekWanted;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private View renderView;
    private IMediaPlayer.OnErrorListener errorListener;
    private StateListener stateListener;

    public IjkVideoView(Context context) {
        super(context);
        setRender(2);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRender(2);
    }

    /**
     * 1 selects a SurfaceView, any other value a TextureView. The old render view is removed and
     * the surface references are cleared; the new view's callbacks fill them in once its surface
     * exists and pass it to a live player. Index 0 keeps the render view below the other children.
     */
    public void setRender(int render) {
        if (renderView != null) {
            removeView(renderView);
        }
        surface = null;
        surfaceHolder = null;
        if (render == 1) {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceHolder = holder;
                    if (player != null) {
                        player.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceHolder = null;
                    if (player != null) {
                        player.setDisplay(null);
                    }
                }
            });
            renderView = surfaceView;
        } else {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surface = new Surface(texture);
                    if (player != null) {
                        player.setSurface(surface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    if (player != null) {
                        player.setSurface(null);
                    }
                    if (surface != null) {
                        // The Surface wraps the texture, so it is released together with it;
                        // returning true lets the TextureView release the SurfaceTexture itself.
                        surface.release();
                    }
                    surface = null;
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            renderView = textureView;
        }
        addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public String getVideoPath() {
        return path;
    }

    /**
     * Clears the pending start and seek so requests for the previous path do not carry over, and
     * releases the old player before creating the next.
     */
    public void setVideoPath(String path) {
        this.path = path;
        seekWanted = 0;
        startWanted = false;
        releasePlayer();
        player = new MediaPlayer();
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        } else if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_PREPARED);
                if (seekWanted > 0) {
                    // A seek requested before preparation is applied here, before any start, so
                    // playback begins at that position; e.g. seekTo(5000) while preparing begins
                    // at 5 s once started.
                    mp.seekTo(seekWanted);
                    seekWanted = 0;
                }
                if (startWanted) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startWanted = false;
                setState(STATE_COMPLETED);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (stateListener != null) {
                        // Only the listener hears the buffering state; the state field stays as it
                        // was, so isReady and the controls keep working while buffering.
                        stateListener.onStateChanged(STATE_PREPARING);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    // After buffering, the state is taken from what the player is actually doing.
                    setState(mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED);
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (stateListener != null) {
                    stateListener.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource is reported like a playback error; the state becomes
            // STATE_ERROR, so isReady rejects later control calls until a new path is set.
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void reportError(int what, int extra) {
        startWanted = false;
        setState(STATE_ERROR);
        if (stateListener != null) {
            stateListener.onError(what, extra);
        }
        if (errorListener != null) {
            // This listener gets no player object, only the codes.
            errorListener.onError(null, what, extra);
        }
    }

    private void setState(int newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(newState);
        }
    }

    private boolean isReady() {
        // True for prepared, playing, paused and completed, whose constants are 2 and above; idle,
        // preparing and error are below.
        return player != null && state >= STATE_PREPARED;
    }

    public void start() {
        // Recorded even when not ready, so onPrepared starts playback later; pause, completion,
        // errors and stopPlayback clear it.
        startWanted = true;
        if (isReady() && !player.isPlaying()) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        startWanted = false;
        if (isReady() && player.isPlaying()) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void seekTo(int position) {
        if (isReady()) {
            player.seekTo(position);
        } else {
            // Kept until onPrepared; a later setVideoPath discards it.
            seekWanted = position;
        }
    }

    public boolean isPlaying() {
        return isReady() && player.isPlaying();
    }

    public int getCurrentPosition() {
        // Before preparation or after an error, position and duration read as 0.
        return isReady() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isReady() ? player.getDuration() : 0;
    }

    public void stopPlayback() {
        startWanted = false;
        if (player != null) {
            releasePlayer();
            // The idle state is only announced when a player was actually released.
            setState(STATE_IDLE);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        // Sets the field without notifying; callers announce the next state themselves.
        state = STATE_IDLE;
    }
}
