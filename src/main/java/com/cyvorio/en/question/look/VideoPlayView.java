/*
 * Plays one video question and reports a null answer once playback completes or fails. createView
 * resolves the URL from category and fileName through CacheManager. If the video is not cached and
 * the device is on a mobile network, it asks for confirmation in a dialog before playing;
 * otherwise it plays at once. Lifecycle calls and window visibility changes are forwarded straight
 * to VideoPlayWidget.
 */
package com.cyvorio.en.question.look;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.CacheManager;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.widgets.VideoPlayWidget;
import com.cyvorio.rc.commons.video.VideoCacheUtil;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

/**
 * 视频播放类型的look
 */
public class VideoPlayView extends RelativeLayout implements IQuestionView<VideoPlayView.VideoInfo>{

    private VideoPlayWidget videoWidget;

    /**
     * Set when the window becomes invisible or gone, and cleared on the next change to visible.
     */
    private boolean hidden;

    private IAnswerListener answerListener;

    public VideoPlayView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_look_video_play_view, this);
        videoWidget = (VideoPlayWidget)findViewById(R.id.vp_video);
    }

    @Override
    public View createView(VideoInfo model, IAnswerListener answerListener) {
        this.answerListener = answerListener;

        final String url = CacheManager.getInstance().resolveVideoUri(model.category, model.fileName);

        if(! VideoCacheUtil.isCached(url) && NetworkHelpers.isMobileNetwork(getContext())) {
            CommonDialogUtils.createDialog(getContext(), "提示",
                    "确定", "取消", "当前网络为 2/3/4G，播放视频会耗费流量，是否继续?",
                    new CommonDialogUtils.OnDialogButtonClickListener() {

                        @Override
                        public void onButtonClick(FrameDialog dialog, int which) {
                            // Only button 0 starts playback, while either button dismisses the
                            // dialog; declining leaves the view with no video and no answer
                            // reported.
                            if (which == 0) {
                                playVideo(url);
                            }

                            dialog.dismiss();
                        }
                    }).show(null);
        } else {
            playVideo(url);
        }

        return this;
    }

    /**
     * Sets the path and then the status listener. Completion and error both go to onVideoFinished,
     * so a failed video still ends the question.
     */
    private void playVideo(String path) {
        videoWidget.setVideoPath(path);
        videoWidget.setOnPlayStatusListener(new VideoPlayWidget.OnPlayStatusListener() {
            @Override
            public void onPlayCompleted() {
                onVideoFinished();
            }

            @Override
            public void onPlayError() {
                onVideoFinished();
            }
        });

    }

    @Override
    public void start() {
        videoWidget.stop();
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {
        videoWidget.start();
    }

    @Override
    public void release() {
        videoWidget.pause();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if(visibility == View.VISIBLE) {
            if(hidden) {
                hidden = false;
                videoWidget.pause();
            }
        } else if(visibility == INVISIBLE || visibility == GONE) {
            hidden = true;
            videoWidget.start();
        }
    }

    /**
     * Waits 500 ms before reporting a null answer; answerListener must have been set by
     * createView.
     */
    private void onVideoFinished() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                answerListener.onAnswer((AnswerData) null);
            }
        }, 500);
    }

    public static class VideoInfo {
        public String category;
        public String fileName;
    }
}
