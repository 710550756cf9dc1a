/*
 * Hosts one IjkVideoView that is moved between a portrait holder and a full-screen landscape
 * holder, each with its own control bar. onFinishInflate looks up the child views, and
 * onAttachedToWindow builds a fresh player, wires both bars to it and makes this view their zoom
 * action, so the layout must be inflated before the view is attached. A play tap goes through
 * tryPlayVideo, which may ask for confirmation on mobile data, and then startPlayback hides the
 * preview and starts the portrait bar. Status events from either bar drive the loading and control
 * views and are passed on to two optional outside listeners.
 */
package com.cyvorio.en.modules.dubbing.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.NetworkHelpers;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.en.R;
import com.cyvorio.en.base.video.IDubbingStatusChangeListener;
import com.cyvorio.en.base.video.IVideoViewControlView;
import com.cyvorio.en.base.video.VideoDowloadView;
import com.cyvorio.en.base.video.VideoViewControlViewImpl;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.video.VideoCacheUtil;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class EnDubbingVideoView extends FrameLayout implements IVideoViewControlView.IVideoViewControlAction {

    /**
     * Portrait control bar; startPlayback starts playback through it and the status listener
     * toggles its visibility.
     */
    private VideoViewControlViewImpl controlView;
    private VideoDowloadView downloadView;
    private View playButton;
    private FrameLayout videoLayout;
    private View videoPicLayout;
    private ImageView videoPicView;
    private FrameLayout landscapeVideoHolder;
    /**
     * Landscape control bar, shown only while the player sits in landscapeVideoHolder.
     */
    private VideoViewControlViewImpl landscapeControlView;
    private FrameLayout videoHolder;
    private View landscapeLayout;
    /**
     * 加载时是否显示下载视图
     */
    private boolean needDownload;
    /**
     * Used to build the player, check the network type and anchor the mobile-data dialog.
     */
    private Activity activity;
    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached; a later
     * change takes effect only on the next attach.
     */
    boolean render2Mode;


    public void setRender2Mode(boolean render2Mode) {
        this.render2Mode = render2Mode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        landscapeLayout = findViewById(R.id.fl_landscape);
        landscapeVideoHolder = (FrameLayout) findViewById(R.id.video_holder_landscape);
        landscapeControlView = (VideoViewControlViewImpl) findViewById(R.id.video_control_landscape);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        videoHolder = (FrameLayout) findViewById(R.id.video_holder);
        controlView = (VideoViewControlViewImpl) findViewById(R.id.video_control);
        downloadView = (VideoDowloadView) findViewById(R.id.video_download);
        playButton = findViewById(R.id.iv_play_video);
        videoPicLayout = findViewById(R.id.layout_video_pic);
        videoPicView = (ImageView) findViewById(R.id.iv_video_pic);

    }

    /**
     * Start offset in milliseconds set by resetAndPlay; 0 means start from the beginning because
     * startPlayback skips the seek then. It is never reset, so a later tryPlayVideo seeks to the
     * same place.
     */
    private int seekPosition;

    /**
     * The context is cast to Activity, so inflating this view with any other context throws
     * ClassCastException.
     */
    public EnDubbingVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
    }

    public EnDubbingVideoView(@NonNull Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // On a re-attach the previous player is stopped and taken out of its parent, so only one
        // player ever sits in the holders.
        if (videoView != null) {
            videoView.stopPlayback();
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
        }
        videoView = new IjkVideoView(this.activity);

        // 切换到 2 号渲染方式
        if (render2Mode) {
            // Render mode must be chosen before the player is added to the holder and given a
            // path.
            videoView.setRender(2);
        }

        // Both bars share this player, and both report to dubbingStatusListener, so events from
        // either bar reach the same handlers.
        videoView.setOnErrorListener(errorListener);
        videoHolder.addView(videoView);
        landscapeControlView.setVideoView(videoView);
        landscapeControlView.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
        landscapeControlView.setControlAction(this);
        landscapeControlView.setOnStatusChangeListener(dubbingStatusListener);

        controlView.setVideoView(videoView);
        controlView.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.IN);
        controlView.setControlAction(this);
        // The portrait bar is set up with null; the landscape bar receives the real video URL only
        // later, in setPreview.
        controlView.setup(null);
        controlView.setOnStatusChangeListener(dubbingStatusListener);

        // Every tap on the play overlay goes through the empty-path, cache and mobile-data checks
        // in tryPlayVideo.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryPlayVideo();
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // When the window is hidden, playback in whichever layout is showing is paused and the
        // preview image and play button come back, so returning shows the preview again.
        if (visibility == GONE) {
            toggleZoomStatus();
            videoPicLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void exitFullScreen() {
        landscapeLayout.setVisibility(GONE);
        videoLayout.setVisibility(VISIBLE);
        // The player must leave its current holder before addView, because an Android view can
        // have only one parent and addView throws IllegalStateException otherwise.
        landscapeVideoHolder.removeView(videoView);
        videoHolder.addView(videoView);
        controlView.setVisibility(View.VISIBLE);
        controlView.setVideoView(videoView);
        setSystemUiHidden(false, landscapeVideoHolder);
    }

    @Override
    public void enterFullScreen() {
        landscapeLayout.setVisibility(VISIBLE);
        videoLayout.setVisibility(GONE);
        // Same detach-then-add order as exitFullScreen, in the other direction.
        videoHolder.removeView(videoView);
        landscapeVideoHolder.addView(videoView);
        landscapeControlView.setVisibility(View.VISIBLE);
        landscapeControlView.setVideoView(videoView);
        // The full-screen flag is applied through the landscape holder's system UI visibility.
        setSystemUiHidden(true, landscapeVideoHolder);
    }

    @Override
    public void onBack() {
        exitFullScreen();
    }

    protected String videoPath;

    /**
     * 设置视频地址
     */
    public void setVideoData(String videoPath) {
        // An empty or null path makes both tryPlayVideo and startPlayback return without doing
        // anything.
        this.videoPath = videoPath;
    }

    /**
     * 显示视频预览图和播放按钮
     */
    public void showPreview(String previewURL, String videoURL) {
        // Showing the overlay and loading the image are separate so setPreview can be called
        // without revealing the preview.
        videoPicLayout.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        setPreview(previewURL, videoURL);
    }

    /**
     * 设置视频预览
     */
    public void setPreview(String previewURL, String videoURL) {
        // Falls back to the default image until the preview loads; the video URL goes only to the
        // landscape bar.
        ImageFetcher.getInstance().loadImage(previewURL, videoPicView, R.mipmap.icon_default_img);
        landscapeControlView.setup(videoURL);
    }

    /**
     * 关闭控制工具栏
     */
    public void disableControls() {
        // Alpha 0 keeps the bar in the layout but invisible, and disabling play, pause, zoom and
        // seek makes taps on it do nothing.
        controlView.setAlpha(0.0f);
        controlView.findViewById(R.id.play).setEnabled(false);
        controlView.findViewById(R.id.pause).setEnabled(false);
        controlView.findViewById(R.id.zoom).setEnabled(false);
        controlView.findViewById(R.id.seek_bar).setEnabled(false);
    }

    /**
     * Hides the zoom button only on the portrait bar, so full screen cannot be entered from it.
     */
    public void hideZoomButton() {
        controlView.findViewById(R.id.zoom).setVisibility(GONE);
    }

    /**
     * 设置视频区域尺寸
     */
    public void setVideoSize(int width, int height) {
        // Width and height are raw layout-param values, so pixels or the MATCH_PARENT and
        // WRAP_CONTENT constants; relies on videoLayout already having params, which an inflated
        // child does.
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        params.height = height;
        params.width = width;
        videoLayout.setLayoutParams(params);
    }

    private IjkVideoView videoView;

    /**
     * Maps player events to this view: loading hides the bar, start and complete show it, and
     * pause and start report false and true to statusChangeListener.
     */
    private IDubbingStatusChangeListener dubbingStatusListener = new IDubbingStatusChangeListener() {
        @Override
        public void onLoading() {
            showDownloadView();
        }

        @Override
        public void onPaused() {
            if (statusChangeListener != null) {
                statusChangeListener.onStatusChanged(false);
            }
        }

        @Override
        public void onDubbing() {
            onDubbingStarted();
        }

        @Override
        public void onCompleted() {
            showControlView();
            if (null != playStatusListener) {
                playStatusListener.onVideoFinished();
            }
        }

        @Override
        public void onStarted() {
            showControlView();
            if (statusChangeListener != null) {
                statusChangeListener.onStatusChanged(true);
            }
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFullScreenChanged(boolean isFullScreen) {
        }
    };

    /**
     * The portrait bar is always hidden while loading, but the download spinner appears only when
     * needDownload is true.
     */
    private void showDownloadView() {
        controlView.setVisibility(View.GONE);
        if (needDownload) {
            downloadView.setVisibility(View.VISIBLE);
            downloadView.startLoading();
        }
    }


    private void showControlView() {
        downloadView.setVisibility(View.GONE);
        controlView.setVisibility(View.VISIBLE);
    }

    private void onDubbingStarted() {
        // 开始配音时无需处理
    }


    /**
     * Shows a blocking message dialog while the player is attached to a window and a long toast
     * otherwise; onVideoError fires after the dialog button is pressed, or at once in the toast
     * case.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (videoView.getWindowToken() != null) {
                CommonDialogUtils.createMessageDialog(getContext(), "", "确定", "", "视频为空，请联系老师！", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int pos) {
                        if (null != playStatusListener) {
                            playStatusListener.onVideoError();
                        }
                        if (dialog.isShown()) {
                            dialog.dismiss();
                        }
                    }
                }).show(null);
            } else {
                ToastUtil.showLongToast(getContext(), "视频为空，请联系老师！");
                if (null != playStatusListener) {
                    playStatusListener.onVideoError();
                }
            }
            // Returning true reports the error as handled to the player.
            return true;
        }

    };

    public String getVideoPath() {
        return videoPath;
    }

    /** Stops playback and frees the player (ReportFragment calls it when its view goes). */
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Plays at once when the path is cached or the device is not on a mobile network; otherwise
     * asks first, since streaming would use mobile data.
     */
    public void tryPlayVideo() {
        if (TextUtils.isEmpty(this.videoPath)) {
            return;
        }

        if (VideoCacheUtil.isCached(this.videoPath)
                || !NetworkHelpers.isMobileNetwork(activity)) {
            startPlayback();
            return;
        }

        CommonDialogUtils.createMessageDialog(activity, "提示", "确定", "取消",
                "当前网络为 2/3/4G，播放视频会耗费流量，是否继续?",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int pos) {
                        // Only the first button (position 0) starts playback; the dialog is
                        // dismissed for either button.
                        if (pos == 0) {
                            startPlayback();
                        }
                        dialog.dismiss();
                    }
                }).show(null);
    }

    /**
     * Repeats the path check because resetAndPlay reaches here without passing through
     * tryPlayVideo.
     */
    private void startPlayback() {
        if (TextUtils.isEmpty(getVideoPath())) {
            return;
        }
        playButton.setVisibility(GONE);
        videoPicLayout.setVisibility(GONE);
        videoView.setVideoPath(getVideoPath());
        // Seek is issued after setting the path and before startPlay, so playback begins at
        // seekPosition; for example resetAndPlay(15000, d) starts at 15 seconds.
        if (seekPosition != 0) {
            videoView.seekTo(seekPosition);
        }
        controlView.startPlay();
    }

    /**
     * FULLSCREEN hides the status bar; VISIBLE clears that flag again.
     */
    private void setSystemUiHidden(boolean hidden, @NonNull View decorView) {
        if (hidden) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Delegates to resetAndPlay with the same arguments.
     */
    public void replay(int positionInMilliseconds, int duration) {
        resetAndPlay(positionInMilliseconds, duration);
    }

    /**
     * 从指定位置重新播放
     */
    public void resetAndPlay(int positionInMilliseconds, int duration) {
        // Skips the mobile-data confirmation and keeps the download spinner off for this and later
        // loads.
        controlView.setVisibility(View.VISIBLE);
        needDownload = false;
        seekPosition = positionInMilliseconds;
        startPlayback();
    }

    /**
     * Pauses the bar of whichever layout is showing: the portrait bar when videoLayout is visible,
     * otherwise the landscape bar.
     */
    public void toggleZoomStatus() {
        if (videoLayout.getVisibility() == VISIBLE) {
            controlView.pausePlay();
        } else {
            landscapeControlView.pausePlay();
        }
    }

    /**
     * Receives true when playback starts and false when it pauses, from dubbingStatusListener.
     */
    public interface VideoStatusChangeListener {
        void onStatusChanged(boolean isFullScreen);
    }

    private VideoStatusChangeListener statusChangeListener;

    public void setStatusChangeListener(VideoStatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    /**
     * onVideoFinished comes from playback completion and onVideoError from errorListener; both are
     * skipped when no listener is set.
     */
    public interface VideoPlayStatusListener {
        void onVideoFinished();

        void onVideoError();
    }

    private VideoPlayStatusListener playStatusListener;

    public void setVideoPlayStatusListener(VideoPlayStatusListener videoPlayStatusListener) {
        this.playStatusListener = videoPlayStatusListener;
    }
}
