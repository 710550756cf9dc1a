/*
 * Plays a video in an ijkplayer view through VideoIJKPlayController and overlays a bottom bar with
 * play and pause buttons, elapsed and total time, and a seek bar. setVideoPath starts playback,
 * after which a Handler drives two messages: 1 refreshes the bar every 500 ms, and 2 hides it and
 * ends the refresh. Message 2 first comes due five seconds after playback starts. Touches on the
 * widget toggle the bar through toggleControls, and completion or player errors reach the
 * OnPlayStatusListener set by the caller. stop() halts playback and cancels both messages.
 */
package com.cyvorio.en.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hyena.framework.utils.BaseApp;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.en.R;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.video.VideoCacheUtil;

import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayWidget extends RelativeLayout {

    private IjkVideoView videoView;
    private VideoPlayController playController;

    private ViewGroup bottomBar;

    private ImageView playButton;

    private ImageView pauseButton;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private SeekBar seekBar;


    private AudioServiceGraded audioService;

    /**
     * True while the bar is meant to be shown; message 2 clears it and toggleControls sets it.
     */
    private boolean controlsVisible;

    private boolean cacheEnabled = true;

    private DecimalFormat timeFormat = new DecimalFormat("00");

    public VideoPlayWidget(Context context) {
        super(context);
        initView();
    }

    public VideoPlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_common_video_play_view, this);
        // When an app context exists, the graded background audio service is fetched by name and
        // paused before the video is set up.
        if (BaseApp.getAppContext() != null) {
            audioService = (AudioServiceGraded) BaseApp.getAppContext()
                    .getSystemService("srv_bg_audio_graded");
            audioService.pause();
        }
        videoView = (IjkVideoView) findViewById(R.id.ijk_video_player_view);
        playController = new VideoIJKPlayController(videoView);
        playController.setPlayStatusChangeListener(playStatusListener);
        videoView.setOnErrorListener(errorListener);
        bottomBar = (ViewGroup) findViewById(R.id.bottom);
        // The bar gets a listener with no matching case, which makes it clickable, so taps on it
        // are consumed by the bar instead of toggling the controls.
        bottomBar.setOnClickListener(clickListener);

        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(clickListener);
        pauseButton = (ImageView) findViewById(R.id.pause);
        pauseButton.setOnClickListener(clickListener);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        totalTimeView = (TextView) findViewById(R.id.time_total);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekListener);

    }

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (statusListener != null) {
                statusListener.onPlayError();
            }
            // Returning true marks the error as handled by this listener.
            return true;
        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChanged(int status) {
            switch (status) {
                case 5://播放完毕
                    if (VideoPlayWidget.this.statusListener != null) {
                        VideoPlayWidget.this.statusListener.onPlayCompleted();
                    }
            }
        }

    };

    public void setVideoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showLongToast(getContext(), "播放路径错误!!!");
            if (statusListener != null) {
                statusListener.onPlayError();
            }
        } else {
            // When caching is on, any http or https path is replaced by the cache proxy URL, and
            // other paths are used as given; an empty proxy URL is not passed on.
            if (cacheEnabled && path.startsWith("http")) {
                String proxyUrl = VideoCacheUtil.getProxyUrl(path);
                if (!TextUtils.isEmpty(proxyUrl)) {
                    playController.setVideoPath(proxyUrl);
                }
            } else {
                playController.setVideoPath(path);
            }
            playController.play();
            bottomBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(GONE);
            pauseButton.setVisibility(VISIBLE);
            // The refresh starts now, and the bar hides five seconds later if playback is still
            // running then.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }

    public void start() {
        playController.pause();
    }

    public void pause() {
        playController.resume();
    }

    /**
     * Removing both messages ends the refresh loop, since message 1 is only rescheduled from the
     * handler itself.
     */
    public void stop() {
        playController.stop();
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    public void setOnPlayStatusListener(OnPlayStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Reads position and duration on each refresh; the seek bar's max and progress use the same
     * units as getDuration and getCurrentPosition, so a dragged value can go straight to seekTo.
     */
    private void updateProgress() {
        if (playController != null) {
            bottomBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(playController.isPlaying() ? View.GONE : View.VISIBLE);
            pauseButton.setVisibility(playController.isPlaying() ? View.VISIBLE : View.GONE);
            currentTimeView.setText(formatTime((int) playController.getCurrentPosition()));
            totalTimeView.setText(formatTime((int) playController.getDuration()));
            seekBar.setMax((int) (playController.getDuration() / 1000 * 1000));
            seekBar.setProgress((int) (playController.getCurrentPosition() / 1000 * 1000));
        }
    }

    /**
     * Turns milliseconds into mm:ss with each part padded to two digits: 125400 ms is 125 s,
     * giving 2 min 5 s and "02:05"; 6000 s gives "100:00", as minutes are not capped.
     */
    private String formatTime(int time) {
        int second = time / 1000;
        int second1 = second % 60;
        int minute = second / 60;
        return timeFormat.format(minute) + ':' + timeFormat.format(second1);
    }


    private OnPlayStatusListener statusListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the bar; the return value is left to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                toggleControls();
                break;
        }
        return super.onTouchEvent(event);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Play resumes the controller and pause pauses it; the two buttons swap only when
            // updateProgress next runs.
            switch (v.getId()) {
                case R.id.play: {
                    playController.resume();
                    break;
                }
                case R.id.pause: {
                    playController.pause();
                    break;
                }
            }

        }
    };

    // 1: refresh the progress every 500 ms, 2: hide the controls
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress();
                    // Reposting after each update keeps a 500 ms loop going until something
                    // removes message 1.
                    this.sendEmptyMessageDelayed(1, 500);
                    break;
                case 2:
                    controlsVisible = false;
                    // The bar stays visible when paused, but the refresh still stops, so its
                    // values freeze until the next toggle.
                    if (playController.isPlaying()) {
                        bottomBar.setVisibility(View.GONE);
                    }
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the dragged progress and refreshes both labels at once, since the refresh
            // loop may already be stopped.
            if (playController != null) {
                playController.seekTo(seekBar.getProgress());
                currentTimeView.setText(formatTime((int) playController.getCurrentPosition()));
                totalTimeView.setText(formatTime((int) playController.getDuration()));
            }
        }
    };

    /**
     * Three cases: if playing with the bar shown, it hides now via message 2. If playing with the
     * bar hidden, it shows the bar, restarts the refresh and schedules the hide five seconds out.
     * If not playing, it shows the bar and cancels both messages, leaving a static bar.
     */
    private void toggleControls() {
        if (playController.isPlaying()) {
            if (controlsVisible) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
            } else {
                controlsVisible = true;
                bottomBar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        } else {
            controlsVisible = true;
            bottomBar.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    public interface OnPlayStatusListener {

        public void onPlayCompleted();

        public void onPlayError();
    }
}
