// Stand-in for the maker's framework class com.hyena.framework.service.audio.PlayerBusService
// ("player_bus"): plays one Song at a time through android.media.MediaPlayer and reports its status
// and progress to the listeners registered on its observer.
package com.hyena.framework.service.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.hyena.framework.audio.StatusCode;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.BaseService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.service.audio.listener.ProgressChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerBusService implements BaseService {

    private final PlayerBusServiceObserver observer = new PlayerBusServiceObserver();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Song song;
    private boolean prepared;
    private long pendingSeek = -1;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                observer.notifyProgress(player.getCurrentPosition(), player.getDuration());
                handler.postDelayed(this, 500);
            }
        }
    };

    public synchronized void play(final Song newSong) {
        stop();
        song = newSong;
        prepared = false;
        pendingSeek = -1;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                synchronized (PlayerBusService.this) {
                    if (p != player) {
                        return;
                    }
                    prepared = true;
                    if (pendingSeek >= 0) {
                        p.seekTo((int) pendingSeek);
                    }
                    p.start();
                }
                observer.notifyStatus(newSong, StatusCode.STATUS_PLAYING);
                handler.post(progressTask);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (releaseIfCurrent(p)) {
                    observer.notifyStatus(newSong, StatusCode.STATUS_COMPLETED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (releaseIfCurrent(p)) {
                    observer.notifyStatus(newSong, StatusCode.STATUS_ERROR);
                }
                return true;
            }
        });
        observer.notifyStatus(newSong, StatusCode.STATUS_PREPARING);
        try {
            mp.setDataSource(newSong.getDataSource());
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (releaseIfCurrent(mp)) {
                observer.notifyStatus(newSong, StatusCode.STATUS_ERROR);
            }
        }
    }

    private synchronized boolean releaseIfCurrent(MediaPlayer p) {
        if (p != player) {
            return false;
        }
        handler.removeCallbacks(progressTask);
        p.release();
        player = null;
        prepared = false;
        return true;
    }

    /** Stops and releases the current player; only playback that had started reports STATUS_STOPPED. */
    public void stop() {
        MediaPlayer p = player;
        boolean started = prepared;
        if (p != null && releaseIfCurrent(p) && started) {
            observer.notifyStatus(song, StatusCode.STATUS_STOPPED);
        }
    }

    public void pause() {
        synchronized (this) {
            if (player == null || !prepared || !player.isPlaying()) {
                return;
            }
            player.pause();
            handler.removeCallbacks(progressTask);
        }
        observer.notifyStatus(song, StatusCode.STATUS_PAUSED);
    }

    /** Seeks the current song to time (ms); before it is prepared, the seek waits for it. */
    public synchronized void a(long time) {
        if (player != null && prepared) {
            player.seekTo((int) time);
        } else {
            pendingSeek = time;
        }
    }

    public PlayerBusServiceObserver getObserver() {
        return observer;
    }

    public PlayerBusServiceObserver getPlayerBusServiceObserver() {
        return observer;
    }

    public PlayerBusServiceObserver getPlayerBusListener() {
        return observer;
    }

    public PlayerBusServiceObserver getStatusObserver() {
        return observer;
    }

    public PlayerBusServiceObserver getPlayStatusObserver() {
        return observer;
    }

    @Override
    public void releaseAll() {
        stop();
    }

    public static class PlayerBusServiceObserver {
        private final List<PlayStatusChangeListener> statusListeners = new CopyOnWriteArrayList<PlayStatusChangeListener>();
        private final List<ProgressChangeListener> progressListeners = new CopyOnWriteArrayList<ProgressChangeListener>();

        public void addPlayStatusChangeListener(PlayStatusChangeListener listener) {
            if (listener != null && !statusListeners.contains(listener)) {
                statusListeners.add(listener);
            }
        }

        public void removePlayStatusChangeListener(PlayStatusChangeListener listener) {
            statusListeners.remove(listener);
        }

        /** Adds a progress listener. */
        public void a(ProgressChangeListener listener) {
            if (listener != null && !progressListeners.contains(listener)) {
                progressListeners.add(listener);
            }
        }

        /** Removes a progress listener. */
        public void b(ProgressChangeListener listener) {
            progressListeners.remove(listener);
        }

        void notifyStatus(Song song, int status) {
            for (PlayStatusChangeListener listener : statusListeners) {
                listener.onStatusChange(song, status);
            }
        }

        void notifyProgress(long progress, long total) {
            for (ProgressChangeListener listener : progressListeners) {
                listener.a(progress, total);
            }
        }
    }
}
