/*
 * Plays single timed segments of one audio track for click-to-read pages through the player_bus
 * service, as one process-wide instance. play converts a segment's start, end and offset to
 * milliseconds, starts the track once per url and seeks to the start. When the seek completes, the
 * manager resumes, polls progress every 200 ms and starts a timer that pauses after the segment's
 * length. On pause or completion the status listener stops polling and, in play mode 2, seeks back
 * to replay until the preference retry count runs out, then passes the finished segment to the
 * observer's listeners.
 */
package com.cyvorio.rc.commons.player.dotread;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.service.audio.listener.ProgressChangeListener;
import com.hyena.framework.service.audio.listener.SeekCompleteListener;
import com.hyena.framework.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理点读操作
 */

public class DotReadManager {

    private static DotReadManager instance;

    private int pageIndex;

    /**
     * Compared against 2 in the status listener: in that mode a finished segment is repeated
     * instead of being reported at once.
     */
    private int playMode;

    private IParentPageListener parentPageListener;

    /**
     * 是否已加载音乐文件
     */
    private boolean playerInited;

    /**
     * lastIndex and nextIndex bound a range; setNextIndex keeps lastIndex the earlier of the two.
     */
    private IndexInfo lastIndex;

    private IndexInfo nextIndex;

    /**
     * 记录音频进度
     */
    private long currentProgress;

    /**
     * 记录存储的音频url
     */
    private String audioUrl;

    /**
     * 当前播放的片段index
     */
    private IndexInfo currentIndex;

    /**
     * 记录需要标记的当前页的index
     */
    private int pageMarker = -1;

    /**
     * Set only by the first getInstance call and read by the constructor to look up the player
     * service.
     */
    private static Context appContext;

    /**
     * Segment bounds and length in milliseconds, set by prepareSegment; playPeriod sets the length
     * of the pause timer.
     */
    private long startTime;

    private long endTime;

    private long playPeriod;

    /**
     * When set, the status listener reports the segment instead of replaying it in mode 2;
     * prepareSegment clears it.
     */
    public boolean stopped;

    /**
     * Counts down once per pause or completion in mode 2; the segment is reported when the count
     * reaches 0.
     */
    private int remainingRetries;

    /**
     * While set, pause and completion events neither replay the segment nor notify listeners.
     */
    private boolean paused;

    /**
     * Checked before each poll, so the loop stops posting itself once stopRefresh has run.
     */
    private boolean refreshStopped;

    public boolean playing;

    PlayerBusService playerBus;

    private Song song;

    private DotReadObserver observer;

    private List<AudioTimeInfo> audioTimes;

    static final String TAG = DotReadManager.class.getSimpleName();

    /**
     * Runs on the main looper: message 1 calls pausePlayer, which asks the player service to
     * update progress, then posts itself again 200 ms later, so progress is polled about five
     * times a second until stopped.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:

                    if (refreshStopped) {
                        break;
                    }

                    pausePlayer();

                    Message m = refreshHandler.obtainMessage(1);
                    refreshHandler.sendMessageDelayed(m, 200);
                    break;
            }

        }

    };

    CountDownTimer playTimer;

    /**
     * 播放状态变化监听
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song song, int newStatus) {
            // Status 4 sets playing; statuses 5 and 7 clear it and stop polling, and 7 also
            // cancels the pause timer. In mode 2 with 2 retries, the first stop drops the count to
            // 1 and seeks back to startTime for a replay; the second drops it to 0 and notifies
            // listeners with currentIndex.
            switch (newStatus) {
                /**
                 * 播放状态切换
                 */
                case 4:
                    playing = true;
                    break;
                case 5:
                case 7:
                    if (newStatus == 7) {
                        cancelTimer();
                    }
                    LogUtil.d(TAG, "playstatus:" + newStatus);
                    stopRefresh();
                    playing = false;
                    if (paused) {
                        break;
                    }
                    if (getPlayMode() == 2) {
                        remainingRetries--;
                        if (remainingRetries == 0 || stopped) {
                            observer.notifyListeners(currentIndex);
                            break;
                        }
                        try {
                            // Seeking back leads to onSeekComplete again, which resumes playback
                            // and restarts the timer for another pass.
                            playerBus.seekTo(startTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        observer.notifyListeners(currentIndex);
                    }
                    break;
            }
        }
    };

    /**
     * 跳转完成后继续播放，到时暂停
     */
    private SeekCompleteListener seekCompleteListener = new SeekCompleteListener() {
        @Override
        public void onSeekStart(long seekTime) {
        }

        @Override
        public void onSeekComplete(boolean isSeekTo) {
            startRefresh();
            // playerInited stays false until play has started the current url's track, so resuming
            // is skipped before that.
            if (playerInited) {
                try {
                    playerBus.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The timer left from an earlier segment is cancelled first so it cannot pause the new
            // one early; the new timer then pauses after playPeriod ms.
            cancelTimer();
            /**
             * 按片段时长计时，结束时暂停
             */
            playTimer = new CountDownTimer(playPeriod, 1) {

                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // For a segment whose times give 2000 to 3500 ms this fires 1500 ms after the
                    // seek, and the pause produces the status change handled above.
                    LogUtil.i(TAG, "done!");
                    try {
                        playerBus.pause();
                        if (playTimer != null) {
                            playTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            playTimer.start();
        }
    };
    /**
     * 记录播放进度
     */
    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void onProgressChange(long progress, long bufferProgress) {
            currentProgress = progress;
        }
    };

    public interface IParentPageListener {
        void onPageChanged(int pageId);

        void onPageRetry();

        void onPageStarted();

        void onPageFinished();
    }

    private DotReadManager() {
        observer = new DotReadObserver();
        audioTimes = new ArrayList<AudioTimeInfo>();
        // Uses the context stored by getInstance, so appContext must be set before construction;
        // the three listeners are registered once for the instance's lifetime.
        playerBus = (PlayerBusService) appContext.getSystemService("player_bus");
        if (playerBus != null) {

            playerBus.getPlayerBusServiceObserver().addProgressChangeListener(progressListener);
            playerBus.getPlayerBusServiceObserver().addPlayStatusChangeListener(playStatusListener);
            playerBus.getPlayerBusServiceObserver().addSeekCompleteListener(seekCompleteListener);
        }
        // The retry count comes from the pref_again_num preference and is 1 when that preference
        // is unset.
        remainingRetries = AppPreferences.getIntValue("pref_again_num", 1);
    }

    public class AudioTimeInfo {
    }


    /**
     * Only the first call's context is stored; later calls return the same instance whatever
     * context they pass.
     */
    public static DotReadManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (DotReadManager.class) {
                if (instance == null) {
                    DotReadManager.appContext = appContext;
                    instance = new DotReadManager();
                }
            }
        }
        return instance;
    }

    public void setAudioUrl(String url) {
        // A new url clears playerInited, so the next play loads the new track instead of only
        // seeking.
        if (!TextUtils.equals(audioUrl, url)) {
            playerInited = false;
            this.audioUrl = url;
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isPaused() {
        return paused;
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setLastIndex(IndexInfo lastIndex) {
        this.lastIndex = lastIndex;
    }

    /**
     * 传入的nextIndex早于lastIndex时，两者交换
     */
    public void setNextIndex(IndexInfo nextIndex) {
        // lastIndex must be set first, since it is read here. With lastIndex at page 2 index 5 and
        // a next of page 2 index 3, the two swap, leaving lastIndex 2/3 and nextIndex 2/5.
        if (nextIndex.page < getLastIndex().page ||
                (nextIndex.page == getLastIndex().page&& nextIndex.index < getLastIndex().index)) {
            this.nextIndex = getLastIndex();
            setLastIndex(nextIndex);
        } else {
            this.nextIndex = nextIndex;
        }
    }


    public IndexInfo getLastIndex() {
        return lastIndex;
    }


    public IndexInfo getNextIndex() {
        return nextIndex;
    }

    public boolean isPlaying() {
        return playing;
    }


    public IndexInfo getCurrentIndex() {
        return currentIndex;
    }

    public int getPageMarker() {
        return pageMarker;
    }

    public void setCurrentIndex(IndexInfo currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Failures from the service are printed and ignored so the polling loop keeps running.
     */
    private void pausePlayer() {
        try {
            playerBus.updateProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifies a segment by page and index; start, end and offset are in seconds, and
     * prepareSegment subtracts offset from both ends.
     */
    public static class IndexInfo {
        /**
         * 页码
         */
        public int page;

        /**
         * 需要播放的index
         */
        public int index;

        /**
         * 类型
         */
        public int type;

        /**
         * 停止时间
         */
        public double end;

        /**
         * 开始时间
         */
        public double start;

        /**
         * 偏移
         */
        public double offset;

        /**
         * The two-argument form leaves type and all times at 0, so it only names a position.
         */
        public IndexInfo(int page, int index) {
            this.page = page;
            this.index = index;
        }

        public IndexInfo(int type, int page, int index, double start, double end, double offset) {
            this.page = page;
            this.type = type;
            this.index = index;
            this.end = end;
            this.start = start;
            this.offset = offset;
        }
    }


    /**
     * 播放片段
     */
    public void play(IndexInfo info) {
        try {
            // Preparing first sets startTime and currentIndex before any seek uses them.
            prepareSegment(info);
            LogUtil.d("timemillion", "playsong:" + System.currentTimeMillis() + "->mIndex:" + info.index + "->isPlayerInited:" + playerInited + "->playperiod:" + playPeriod);
            // The first play after a url change starts the track and then seeks; later plays only
            // seek. playerInited is set after both calls, so if either throws, the next play tries
            // the full start again.
            if (!playerInited) {
                song = new Song(false, "", audioUrl);
                playerBus.play(song);
                playerBus.seekTo(startTime);
                playerInited = true;
            } else {
                playerBus.seekTo(startTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareSegment(IndexInfo segment) {
        // Each bound is truncated to whole milliseconds separately: start 2.5, end 4.0 and offset
        // 0.5 give startTime 2000, endTime 3500 and playPeriod 1500.
        startTime = (long) (segment.start * 1000) - (long) (segment.offset * 1000);
        endTime = (long) (segment.end * 1000) - (long) (segment.offset * 1000);
        playPeriod = endTime - startTime;
        // Every new segment gets a full retry count and clears stopped.
        resetRetries();
        stopped = false;
        currentIndex = segment;
    }


    public void resetRetries() {
        remainingRetries = AppPreferences.getIntValue("pref_again_num", 1);
    }


    private void startRefresh() {
        if (refreshHandler != null) {
            refreshStopped = false;
            // Removing pending messages first keeps a single poll loop even if startRefresh runs
            // twice in a row.
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessage(1);
        }
    }


    private void stopRefresh() {
        if (refreshHandler != null) {
            refreshStopped = true;
            LogUtil.d(TAG, "stopRefresh");
            refreshHandler.removeMessages(1);
        }
    }


    public void cancelTimer() {
        // Only cancels; playTimer keeps its reference until onSeekComplete replaces it.
        if (playTimer != null) {
            playTimer.cancel();
        }
    }


    public DotReadObserver getObserver() {
        return observer;
    }

    public interface DotReadListener {
        void onIndexChanged(IndexInfo segment);
    }


    public IParentPageListener getParentPageListener() {
        return parentPageListener;
    }
}
