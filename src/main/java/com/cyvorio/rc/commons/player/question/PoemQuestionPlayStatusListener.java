/*
 * Turns video player status codes into poem view changes. Each handled code posts its work through
 * UiThreadHandler, so view updates run on the main thread whatever thread reports the status.
 * Codes other than 1 to 5 are ignored. The playing and completed flags set here later decide how
 * the retry and continue actions restart video.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;

class PoemQuestionPlayStatusListener implements PlayStatusChangeListener {

    PoemQuestionView questionView;

    @Override
    public void onStatusChanged(int status) {
        switch (status) {

            // Status 2, logged as prepared, hides the cover image so the video surface shows.
            case 2: {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("*****", "STATUS_PREPARED");
                        questionView.coverView.setVisibility(View.GONE);
                    }
                });
            }
            break;

            // Status 1, logged as buffering, shows the state view with its loading indicator.
            case 1: {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("*****", "STATUS_BUFFING");
                        questionView.videoStateView.setVisibility(View.VISIBLE);
                        questionView.videoStateView.showLoading();
                    }
                });
            }
            break;

            //视频暂停
            case 4: {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        questionView.showPausedState();
                    }
                });
            }
            break;

            //视频播放
            case 3: {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("*****", "STATUS_PLAYING");
                        // playing is set before the UI changes; resumeVideo uses it to decide
                        // whether to reload the video path.
                        questionView.playing = true;
                        questionView.showPlayingState();
                    }
                });
            }
            break;

            //视频播放完毕
            case 5: {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // completed makes retry and continue call playVideo rather than resume,
                        // and the progress ring is set to the full duration.
                        questionView.completed = true;
                        questionView.progressView.setprogress(questionView.videoView.getDuration());
                        questionView.showPausedState();
                    }
                });
            }
            break;
        }
    }
}
