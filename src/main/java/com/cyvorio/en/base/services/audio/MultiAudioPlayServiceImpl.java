/*
 * Plays audio on a primary and a secondary MediaPlayer, with loading and starting queued as
 * messages on a background HandlerThread. Messages 3 and 4 prepare a source, and messages 1 and 2
 * only start the already prepared player, so prepare must come before play. Starting the primary
 * player also begins a progress loop (message 0). Every 500 ms this loop reports the position and
 * play state to the listener, and it pauses once the position passes the end set by setPlayRange
 * or reaches the duration. pause clears the end, stops the loop and pauses both players.
 */
package com.cyvorio.en.base.services.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.hyena.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.video.MultiAudioPlayService;

public class MultiAudioPlayServiceImpl implements MultiAudioPlayService {
    private boolean usePrimary;
    /**
     * Starts at 0, is set to 1 when a start message runs and to 2 on pause, and is reported to the
     * listener with each position.
     */
    private int playState;
    private final String filesDirPrefix = BaseApp.getAppContext().getFilesDir() + "";
    private final String externalStoragePrefix = Environment.getExternalStorageDirectory() + "";
    private Handler messageHandler;
    private MediaPlayer primaryPlayer;
    private MediaPlayer secondaryPlayer;
    /**
     * End position in milliseconds, checked against the primary player only. -1 means no limit.
     */
    private int stopPosition = -1;
    /**
     * Pausing on completion also ends the progress loop and reports state 2 with the final
     * position.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            pause();
        }
    };

    public MultiAudioPlayServiceImpl() {
        HandlerThread thread = new HandlerThread("audio_thread_graded");
        thread.start();
        messageHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MultiAudioPlayServiceImpl.this.dispatchMessage(msg);
            }
        };
        primaryPlayer = new MediaPlayer();
        primaryPlayer.setOnCompletionListener(completionListener);
        secondaryPlayer = new MediaPlayer();
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (processUpdateListener != null) {
                    processUpdateListener.onProcessUpdate(primaryPlayer.getCurrentPosition(), playState);
                }
                // Re-posts itself every 500 ms until pause removes message 0. Because the check
                // runs after the report, the listener gets a normal tick and then the pause's own
                // report.
                messageHandler.sendEmptyMessageDelayed(0, 500);
                checkStopPosition();
                break;
            case 1:
                playState = 1;
                startPlayer(primaryPlayer, (String) msg.obj, true);
                messageHandler.sendEmptyMessageDelayed(0, 500);
                break;
            case 2:
                playState = 1;
                startPlayer(secondaryPlayer, (String) msg.obj, false);
                break;
            case 3:
                prepareSource(primaryPlayer, (String) msg.obj, true);
                break;
            case 4:
                prepareSource(secondaryPlayer, (String) msg.obj, false);
                break;
        }
    }

    private void checkStopPosition() {
        if (stopPosition == -1) {
            return;
        } else if (primaryPlayer.getCurrentPosition() > stopPosition || primaryPlayer.getDuration() <= primaryPlayer.getCurrentPosition()) {
            pause();
        }
    }

    /**
     * Starts whatever prepareSource last loaded into this player, and any exception from start is
     * only logged.
     */
    private void startPlayer(MediaPlayer player, String audioPath, boolean usePrimary) {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareSource(MediaPlayer player, String audioPath, boolean usePrimary) {
        try {
            // An empty path leaves the previous source loaded. Otherwise the player is stopped and
            // reset first, because setDataSource needs a reset player.
            if (!TextUtils.isEmpty(audioPath)) {
                player.stop();
                player.reset();
                if (audioPath.startsWith(filesDirPrefix) || audioPath.startsWith(externalStoragePrefix)) {
                    player.setDataSource(audioPath);
                } else if (audioPath.startsWith("http")) {
                    player.setDataSource(audioPath);
                } else {
                    // Paths that are not under the files dir or external storage and do not start
                    // with "http" are opened as assets from the app package.
                    AssetFileDescriptor afd = BaseApp.getAppContext().getAssets().openFd(audioPath);
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                // This is a synchronous prepare, so a remote URL holds up later queued play and
                // seek messages until it is ready.
                player.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MultiAudioPlayService.OnProcessUpdateListener processUpdateListener;

    @Override
    public void setOnProcessUpdateListener(MultiAudioPlayService.OnProcessUpdateListener onProcessUpdateListener) {
        this.processUpdateListener = onProcessUpdateListener;
    }

    @Override
    public void prepare(String key, String audioPath, boolean usePrimary) {
        // The key is only checked, not stored, and it must be non-empty only for the primary
        // player.
        if (TextUtils.isEmpty(audioPath) || (TextUtils.isEmpty(key) && usePrimary)) {
            return;
        }

        if (usePrimary) {
            // A newer prepare for the same player replaces one still queued.
            messageHandler.removeMessages(3);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = audioPath;
            messageHandler.sendMessage(msg);
        } else if (!usePrimary) {
            messageHandler.removeMessages(4);
            Message msg = new Message();
            msg.what = 4;
            msg.obj = audioPath;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void play(String key, String audioPath, boolean usePrimary) {
        if (TextUtils.isEmpty(audioPath) || (TextUtils.isEmpty(key) && usePrimary)) {
            return;
        }
        if (usePrimary) {
            // A newer start request for the same player replaces one still queued, and the delayed
            // progress loop starts only for the primary player.
            messageHandler.removeMessages(1);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = audioPath;
            messageHandler.sendMessage(msg);
        } else if (!usePrimary) {
            messageHandler.removeMessages(2);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = audioPath;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void pause() {
        // Clearing the end here means a later play without setPlayRange runs to the end of the
        // source.
        stopPosition = -1;
        playState = 2;
        if (processUpdateListener != null) {
            processUpdateListener.onProcessUpdate(primaryPlayer.getCurrentPosition(), playState);
        }
        // Removing message 0 ends the progress loop, which restarts only with the next primary
        // start.
        messageHandler.removeMessages(0);
        secondaryPlayer.pause();
        primaryPlayer.pause();
    }

    @Override
    public void setVolume(float left, float right, boolean usePrimary) {
        if (usePrimary) {
            primaryPlayer.setVolume(left, right);
        } else {
            secondaryPlayer.setVolume(left, right);
        }
    }

    @Override
    public void setPlayRange(final int startTime, int endTime, final boolean usePrimary) {
        // seekTo is queued on the audio thread like prepare and play, so it runs after a pending
        // prepare and before the start that follows it.
        this.stopPosition = endTime;
        this.usePrimary = usePrimary;
        // Times are in milliseconds. The end is set at once on the caller's thread and always
        // applies to the primary player, whichever player the seek targets.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (usePrimary) {
                    primaryPlayer.seekTo(startTime);
                } else {
                    secondaryPlayer.seekTo(startTime);
                }
            }
        });
    }

    @Override
    public void releaseAll() {
        // Clears the range end and stops both players. They stay allocated and can be prepared
        // again.
        stopPosition = -1;
        primaryPlayer.stop();
        secondaryPlayer.stop();
        primaryPlayer.getCurrentPosition();
    }
}
