/*
 * Plays a poem question as video through VideoPlayController or as audio through MediaPlayer,
 * chosen by isVideo. Its state shows in a circular progress view, a play button and a state view.
 * The listener classes in this package call its package-private methods: the status listener
 * reports player states, and the progress handler calls updateProgress once a second between
 * startProgressUpdates and stopProgressUpdates. The completed and playing flags decide whether
 * video reloads its path or resumes. Detaching resets the control container height, stops video,
 * pauses audio and stops progress ticks.
 */
package com.cyvorio.rc.commons.player.question;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.utils.NetworkHelpers;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.commons.bean.OnlinePoemReadInfo;
import com.cyvorio.rc.commons.video.VideoCacheUtil;
import com.cyvorio.rc.commons.widgets.CircleImageView;
import com.cyvorio.rc.commons.widgets.VideoStateView;

public class PoemQuestionView extends RelativeLayout implements IQuestionView<OnlinePoemReadInfo.PoemModule> {

    static final String TAG = PoemQuestionView.class.getSimpleName();
    CircleImageView progressView;
    ImageView coverView;
    VideoStateView videoStateView;
    IjkVideoView videoView;
    /**
     * Chooses the video or the audio branch in every playback method and click handler.
     */
    boolean isVideo;
    private LottieAnimationView animationView;
    private ImageView pauseIcon;
    private VideoPlayController videoController;
    MediaPlayer mediaPlayer;
    private ImageView playButton;
    private CYSinglePageView.Builder builder;
    private OnlinePoemReadInfo.PoemModule poemModule;
    NextClickListener nextClickListener;
    /**
     * Set by startVideoPlayback and the finish status, and cleared by togglePlayPause; when true,
     * retry and continue call playVideo instead of resumeVideo.
     */
    boolean completed;
    /**
     * Set true by the playing status; resumeVideo reloads the path only when it is false.
     */
    boolean playing;
    private Handler progressHandler;
    private ViewGroup controlContainer;
    private IndexChangeListener indexChangeListener;

    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public void setAnswer(String answer) {
        // do nothing
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The cast assumes controlContainer sits in a RelativeLayout; its height goes back to wrap
        // content.
        LayoutParams layoutParams = (LayoutParams) controlContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        controlContainer.setLayoutParams(layoutParams);
        // A thrown exception is logged so progress updates still stop. Pause is attempted even if
        // stop throws.
        try {
            videoController.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopProgressUpdates();
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    final void startVideoPlayback() {
        if (videoController != null && videoController.isPlaying()) {
            videoController.stop();
        }
        // Marking the video completed here means a later retry or continue replays it from the
        // start.
        completed = true;

        if (!showNetworkStateIfNeeded()) {
            playVideo();
        }
    }

    final void restartAudio() {
        // Rewinding to 0 makes a cover tap always restart the audio from the beginning.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
        startAudio();
    }

    final void startAudio() {
        // Any failure, such as a null player or an illegal state, is logged and skips the UI
        // changes that follow.
        try {
            mediaPlayer.start();
            showPlayingState();
            startProgressUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a prompt was shown and playback must wait: no network at all, or a mobile
     * network for an uncached video. Wi-Fi or a cached video returns false.
     */
    final boolean showNetworkStateIfNeeded() {
        boolean netWorkConnected = true;
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            videoStateView.setVisibility(VISIBLE);
            videoStateView.showNoNetwork();
            playButton.setVisibility(VISIBLE);
            // playing stays true only if it was already true and the video had not completed; for
            // example, playing true with completed true gives false.
            playing = playing && !completed;
        } else if (!VideoCacheUtil.isCached(poemModule.videoUrl) && NetworkHelpers.isMobileNetwork(getContext())) {
            videoStateView.setVisibility(VISIBLE);
            videoStateView.showMobileNetworkTip();
            playButton.setVisibility(VISIBLE);
            playing = playing && !completed;
        } else {
            netWorkConnected = false;
        }
        return netWorkConnected;
    }

    final void playVideo() {
        if (videoController != null) {
            // A video that is already playing is rewound rather than reloaded; otherwise the path
            // is set and playback starts. Nothing happens without a controller.
            if (videoController.isPlaying()) {
                videoController.seekTo(0);
            } else {
                videoController.setVideoPath(poemModule.videoUrl);
                videoController.start();
            }
            startProgressUpdates();
        }
    }

    final void resumeVideo() {
        if (videoController != null && !videoController.isPlaying()) {
            // The path is set again only when no playing status has been seen yet.
            if (!playing) {
                videoController.setVideoPath(poemModule.videoUrl);
            }
            videoController.start();
            startProgressUpdates();
        }
    }

    final void updateProgress() {
        // The maximum is refreshed on every tick from the active player, so the ring follows the
        // current duration.
        if (isVideo) {
            if (videoView != null) {
                progressView.setMaxValue(videoView.getDuration());
                progressView.setprogress(videoView.getCurrentPosition());
            }
        } else {
            if (mediaPlayer != null) {
                progressView.setMaxValue(mediaPlayer.getDuration());
                progressView.setprogress(mediaPlayer.getCurrentPosition());
            }
        }
    }


    final void togglePlayPause() {
        if (isVideo) {
            // Clearing completed means later retry and continue resume rather than replay.
            completed = false;
            if (videoController != null) {
                if (videoController.isPlaying()) {
                    videoController.pause();
                    showPausedState();
                } else {
                    // Video resumes only when no network prompt was needed.
                    if (!showNetworkStateIfNeeded()) {
                        resumeVideo();
                        showPlayingState();
                    }
                }
            }
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showPausedState();
                } else {
                    startAudio();
                    showPlayingState();
                }
            }
        }
    }

    final void showPlayingState() {
        playButton.setVisibility(GONE);
        videoStateView.setVisibility(GONE);
        startProgressUpdates();
        // Only type 2 swaps the pause icon for the animation; other types leave both alone.
        if (poemModule.type == 2) {
            animationView.setVisibility(VISIBLE);
            pauseIcon.setVisibility(GONE);
            animationView.c();
        }
    }

    final void showPausedState() {
        playButton.setVisibility(VISIBLE);
        videoStateView.setVisibility(GONE);
        stopProgressUpdates();
        if (poemModule.type == 2) {
            pauseIcon.setVisibility(VISIBLE);
            animationView.setVisibility(GONE);
            if (animationView != null) {
                animationView.e();
            }
        }
    }

    private void startProgressUpdates() {
        // Message code 1 matches the only case PoemQuestionProgressHandler acts on.
        progressHandler.obtainMessage(1).sendToTarget();
    }

    private void stopProgressUpdates() {
        progressHandler.removeMessages(1);
    }

    protected PoemQuestionView() {
        super(null);
    }
}
