/*
 * Plays a full-screen landscape guide video before a question screen, then hands over to the
 * question fragment that matches the type in the arguments. Creation forces landscape and pauses
 * the graded background audio. View creation resolves the video URL, either one string or a match
 * in a list of video entries, and starts it through VideoIJKPlayController. When the controller
 * reports status 2, a delayed post calls openNextFragment about 200 ms before the duration ends,
 * and a player error calls it at once. The nextOpened flag, which finish also sets, lets that
 * hand-over run at most once.
 */
package com.cyvorio.en.question;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.SceneResultListener;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.OnlineCourseDirectoryInfo;
import com.cyvorio.en.modules.dubbing.DubbingOverviewFragment;
import com.cyvorio.en.modules.dubbing.PlayPicDubbingFragment;
import com.cyvorio.en.question.play.PlayQuestionFragment;
import com.cyvorio.en.question.read.ReadQuestionFragment;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.video.VideoCacheUtil;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class QuestionGuideFragment extends BaseUIFragment {
    private AudioServiceGraded audioService;
    protected IjkVideoView videoView;

    private boolean fullscreenEnabled = true;
    private boolean useVideoCache = true;

    private String videoUrl;
    private int questionType;

    private VideoPlayController playController;
    private boolean nextOpened;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setDisableTouch();
        setSlideable(false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The service is looked up by name and cast; pausing it keeps background audio from
        // playing over the guide video.
        audioService = (AudioServiceGraded) getActivity().getSystemService("srv_bg_audio_graded");
        audioService.pause();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Without arguments, videoUrl stays null and onViewCreatedImpl goes straight to
        // openNextFragment.
        if (getArguments() != null) {
            questionType = getArguments().getInt("question_answer_type");
            // Type 4 reads a single URL string, while every other type reads a list of video
            // entries under the same key.
            if (questionType == 4) {
                loadVideoUrl();
            } else {
                chooseVideoByType(questionType);
            }

            CacheManager cacheManager = CacheManager.getInstance();
            // The URL chosen above is passed through CacheManager's resolveMapVideoUri, and its
            // result replaces videoUrl before playback.
            videoUrl = cacheManager.resolveMapVideoUri(videoUrl);
        }
        return View.inflate(getActivity(), R.layout.layout_guide_video_player, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Reports a successful scene result as soon as the view exists, before any video has
        // played.
        callSceneResult(true, null);

        if (fullscreenEnabled)
            setFullscreen(true, view);

        // An empty or null URL shows a long toast and skips the video, handing straight over to
        // the next screen.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showLongToast(getActivity(), "播放路径错误!!!");
            openNextFragment();
        } else {
            videoView = (IjkVideoView) view.findViewById(R.id.bvv_video_player_view);
            videoView.setRender(2);
            playController = new VideoIJKPlayController(videoView);
            playController.setPlayStatusChangeListener(statusListener);
            videoView.setOnErrorListener(errorListener);
            // Only http(s) URLs go through VideoCacheUtil when caching is on, and the URL it
            // returns is what gets played; local paths, or any URL when caching is off, are played
            // as given.
            if (useVideoCache && videoUrl.startsWith("http")) {
                String cacheVideo = VideoCacheUtil.getCacheUrl(videoUrl);
                if (!TextUtils.isEmpty(cacheVideo)) {
                    playController.play(cacheVideo);
                }
            } else {
                playController.play(videoUrl);
            }
        }
    }

    private void loadVideoUrl() {
        videoUrl = getArguments().getString("question_guide_video");
    }

    private void chooseVideoByType(int type) {
        // This default stays only when the list is missing or no entry has a matching type.
        videoUrl = "https://media.example/english/z1-3.mp4";
        List<OnlineCourseDirectoryInfo.VideoInfo> videoInfos = getArguments().getParcelableArrayList("question_guide_video");
        if (videoInfos == null) {
            return;
        }
        // The loop has no break, so the last matching entry wins; for entry types [1, 3, 1] and
        // type 1, the third entry's path is used.
        for (OnlineCourseDirectoryInfo.VideoInfo info : videoInfos) {
            if (info.videoType == type) {
                videoUrl = info.videoPath;
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void finish() {
        // Setting the flag before release makes a still-pending delayed jump return early instead
        // of opening a screen after this one has closed.
        nextOpened = true;
        if (playController != null)
            playController.release();
        super.finish();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (playController != null)
            playController.resume();
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (playController != null)
            playController.pause();
    }

    // Consume every key event while the guide video is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed too, so keys cannot dismiss the guide while it is showing.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setFullscreen(boolean fullscreen, @NonNull View view) {
        // Below Honeycomb, full screen is toggled through window attribute flags; from Honeycomb
        // on, it is toggled through the view's system UI visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (fullscreen) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (fullscreen) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Runs at most once: the flag is set before any fragment is built, so the error path, the
     * end-of-video timer and the empty-URL path cannot each open a screen.
     */
    private void openNextFragment() {
        if (nextOpened)
            return;
        nextOpened = true;
        BaseUIFragment fragment = null;
        // Types 0 to 3 map to read, play, picture-dubbing and dubbing-overview screens; any other
        // type, including 4, just closes the guide.
        if (questionType == 0) {
            fragment = BaseUIFragment.newFragment(getContext(), ReadQuestionFragment.class);
        } else if (questionType == 1) {
            fragment = BaseUIFragment.newFragment(getContext(), PlayQuestionFragment.class);
        } else if (questionType == 2) {
            fragment = BaseUIFragment.newFragment(getContext(), PlayPicDubbingFragment.class);
        } else if (questionType == 3) {
            fragment = BaseUIFragment.newFragment(getContext(), DubbingOverviewFragment.class);
        } else {
            finish();
            return;
        }

        if (fragment != null) {
            // The next screen receives this fragment's own arguments bundle, so it sees the same
            // question type and video keys.
            fragment.setArguments(getArguments());
            // When the next screen reports its result, the guide closes itself as well.
            fragment.setSceneResultListener(new SceneResultListener() {
                @Override
                public void onSceneResult(boolean success, Bundle bundle) {
                    QuestionGuideFragment.this.finish();
                }
            });
            showFragment(fragment);
        }
    }

    private void jumpAfterDelay(long delayed) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextFragment();
            }
        }, delayed);
    }

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            openNextFragment();
            // Returning true tells the player that the error was handled here.
            return true;
        }
    };

    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChanged(int code) {
            switch (code) {
                case 2:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Move on 200 ms before the reported duration elapses
                            long duration = playController.getDuration();
                            // For a 30000 ms video the jump is scheduled 29800 ms after this
                            // runnable runs.
                            jumpAfterDelay(duration - 200L);
                        }

                    });
                    break;
            }
        }
    };
}
