/*
 * Plays a scripted dialogue in which each opening entry shows an optional rounded picture, plays
 * its audio and switches the left and right Lottie figures between their waiting and playing views
 * according to the speaker value. createView stores the entries and the listener, and after a
 * 2-second delay it plays the first entry. The app-wide player bus listener then moves to the next
 * entry 1.5 seconds after a status of -1 or 7, and onAnswer(null) is sent once the index reaches
 * the list size. reset and hiding the window pause by stopping audio and raising pauseCount, which
 * drops any delayed step already posted. release and becoming visible resume with the next entry,
 * and start ends the view by marking it released, stopping audio and removing the listener.
 */
package com.cyvorio.en.question.look;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.question.carnival.util.NewRoundBitmapDisplayer;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 开场白对话题型视图
 */
public class GuideLessonView extends RelativeLayout implements IQuestionView<GuideLessonView.GuideLessonInfo> {

    private LottieAnimationView waitLeftAnim;
    private LottieAnimationView waitRightAnim;
    private LottieAnimationView playLeftAnim;
    private LottieAnimationView playRightAnim;
    private LottieAnimationView backgroundAnim;

    private ImageView picImage;

    private GuideLessonInfo lessonInfo;
    private OpeningInfo currentOpening;
    /**
     * Index of the next opening to play; it is raised before that entry plays, so it always equals
     * the number of entries already started.
     */
    private int currentIndex = 0;
    // 是否准备好
    private boolean isReady = false;

    /**
     * 是否暂停音频
     */
    private boolean isPaused;
    // 每次暂停递增，使暂停前排定的下一句不再执行
    private int pauseCount;
    // 视图已被替换或销毁
    private boolean isReleased;
    /**
     * Shared app-wide player; every view registered on it hears status changes for whatever song
     * it plays.
     */
    private PlayerBusService playerBus;
    private IAnswerListener answerListener;

    public GuideLessonView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_look_guide_view, this);
        // The listener added here stays registered until start() removes it.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);

        waitLeftAnim = findViewById(R.id.anim_wait_left);
        waitRightAnim = findViewById(R.id.anim_wait_right);
        playLeftAnim = findViewById(R.id.anim_play_left);
        playRightAnim = findViewById(R.id.anim_play_right);
        backgroundAnim = findViewById(R.id.la_background);

        picImage = (ImageView) findViewById(R.id.iv_pic);
        // The picture stays hidden until an entry with a non-empty imageUrl is played.
        picImage.setVisibility(INVISIBLE);

        // startAnimations only switches on hardware acceleration for all five animation views.
        startAnimations();
    }

    /**
     * 创建View
     */
    @Override
    public View createView(GuideLessonInfo guideLessonInfo, IAnswerListener listener) {
        lessonInfo = guideLessonInfo;
        answerListener = listener;
        // isReady stays false for these 2000 ms, so neither release(), a visibility change nor a
        // player status can start the dialogue early; isReleased stops the first entry if the view
        // was ended during the wait.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isReleased) {
                    return;
                }
                isReady = true;
                if (!isPaused) {
                    playNextOpening();
                }
            }
        }, 2000);
        // Both figures begin in their waiting state.
        showLeftWait();
        showRightWait();
        return this;
    }

    /**
     * 停止音频并移除播放监听
     */
    @Override
    public void start() {
        // Setting isReleased first makes any delayed runnable still queued return without acting.
        isReleased = true;
        if (playerBus != null) {
            stopAudio();
            // Because the player bus outlives this view, the listener must be removed or a
            // discarded view would keep advancing on later songs.
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public void stop() {

    }

    /**
     * 暂停播放
     */
    @Override
    public void reset() {
        isPaused = true;
        // Raising the counter invalidates the token held by an advance that is already posted, so
        // the paused dialogue does not continue by itself.
        pauseCount++;
        stopAudio();
    }

    /**
     * 继续播放
     */
    @Override
    public void release() {
        isPaused = false;
        // Resuming plays the next entry; the entry that was stopped is not replayed because
        // currentIndex already moved past it.
        if (isReady) {
            playNextOpening();
        }
    }

    /**
     * 启动所有Lottie动画
     */
    private void startAnimations() {
        waitLeftAnim.useHardwareAcceleration();
        waitRightAnim.useHardwareAcceleration();
        playLeftAnim.useHardwareAcceleration();
        playRightAnim.useHardwareAcceleration();
        backgroundAnim.useHardwareAcceleration();
    }

    /**
     * 监听页面可见性
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Only a paused view resumes, so a repeated VISIBLE event cannot start a second entry
            // on top of the current one.
            if (isPaused) {
                isPaused = false;
                if (isReady) {
                    playNextOpening();
                }
            }
        } else if (visibility == INVISIBLE || visibility == GONE) {
            // Same pause steps as reset().
            isPaused = true;
            pauseCount++;
            stopAudio();
        }
    }

    /**
     * Example with 3 openings: calls one to three play indexes 0 to 2 and leave currentIndex at 3,
     * and the next call reports completion; with an empty list the first call reports completion
     * at once.
     */
    private void playNextOpening() {
        //播放完成
        if (currentIndex == lessonInfo.openings.size()) {
            //播放完成
            if (answerListener != null) {
                answerListener.onAnswer(null);
            }
        } else {
            if (currentIndex < lessonInfo.openings.size()) {
                currentOpening = lessonInfo.openings.get(currentIndex);
            }
            currentIndex++;
            if (TextUtils.isEmpty(currentOpening.imageUrl)) {
                picImage.setVisibility(INVISIBLE);
            } else {
                picImage.setVisibility(VISIBLE);
                ImageFetcher.getInstance().loadImage(currentOpening.imageUrl, new NewRoundBitmapDisplayer(picImage,
                        UIUtils.dip2px(10.0F), R.mipmap.icon_default_img), R.mipmap.icon_default_img);
            }
            playAudio(currentOpening.audioUrl);
            // Speaker 1 animates only the left figure, 2 only the right, and any other value,
            // including 0 from a missing key, animates both.
            if (currentOpening.speaker == 1) {
                showLeftPlay();
                showRightWait();
            } else if (currentOpening.speaker == 2) {
                showLeftWait();
                showRightPlay();
            } else {
                showLeftPlay();
                showRightPlay();
            }
        }
    }

    /**
     * 音频播放监听
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            switch (status) {
                // Only statuses -1 and 7 advance the dialogue; every other status is ignored.
                case -1:
                case 7:
                    // Statuses that arrive while paused or during the opening delay are dropped,
                    // so no advance is scheduled then.
                    if (isPaused || !isReady) {
                        return;
                    }
                    //暂停1.5s后继续
                    final int token = pauseCount;
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isReleased || token != pauseCount) {
                                return;
                            }
                            // After the last entry the same callback reports completion instead of
                            // playing on.
                            if (currentIndex != lessonInfo.openings.size()) {
                                //未结束播放下一句
                                playNextOpening();
                            } else {
                                //播放完成
                                if (answerListener != null) {
                                    answerListener.onAnswer(null);
                                }
                            }
                        }
                    }, 1500);
                    break;
            }
        }
    };

    /**
     * 左边等待状态
     */
    private void showLeftWait() {
        waitLeftAnim.setVisibility(VISIBLE);
        playLeftAnim.setVisibility(INVISIBLE);
    }

    /**
     * 右边等待状态
     */
    private void showRightWait() {
        waitRightAnim.setVisibility(VISIBLE);
        playRightAnim.setVisibility(INVISIBLE);
    }

    /**
     * 左边播放状态
     */
    private void showLeftPlay() {
        waitLeftAnim.setVisibility(INVISIBLE);
        playLeftAnim.setVisibility(VISIBLE);
    }

    /**
     * 右边播放状态
     */
    private void showRightPlay() {
        waitRightAnim.setVisibility(INVISIBLE);
        playRightAnim.setVisibility(VISIBLE);
    }

    /**
     * With an empty url nothing is sent to the player, so moving on from that entry depends on a
     * status arriving from the player bus.
     */
    public void playAudio(String url) {
        if (!TextUtils.isEmpty(url)) {
            Song song;
            // The Song is built with false and FileUtils.getDownloadPath(url) when
            // EnAudioDownloadHelper.getInstance().isAudioDownloaded(url) is true, otherwise with true and an empty string.
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(url)) {
                song = new Song(false, url, FileUtils.getDownloadPath(url));
            } else {
                song = new Song(true, url, "");
            }
            try {
                // Playback errors are printed and swallowed; the figures still show the playing
                // state.
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopAudio() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * openings starts as an empty list, and callers may replace it with their own list, as the
     * fragment does with its parsed entries.
     */
    public static class GuideLessonInfo {
        public List<OpeningInfo> openings;

        public GuideLessonInfo() {
            openings = new ArrayList<>();
        }
    }

    public static class OpeningInfo extends BaseObject implements Serializable {
        public String audioUrl;
        public String imageUrl;
        public int speaker;

        /**
         * optString gives an empty string and optInt gives 0 for missing keys, so an entry without
         * imageUrl hides the picture and one without speaker animates both sides.
         */
        public OpeningInfo(JSONObject jsonObject) {
            super.parse(jsonObject);
            audioUrl = jsonObject.optString("audioUrl");
            imageUrl = jsonObject.optString("imageUrl");
            speaker = jsonObject.optInt("speaker");
        }
    }
}
