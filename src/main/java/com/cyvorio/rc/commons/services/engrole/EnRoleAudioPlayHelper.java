/*
 * Drives one play button for a single audio URL through the player bus service. A click or
 * togglePlay stops the service when isPlaying is set, and otherwise plays the URL, from the local
 * download if EnAudioDownloadHelper reports one. Progress comes back through
 * mPlayStatusChangeListener, which ignores other URLs, stores the status in playStatus, and posts
 * UI work that picks the idle, prepare or play image and calls the status listener. setImageView
 * repaints from playStatus, so a view can be attached after playback began. release unregisters
 * the listener, then stops and releases the service.
 */
package com.cyvorio.rc.commons.services.engrole;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hyena.framework.audio.StatusCode;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ToastUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.HashMap;

public class EnRoleAudioPlayHelper {
    /**
     * Last status seen for the current URL; the starting -2 matches no case in setImageView, so a
     * view attached before any callback keeps its own image.
     */
    protected int playStatus = -2;
    private ImageView mImageView;
    //LogCode
    private String questionId;
    /**
     * 语音正在播放的动画
     */
    protected AnimationDrawable mAnimationDrawable;
    /**
     * 语音播放按钮停留的图片
     */
    protected Drawable idleDrawable;
    /**
     * 语音准备动画
     */
    protected AnimationDrawable mAnimationPrepareDrawable;
    //当前状态
    private boolean isPlaying;
    //当前路径
    private String url;
    //失败等状态时ui的处理
    private CurrentAudioPlayStatusListener statusListener;
    //为true时进入播放状态即暂停
    private boolean isPause;
    /**
     * Fetched from the application context rather than from the context passed to the constructor.
     */
    private PlayerBusService mAudioService;
    /**
     * When status changes trigger these callbacks, they run on the UI thread because the listener
     * posts them there; playSongUrl with an empty path calls onPlayStop directly on the caller's
     * thread.
     */
    public interface CurrentAudioPlayStatusListener {
        void onPlayStart();

        void onPlayPause();

        void onPlayStop();

        void onPlayError();
    }

    @SuppressLint("WrongConstant")
    public EnRoleAudioPlayHelper(Context context) {
        mAudioService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        // The listener registered here stays attached until release removes it.
        mAudioService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
        // The drawables are loaded once per helper and started or stopped in place, so every view
        // attached over time shows the same animation instances.
        mAnimationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_voice_origin_play_anim);
        mAnimationPrepareDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_en_voice_prepare_anim);
        idleDrawable = context.getResources().getDrawable(R.drawable.icon_voice_play_origin_useable);
    }

    /**
     * Makes this view the target and click handler, replacing any earlier view, then paints it
     * from playStatus: -1, 5, 6, 7 and 8 give idle, 0, 2 and 3 give the prepare animation, and 4
     * gives the play animation. A null view is ignored and the old one is kept.
     */
    public void setImageView(ImageView imageView) {
        if (imageView != null) {
            mImageView = imageView;
            mImageView.setOnClickListener(new MyClickListener());
            switch (playStatus) {
                case -1:
                case 5:
                case 6:
                case 7:
                case 8:
                    showIdleState();
                    break;
                case 0:
                case 2:
                case 3:
                    showPrepareAnim();
                    break;
                case 4:
                    showPlayAnim();
                    break;
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * An empty path resets to stopped and idle without touching url or the service; otherwise the
     * path replaces url before playing, so later status callbacks are matched against it.
     */
    public void playSongUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showShortToast(BaseApp.getAppContext(), "音频地址为空");
            isPlaying = false;
            notifyPlayStop();
            showIdleState();
        } else {
            this.url = path;
            playSong();
        }
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LogUtil.d("StatusCode", "onClick");
            togglePlay();
        }
    }

    /**
     * isPlaying turns true on statuses 0, 2, 3 and on 4 when not paused, so a click while the
     * audio is still preparing stops it rather than starting it again.
     */
    public void togglePlay() {
        if (isPlaying) {
            LogUtil.d("StatusCode", "pauseVoice");
            pauseVoice();
        } else {
            LogUtil.d("StatusCode", "playNetSong");
            playSong();
        }
    }

    /**
     * A null or empty url does nothing. A URL reported as downloaded plays from
     * FileUtils.getDownloadPath with false as the first Song argument; otherwise it gets true and
     * an empty path. An exception from play is printed and dropped, leaving isPlaying and the
     * image as they were.
     */
    protected void playSong() {
        if (!TextUtils.isEmpty(url)) {
            Song mSong;
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(url)) {
                LogUtil.d("StatusCode", "AudioExist in local file");
                mSong = new Song(false, url, FileUtils.getDownloadPath(url));
            } else {
                mSong = new Song(true, url, "");
            }
            try {
                mAudioService.play(mSong);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 暂停语音播放
     */
    protected void pauseVoice() {
        // This only calls stop: isPlaying and the image are not changed here but by later status
        // callbacks or by release.
        if (mAudioService != null) {
            try {
                mAudioService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示音频准备动画
     */
    private void showPrepareAnim() {
        if (mAnimationPrepareDrawable != null) {
            if (!mAnimationPrepareDrawable.isRunning())
                mAnimationPrepareDrawable.start();
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
            }
            if (mImageView != null) {
                mImageView.setImageDrawable(null);
                mImageView.setImageResource(0);
                mImageView.setImageDrawable(mAnimationPrepareDrawable);
            }
        }
    }

    /**
     * 展示音频播放动画
     */
    private void showPlayAnim() {
        LogUtil.d("StatusCode", "mAnimationDrawable setImageDrawable");
        if (mAnimationDrawable != null) {
            if (!mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
        }
        if (mAnimationPrepareDrawable != null) {
            if (mAnimationPrepareDrawable.isRunning()) {
                mAnimationPrepareDrawable.stop();
            }
        }
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
            mImageView.setImageResource(0);
            mImageView.setImageDrawable(mAnimationDrawable);
        }
    }

    /**
     * 展示空闲状态
     */
    public void showIdleState() {
        if (mAnimationDrawable != null) {
            if (mAnimationDrawable.isRunning()) {
                LogUtil.d("StatusCode", "mAnimationDrawable stop");
                mAnimationDrawable.stop();
            }
        }
        if (mAnimationPrepareDrawable != null) {
            if (mAnimationPrepareDrawable.isRunning()) {
                LogUtil.d("StatusCode", "mAnimationPrepareDrawable stop");
                mAnimationPrepareDrawable.stop();
            }
        }
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
            mImageView.setImageResource(0);
            mImageView.setImageDrawable(idleDrawable);
        }
    }

    private void notifyPlayError() {
        if (statusListener != null) {
            statusListener.onPlayError();
        }
    }

    private void notifyPlayStop() {
        if (statusListener != null) {
            statusListener.onPlayStop();
        }
    }

    private void notifyPlayPause() {
        if (statusListener != null) {
            statusListener.onPlayPause();
        }
    }

    private void notifyPlayStart() {
        if (statusListener != null) {
            statusListener.onPlayStart();
        }
    }

    public void setStatusListener(CurrentAudioPlayStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 设置暂停状态，为true时暂停播放
     */
    public void setPaused(boolean paused) {
        // Pausing stops the service at once, and while isPause stays true a later status 4 for
        // this URL stops it again instead of showing the play animation. Passing false only clears
        // the flag and does not restart playback.
        this.isPause = paused;
        if (isPause) {
            pauseVoice();
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        if (mAudioService != null) {
            // The listener is removed before the stop below, so any statuses that stop produces
            // never reach this helper; the flags and idle image are therefore set directly here.
            mAudioService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        }
        isPause = true;
        isPlaying = false;
        showIdleState();
        try {
            if (mAudioService != null) {
                mAudioService.stop();
                mAudioService.releaseAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May be called off the UI thread: only playStatus is written directly, while the flag, status
     * listener and view updates are posted through UiThreadHandler.
     */
    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, final int status) {
            // Statuses for another song, or any status while url is empty, are only logged, so the
            // helper reacts only to its own URL.
            if (!TextUtils.isEmpty(url) && song != null && song.getUrl().equals(url)) {
                playStatus = status;
                LogUtil.d("StatusCode", StatusCode.a(status) + " url: " + url);
                switch (status) {
                    case 0:
                    case 2:
                    case 3:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isPlaying = true;
                                notifyPlayStart();
                                showPrepareAnim();
                            }
                        });
                        break;
                    case 4:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // isPause is read when the posted task runs, not when the status
                                // arrived.
                                if (isPause) {
                                    pauseVoice();
                                } else {
                                    isPlaying = true;
                                    notifyPlayStart();
                                    showPlayAnim();
                                }
                            }
                        });
                        break;
                    // Statuses 5, 6 and 8 all end as a stop and are reported through onPlayStop.
                    case 6:
                    case 5:
                    case 8:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isPlaying = false;
                                notifyPlayStop();
                                showIdleState();
                            }
                        });
                        break;
                    // Status 7 shows the idle image and clears isPlaying.
                    case 7:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isPlaying = false;
                                // Unlike 5, 6 and 8, this case reports onPlayError.
                                notifyPlayError();
                                showIdleState();
                            }
                        });
                        break;
                    // Status -1 leaves the UI and isPlaying unchanged and only logs event "8038";
                    // appending "" turns a null questionId into the text "null".
                    case -1:
                        HashMap<String, String> logMap = new HashMap<String, String>();
                        logMap.put("questionId", questionId + "");
                        logMap.put("playUrl", song.getUrl() + "");
                        BoxLogUtils.logEvent("8038", logMap, false);
                        break;
                }
            } else {
                LogUtil.d("StatusCode", StatusCode.a(status) + " PlayStatusChangeListener: return");
            }
        }
    };
}
