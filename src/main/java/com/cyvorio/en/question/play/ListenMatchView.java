/*
 * Shows a listening-match question: three pictures, each with a play button, plus a MatchView for
 * linking answers and an award popup shown after the match. createView fills the views from a
 * MatchInfo and queues the three audio URLs. Each time the shared player bus reports status -1 or
 * 7, the next queued clip plays, and that slot's animation replaces its play button. A one-time
 * guide fragment, remembered through AppPreferences, holds the queue back until its panel closes.
 * When the match ends, MatchView's callback updates the MatchInfo fields, shows the award popup,
 * and one second later hands an AnswerData to the IAnswerListener.
 */
package com.cyvorio.en.question.play;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.app.activity.NavigateActivity;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.widget.HSlidingPaneLayout;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.widgets.MatchView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenMatchView extends FrameLayout implements IQuestionView<ListenMatchView.MatchInfo> {

    /**
     * Looked up once in initViews; the same service plays both queued and tapped clips, and it
     * sends the status events that drive the queue.
     */
    private PlayerBusService playerBus;

    /**
     * Set by createView; the listeners below read and write it, so they must not fire before
     * createView runs.
     */
    private MatchInfo matchInfo;
    private IAnswerListener answerListener;

    private AwardPopView awardPopView;
    private MatchView matchView;
    private ImageView picture1;
    private ImageView picture2;
    private ImageView picture3;
    private View playVideo1View;
    private LottieAnimationView playVideo1Anim;
    private View playVideo2View;
    private LottieAnimationView playVideo2Anim;
    private View playVideo3View;
    private LottieAnimationView playVideo3Anim;

    /**
     * True from showGuide until the guide panel closes; while it is true, playNextAudio does
     * nothing.
     */
    private boolean guideShowing = false;
    /**
     * Audio URLs still to auto-play, in slot order; playNextAudio takes the head and then removes
     * it, so each queued entry is auto-played at most once.
     */
    private List<String> pendingAudios = new ArrayList<>();

    public ListenMatchView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Registers the status listener at construction, so events for any song on the shared bus
     * reach this view until start() unregisters it.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.layout_play_listen_match_view, this);
        //播放音频
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getPlayerBusListener().addPlayStatusChangeListener(playStatusListener);

        awardPopView = (AwardPopView) findViewById(R.id.aw_pop);

        matchView = (MatchView) findViewById(R.id.mv_link);
        picture1 = (ImageView) findViewById(R.id.iv_pictur_1);
        picture2 = (ImageView) findViewById(R.id.iv_pictur_2);
        picture3 = (ImageView) findViewById(R.id.iv_pictur_3);
        playVideo1View = findViewById(R.id.iv_paly_video_1);
        playVideo1Anim = (LottieAnimationView) findViewById(R.id.anim_paly_video_1);
        playVideo2View = findViewById(R.id.iv_paly_video_2);
        playVideo2Anim = (LottieAnimationView) findViewById(R.id.anim_paly_video_2);
        playVideo3View = findViewById(R.id.iv_paly_video_3);
        playVideo3Anim = (LottieAnimationView) findViewById(R.id.anim_paly_video_3);

        // Each animation is drawn at half scale, and the three play buttons share one click
        // listener that switches on view id.
        playVideo1Anim.setScale(0.5f);
        playVideo1Anim.useHardwareAcceleration();
        playVideo2Anim.setScale(0.5f);
        playVideo2Anim.useHardwareAcceleration();
        playVideo3Anim.setScale(0.5f);
        playVideo3Anim.useHardwareAcceleration();

        playVideo1View.setOnClickListener(playClickListener);
        playVideo2View.setOnClickListener(playClickListener);
        playVideo3View.setOnClickListener(playClickListener);
    }

    /**
     * Expects at least three entries in imageOptions and audioOptions, since indices 0 to 2 are
     * read directly. Audio is queued before the guide check, so either the guide closing or a
     * later status event can start it. On the first-ever display the guide is shown and the flag
     * is saved at once. Otherwise a question not marked isFirst starts playing immediately, while
     * an isFirst question waits for the first status -1 or 7 event.
     */
    @Override
    public View createView(MatchInfo obj, IAnswerListener answerListener) {
        matchInfo = obj;
        this.answerListener = answerListener;
        matchView.setAnswers(obj.answerOptions, matchListener);

        ImageFetcher.getFetcher().loadImage(obj.imageOptions.get(0), picture1, R.mipmap.icon_default_img);
        ImageFetcher.getFetcher().loadImage(obj.imageOptions.get(1), picture2, R.mipmap.icon_default_img);
        ImageFetcher.getFetcher().loadImage(obj.imageOptions.get(2), picture3, R.mipmap.icon_default_img);

        pendingAudios.add(obj.audioOptions.get(0));
        pendingAudios.add(obj.audioOptions.get(1));
        pendingAudios.add(obj.audioOptions.get(2));
        if (!AppPreferences.getBoolean("show_guide_play_match_listen", false)) {
            showGuide();
            AppPreferences.setBoolean("show_guide_play_match_listen", true);
        } else {
            if (!obj.isFirst) {
                playNextAudio();
            }
        }
        return this;
    }

    /**
     * Opens GuideQuestionFragment as a sub-fragment of the hosting NavigateActivity. Closing its
     * panel clears guideShowing and, unless the question is still isFirst, starts the queued
     * audio. The guideShowing check keeps a repeated close event from starting another clip. An
     * exception from adding the fragment is caught and printed.
     */
    private void showGuide() {
        guideShowing = true;
        GuideQuestionFragment fragment = (GuideQuestionFragment) BaseUIFragment
                .newFragment(getContext(), GuideQuestionFragment.class);
        Bundle args = new Bundle();
        args.putInt("play_guide_type", 0);
        fragment.setArguments(args);
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                if (guideShowing) {
                    guideShowing = false;
                    if (!matchInfo.isFirst) {
                        playNextAudio();
                    }
                }
            }
        });
        try {
            ((NavigateActivity) getContext()).addSubFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the head URL against audioOptions in order to pick which slot animates; with
     * duplicate URLs the earliest matching slot is shown. A URL that matches no slot still plays,
     * with all play buttons restored.
     */
    private void playNextAudio() {
        if (pendingAudios.size() == 0 || guideShowing) {
            return;
        }
        String nextAudioUrl = pendingAudios.get(0);
        resetPlayVideos();
        if (nextAudioUrl.equals(matchInfo.audioOptions.get(0))) {
            showPlayVideo1();
        } else if (nextAudioUrl.equals(matchInfo.audioOptions.get(1))) {
            showPlayVideo2();
        } else if (nextAudioUrl.equals(matchInfo.audioOptions.get(2))) {
            showPlayVideo3();
        }
        // Removal happens after play is requested; remove(Object) drops the first equal entry,
        // which is the head just taken.
        playAudio(nextAudioUrl);
        pendingAudios.remove(nextAudioUrl);
    }

    /**
     * Stops current playback and detaches the status listener, after which finished clips no
     * longer advance the queue.
     */
    @Override
    public void start() {
        if (playerBus != null) {
            stopAudio();
            playerBus.getPlayerBusListener().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void release() {

    }

    /**
     * Empty or null paths are ignored. A downloaded clip is built with false and its local file
     * path from FileUtils; otherwise it is built with true and an empty local path. Exceptions
     * from the player are printed and swallowed.
     */
    public void playAudio(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Song song;
        if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(path)) {
            song = new Song(false, path, FileUtils.getAudioFilePath(path));
        } else {
            song = new Song(true, path, "");
        }
        try {
            playerBus.play(song);
        } catch (Exception e) {
            e.printStackTrace();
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
     * Swaps slot 1's play button for its animation; the slot 2 and slot 3 methods below do the
     * same for their own views.
     */
    private void showPlayVideo1() {
        playVideo1Anim.setVisibility(VISIBLE);
        playVideo1View.setVisibility(GONE);
    }

    private void showPlayVideo2() {
        playVideo2Anim.setVisibility(VISIBLE);
        playVideo2View.setVisibility(GONE);
    }

    private void showPlayVideo3() {
        playVideo3Anim.setVisibility(VISIBLE);
        playVideo3View.setVisibility(GONE);
    }

    /**
     * Returns every slot to its idle look; callers run it before showing one slot, so at most one
     * animation is visible.
     */
    private void resetPlayVideos() {
        playVideo1Anim.setVisibility(GONE);
        playVideo1View.setVisibility(VISIBLE);
        playVideo2Anim.setVisibility(GONE);
        playVideo2View.setVisibility(VISIBLE);
        playVideo3Anim.setVisibility(GONE);
        playVideo3View.setVisibility(VISIBLE);
    }

    /**
     * Passes the streak, the question count and the negation of fromPractive to the popup.
     */
    private void showAwardPop(int rightStreak) {
        awardPopView.setVisibility(VISIBLE);
        awardPopView.showAward(rightStreak, matchInfo.questionCount, !matchInfo.fromPractive);
    }

    /**
     * A wrong match resets lastAnswer to 0 before it is used. The popup gets the value from before
     * the post-increment, while the delayed task reads the field after it. With lastAnswer 2 and a
     * right match, the popup shows 2 and AnswerData gets 3; with a wrong match they get 0 and 1.
     * ability grows by 3 whether the match is right or wrong.
     */
    private MatchView.OnMatchListener matchListener = new MatchView.OnMatchListener() {
        @Override
        public void onMatchFinished(boolean isRight) {
            matchInfo.answered = true;
            if (isRight) {
                matchInfo.isRight = 1;
            } else {
                matchInfo.isRight = -1;
                matchInfo.lastAnswer = 0;
            }
            matchInfo.ability = matchInfo.ability + 3;
            showAwardPop(matchInfo.lastAnswer++);
            // Waits 1000 ms so the award popup is visible before the listener moves on; the
            // runnable reads matchInfo.lastAnswer when it runs, not when it is posted.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerListener.onAnswer(new AnswerData(matchInfo.lastAnswer));
                }
            }, 1000);
        }
    };

    /**
     * A tap replays the chosen slot without touching pendingAudios, so when that clip ends the
     * status listener still moves on to the next queued clip.
     */
    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_paly_video_1:
                    resetPlayVideos();
                    showPlayVideo1();
                    playAudio(matchInfo.audioOptions.get(0));
                    break;
                case R.id.iv_paly_video_2:
                    resetPlayVideos();
                    showPlayVideo2();
                    playAudio(matchInfo.audioOptions.get(1));
                    break;
                case R.id.iv_paly_video_3:
                    resetPlayVideos();
                    showPlayVideo3();
                    playAudio(matchInfo.audioOptions.get(2));
                    break;
            }
        }
    };

    /**
     * Receives status for every song on the shared bus, not only this view's clips; only statuses
     * -1 and 7 are handled, and all others are ignored.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            switch (status) {
                case -1:
                case 7:
                    resetPlayVideos();
                    // Both branches play the next clip. The first end event also clears
                    // isFirst, so a later guide close will auto-play.
                    if (matchInfo.isFirst) {
                        matchInfo.isFirst = false;
                        playNextAudio();
                    } else {
                        playNextAudio();
                    }
                    break;
            }
        }
    };

    /**
     * Parsed question data: image URLs, audio URLs and integer answer options for MatchView, each
     * kept in JSON order.
     */
    public static class MatchInfo extends BaseQusetionInfo {
        public List<String> imageOptions;
        public List<String> audioOptions;
        public List<Integer> answerOptions;

        /**
         * The imageOption, audioOption and answerOption arrays must all be present, since their
         * lengths are read directly. questionId is set again here with optInt, so a missing key
         * gives 0.
         */
        public MatchInfo(JSONObject json) {
            imageOptions = new ArrayList<>();
            audioOptions = new ArrayList<>();
            answerOptions = new ArrayList<>();

            super.parse(json);
            this.questionId = json.optInt("questionId");
            JSONArray imageArray = json.optJSONArray("imageOption");
            for (int i = 0; i < imageArray.length(); i++) {
                imageOptions.add(imageArray.optString(i));
            }
            JSONArray audioArray = json.optJSONArray("audioOption");
            for (int i = 0; i < audioArray.length(); i++) {
                audioOptions.add(audioArray.optString(i));
            }
            JSONArray answerArray = json.optJSONArray("answerOption");
            for (int i = 0; i < answerArray.length(); i++) {
                answerOptions.add(answerArray.optInt(i));
            }
        }
    }
}
