/*
 * Plays screen audio on two MediaPlayers, with play requests queued on one background
 * HandlerThread. Message 1 plays the top entry of a key-indexed stack on the primary player, and
 * message 2 plays a one-off clip on the secondary player. Because the primary player's completion
 * queues the top entry again, that sound loops while sound is on. play(key) pops the top entry if
 * its key matches and restarts whatever is then on top, while pause, resume and setActivity pause
 * or restart the primary player and track isPlaying on the top entry. Nothing plays while the top
 * key passes BukeListenUtils.isBukeListen.
 */
package com.cyvorio.en.base.services.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.hyena.framework.app.activity.NavigateActivity;
import com.hyena.framework.app.fragment.BaseSubFragment;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.cyvorio.en.base.bean.AudioServiceBean;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.xutils.BukeListenUtils;

import java.util.Stack;

public class AudioServiceGradedImpl implements AudioServiceGraded {
    /**
     * Paths starting with either prefix, or with "http", go straight to setDataSource, and every
     * other path is opened as an app asset.
     */
    private static final String filesDirPrefix = BaseApp.getAppContext().getFilesDir() + "";
    private static final String externalStoragePrefix = Environment.getExternalStorageDirectory() + "";
    private Handler messageHandler;
    private MediaPlayer primaryPlayer;
    private MediaPlayer secondaryPlayer;
    /**
     * Read once from the "isSoundOn" preference in the constructor, and nothing in this class
     * changes it afterwards.
     */
    private boolean soundOn = true;
    /**
     * Entries are keyed by caller key, which setActivity compares with the top fragment's class
     * name. The primary player is only ever given the top entry's path or "none".
     */
    private Stack<AudioServiceBean> playStack = new Stack<>();

    public AudioServiceGradedImpl() {
        HandlerThread thread = new HandlerThread("audio_thread_graded");
        thread.start();
        // Both play message types are handled on this looper in the order they were sent, away
        // from the caller's thread.
        messageHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AudioServiceGradedImpl.this.dispatchMessage(msg);
            }
        };
        primaryPlayer = new MediaPlayer();
        primaryPlayer.setOnCompletionListener(completionListener);
        secondaryPlayer = new MediaPlayer();
        soundOn = AppPreferences.getBoolean("isSoundOn", true);
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Primary playback is skipped while sound is off, but the secondary clip in case 2
                // ignores the sound setting.
                if (isSoundOn()) {
                    playAudio(primaryPlayer, (String) msg.obj, true);
                }
                break;
            case 2:
                playAudio(secondaryPlayer, (String) msg.obj, false);
                break;
        }
    }

    private synchronized void playAudio(MediaPlayer player, String audioPath, boolean isMain) {
        try {
            // An empty path, or a top key passing isBukeListen, leaves the player untouched. An
            // empty stack does not block playback.
            if (!TextUtils.isEmpty(audioPath)
                    && (playStack.size() <= 0 || !BukeListenUtils.isBukeListen(playStack.peek().key))) {
                player.stop();
                player.reset();
                // On the primary player "none" stops and resets it and plays nothing. On the
                // secondary player "none" falls through to the asset branch.
                if (TextUtils.equals(audioPath, "none") && isMain) {
                    return;
                } else if (audioPath.startsWith(filesDirPrefix) || audioPath.startsWith(externalStoragePrefix)) {
                    player.setDataSource(audioPath);
                } else if (audioPath.startsWith("http")) {
                    player.setDataSource(audioPath);
                } else {
                    AssetFileDescriptor afd = BaseApp.getAppContext().getAssets().openFd(audioPath);
                    try {
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } finally {
                        afd.close();
                    }
                }
                // prepare is synchronous, so a remote URL blocks the audio thread until it is
                // ready.
                player.prepare();
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered only on the primary player: when the clip ends and sound is on, the top entry is
     * queued again.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            if (isSoundOn()) {
                playTop();
            }
        }
    };

    private void playTop() {
        if (playStack.size() > 0) {
            // Drops any queued primary request so that only the latest top path plays.
            messageHandler.removeMessages(1);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = playStack.peek().audioPath;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void playWithFallback(String fallbackKey, String audioPath, boolean completed) {
        // fallbackKey 只有在 completed 为 false 时允许为空
        if (TextUtils.isEmpty(audioPath) || (TextUtils.isEmpty(fallbackKey) && completed)) {
            return;
        }

        // A key passing isBukeListen is ignored for both the stacked and the one-off case.
        if (BukeListenUtils.isBukeListen(fallbackKey)) {
            return;
        }

        if (BukeListenUtils.isBukeListen(fallbackKey)) {
            return;
        }

        if (completed) {
            // When the same key is on top, an identical path only resumes, and a new path replaces
            // the entry's path in place, so repeated calls for one key never grow the stack. For
            // example, calls (A, a.mp3), (A, b.mp3), (B, c.mp3) leave A with b.mp3 beneath B.
            if (playStack.size() > 0 && TextUtils.equals(playStack.peek().key, fallbackKey)) {
                if (TextUtils.equals(playStack.peek().audioPath, audioPath)) {
                    resume();
                    return;
                }
                playStack.peek().audioPath = audioPath;
            } else {
                playStack.push(new AudioServiceBean(fallbackKey, audioPath, soundOn));
            }
            playTop();
        } else {
            // One-off clips go to the secondary player, and a newer request replaces one still
            // queued.
            messageHandler.removeMessages(2);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = audioPath;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void play(String fallbackKey) {
        stopAudio(fallbackKey, true);
    }

    /**
     * Both players are paused, not stopped. The entry is popped only when its key is on top. With
     * playTop set and sound on, the new top restarts from its beginning on the caller's thread
     * rather than through the handler.
     */
    public synchronized void stopAudio(String fallbackKey, boolean playTop) {
        secondaryPlayer.pause();
        primaryPlayer.pause();
        if (playStack.size() > 0 && playStack.peek() != null && TextUtils.equals(playStack.peek().key, fallbackKey)) {
            playStack.pop();
        }
        if (playTop && soundOn && playStack.size() > 0 && playStack.peek() != null) {
            playAudio(primaryPlayer, playStack.peek().audioPath, true);
        }
    }

    @Override
    public void pause() {
        primaryPlayer.pause();
        if (playStack.size() > 0 && playStack.peek() != null) {
            playStack.peek().isPlaying = false;
        }
    }

    @Override
    public void resume() {
        // Acts only while the top entry's isPlaying is false, so repeated resume calls start the
        // player once.
        if (soundOn && playStack.size() > 0 && playStack.peek() != null && !playStack.peek().isPlaying
                && !BukeListenUtils.isBukeListen(playStack.peek().key)) {
            primaryPlayer.start();
            playStack.peek().isPlaying = true;
        }
    }

    @Override
    public void setActivity(Activity activity) {
        String tag = null;
        if (activity == null || !soundOn) {
            return;
        }

        // For a NavigateActivity the tag is the top fragment's class name. Any other activity
        // leaves the tag null, and that never matches, because playWithFallback only stacks
        // non-empty keys.
        if (activity instanceof NavigateActivity) {
            BaseSubFragment fragment = (BaseSubFragment) ((NavigateActivity) activity).getTopFragment();
            if (fragment == null) {
                return;
            }
            tag = fragment.getClass().getName();
        }

        if (playStack.size() > 0 && playStack.peek() != null && TextUtils.equals(playStack.peek().key, tag)
                && !BukeListenUtils.isBukeListen(playStack.peek().key)) {
            primaryPlayer.start();
            playStack.peek().isPlaying = true;
        }
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    @Override
    public void releaseAll() {
        // The players stay allocated, and later requests reuse them, since playAudio stops and
        // resets before loading.
        primaryPlayer.stop();
        secondaryPlayer.stop();
        playStack.clear();
    }
}
