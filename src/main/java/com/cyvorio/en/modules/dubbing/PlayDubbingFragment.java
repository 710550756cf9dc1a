/*
 * Plays a downloaded dubbing video one question segment at a time, records the learner's voice for
 * each segment, then merges the recordings into a new video, uploads it and submits the scores.
 * Load type 3 fetches the questions, and onGet prepares local files by splitting the source video
 * into a video file and an audio file, then loops the first segment. Playback commands go through
 * WeakHandler messages, so starting one mode cancels the pending messages of the others, and
 * processListener queues the loop again when a segment ends. The next button stays disabled until
 * every question has a recording result. Pressing it runs these steps in order, each started from
 * the previous one's callback: combine on a worker thread, upload, a save-works post (type 1), an
 * answer submit (type 1000), and finally DubbingPreviewFragment.
 */
package com.cyvorio.en.modules.dubbing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.security.MD5Util;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineQuestionShowInfo;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.beans.ShowQuestionInfo;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.modules.dubbing.adapter.EnDubbingListAdapter;
import com.cyvorio.en.modules.dubbing.view.DubbingRecordView;
import com.cyvorio.en.modules.dubbing.view.EnDubbingVideoView;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.question.BaseQuestionFragment;
import com.cyvorio.en.question.CacheManager;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.services.UmengService;
import com.cyvorio.rc.commons.services.video.MultiAudioPlayService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;
import com.cyvorio.rc.commons.xutils.en.EnDownloadUtils;
import com.cyvorio.rc.commons.xutils.en.dubbing.Mp4ParserUtils;
import com.cyvorio.rc.commons.xutils.en.dubbing.Wav2acc;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配音回显的页面
 */
public class PlayDubbingFragment extends BaseQuestionFragment implements View.OnClickListener {

    /**
     * Message codes handled by WeakHandler. PLAY_VIDEO, RESET_ALL and PLAY_SEGMENT each remove the
     * pending messages of the other two, so only the latest playback request runs.
     */
    private static final int PLAY_VIDEO = 0x01;//播放视频
    private static final int RESET_ALL = 0x02; //全部重置
    private static final int PLAY_SEGMENT = 0x03; //播放音视频段
    private static final int ZOOM_STATE = 0x04; //恢复缩放
    private static final int COMBINE_FAILED = 0x05; //合成失败
    private static final int MERGE_SUCCESS = 0x06; //合成成功


    @AttachViewId(R.id.iv_back)
    private View backButton;

    @AttachViewId(R.id.rl_video_container)
    private View videoContainer;

    @AttachViewId(R.id.videoView)
    private EnDubbingVideoView videoView;

    @AttachViewId(R.id.lv_question)
    private ListView questionList;

    private Context context;
    private EnDubbingListAdapter adapter;
    /**
     * Holds the fragment only weakly, so queued messages do not keep a closed page alive. Messages
     * that arrive after the fragment is gone are dropped.
     */
    private WeakHandler handler = new WeakHandler(this);
    private OnlineQuestionShowInfo showInfo;


    private UploadService uploadService;


    private String outputPath;//合成后输出视频路径

    private String uploadedVideoUrl;//上传后的视频地址

    private MultiAudioPlayService audioPlayService;
    /**
     * Lesson day taken from the arguments. It is sent as the section in analytics events, used in
     * the question URL, and sent as lessonDay in both posted JSON bodies.
     */
    private String lessonDay2;

    private String sourceVideoPath;//原始下载的视频的路径
    private String dubbingAudioPath;//原始下载音频的路径
    private String audioPath;//分离的音频路径
    /**
     * Range of the current question's segment, passed to playSegment. It is set from the question
     * when scroll snapping settles or, for the first question, 300 ms after the files are
     * prepared.
     */
    private int startTime;
    private int endTime;
    /**
     * Set to 1 while the video segment loops (PLAY_VIDEO), 2 while a recording is replayed over
     * the segment (PLAY_SEGMENT), and 0 after RESET_ALL. processListener and
     * notifyRecordViewStatus branch on it.
     */
    private int playMode;
    private View nextButton;
    /**
     * Set while the page is hidden, so processListener does not restart playback.
     */
    private boolean paused;
    private UmengService umengService;


    /**
     * 播放进度监听
     */
    MultiAudioPlayService.OnProcessUpdateListener processListener = (extra, state) -> {
        // Acts only while the video view is on screen, the service reports state 2 and the page is
        // not paused. In mode 1 the same segment is queued to loop again. In any other mode only
        // the zoom status is toggled, so a replayed recording plays once.
        if (videoView != null && videoView.isShown()) {
            if (state == 2) {
                if (!paused) {
                    if (playMode == 1) {
                        handler.sendEmptyMessage(PLAY_VIDEO);
                    } else {
                        handler.sendEmptyMessage(ZOOM_STATE);
                    }
                }
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Services are looked up on the app context by custom names and cast directly. The
        // progress listener is attached here, then detached or attached again in setVisibleToUser.
        audioPlayService = (MultiAudioPlayService) BaseApp.getAppContext()
                .getSystemService("srv_multi_video_play");
        audioPlayService.setOnProcessUpdateListener(processListener);
        uploadService = (UploadService) BaseApp.getAppContext().getSystemService("com.cyvorio.service.upload_qiniu");
        if (null != getArguments()) {
            lessonDay2 = getArguments().getString("lesson_day");
        }
        umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Wav2acc is configured once per view creation, before any recording result reaches
        // Wav2acc.convert in onResult.
        Wav2acc.iniConfig(16000L, 1, 16, 1);
        return View.inflate(getActivity(), R.layout.fragment_dubbing_play, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        context = getContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("section", lessonDay2);
        UMengUtils.onEventWithParams("show_show", params);

        backButton.setOnClickListener(this);

        // Video width is 338/640 of the screen width minus 26 dp, and the height is 16:9 of that
        // width. For example, a 1080 px screen at density 3 gives (1080 − 78) × 338 / 640 = 529 px
        // wide and 529 × 9 / 16 = 297 px high. The container adds 16 dp of width and 21 dp of
        // height around the video.
        int width = (int) ((UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(26.0F)) * 338.0 / 640.0);
        int height = (int) (width * 9.0 / 16.0);
        videoContainer.getLayoutParams().height = UIUtils.dip2px(21.0F) + height;
        videoContainer.getLayoutParams().width = UIUtils.dip2px(16.0F) + width;
        videoView.setVideoSize(width, height);
        videoView.disableControls();
        // Fullscreen changes are forwarded to the first visible record view through
        // notifyRecordViewStatus.
        videoView.setStatusChangeListener(new EnDubbingVideoView.VideoStatusChangeListener() {
            @Override
            public void onStatusChanged(boolean isFullscreen) {
                notifyRecordViewStatus(isFullscreen);
            }
        });

        View footerView = View.inflate(context, R.layout.layout_dubbing_play_question_footer, null);
        nextButton = footerView.findViewById(R.id.tv_play_next);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) nextButton.getLayoutParams();
        // A bottom margin equal to the navigation bar height keeps the button above that bar.
        layoutParams.setMargins(0, 0, 0, UIUtils.getNavigationBarHeight(getActivity()));
        // Stays disabled until onResult finds every question answered.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        // Added as a non-selectable footer. adapter.getCount() used in the scroll code counts only
        // the questions, not this footer.
        questionList.addFooterView(footerView, null, false);
        adapter = new EnDubbingListAdapter(context);
        adapter.setVoiceCallBack(new DubbingRecordView.DubbingVoiceCallBack() {
            @Override
            public void onPlayClick(int position) {
                // Stops current playback before queuing the replay. Any pending loop message is
                // removed so it cannot override the segment. arg1 carries the position of the
                // question whose recording playQuestionAudio plays.
                notifyStateReset();
                handler.removeMessages(PLAY_VIDEO);
                Message message = handler.obtainMessage();
                message.what = PLAY_SEGMENT;
                message.arg1 = position;
                handler.sendMessage(message);
            }

            @Override
            public void onRecordStop() {
                handler.sendEmptyMessage(RESET_ALL);
            }

            @Override
            public void onResult(int index, VoxResult result) {
                // Results are stored in the item's own fields. subtitle holds the audio URL,
                // lineIndex holds the overall score that is later summed for the level and the
                // posted scores, and title holds the record id that names the recording's AAC
                // file.
                ShowQuestionInfo info = (ShowQuestionInfo) adapter.getItem(index);
                info.subtitle = result.audioUrl;
                info.lineIndex = result.overall;
                info.title = result.recordId;
                // Once every item has a non-empty subtitle, the next button is enabled and
                // restyled. Nothing here disables it again.
                if (allAnswersFilled()) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.mipmap.bg_dubbing_start);
                }
                // Conversion is posted to the UI thread rather than run inside this callback. It
                // is keyed by the record id and questionId, the same pair used to build AAC paths
                // in playQuestionAudio and startVideoCombine.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Wav2acc.convert(getContext(), result.recordId, info.questionId);
                    }
                });
            }

            @Override
            public boolean isAudioAvailable() {
                return hasVideoFile();
            }
        });
        questionList.setAdapter(adapter);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an item scrolls it smoothly to the top. The scroll listener then plays
                // its segment once scrolling stops.
                scrollToPosition(position);
            }
        });
        questionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snaps the list so one question sits at the top. If the first item is already
                // flush (top 0), that question becomes current and its segment plays. Otherwise
                // the list scrolls to the last question when it is first, to the next item when
                // more than half of the first is scrolled off, or back to the first item; for a
                // 400 px item, a top of −250 moves on and −150 returns. Each snap ends in another
                // idle event with top 0, which starts playback.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int firstItemPosition = view.getFirstVisiblePosition();
                    View firstItemView = view.getChildAt(0);
                    int top = firstItemView != null ? firstItemView.getTop() : 0;
                    if (top == 0) {
                        // The list position is used directly as an index into showInfo.questions,
                        // because the list has only a footer and no header.
                        ShowQuestionInfo questions = showInfo.questions.get(firstItemPosition);
                        endTime = questions.endTime;
                        startTime = questions.startTime;
                        markCurrentQuestion(firstItemPosition);
                        showReconnectDialog();
                    } else if (firstItemPosition >= adapter.getCount() - 1) {
                        scrollToPosition(adapter.getCount() - 1);
                    } else if (Math.abs(top) > firstItemView.getHeight() / 2) {
                        scrollToPosition(++firstItemPosition);
                    } else {
                        scrollToPosition(firstItemPosition);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Returning true consumes the touch, so the list cannot be scrolled or tapped while the
        // first visible record view reports isEnabled true.
        questionList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return reload();
            }
        });
        // Type 3 fetches the questions. onProcess runs the request and onGet fills the list.
        loadData(3, 1);
        paused = false;
    }

    private int currentIndex = 0;

    /**
     * An empty question list counts as filled. A missing adapter or missing data does not.
     */
    private boolean allAnswersFilled() {
        if (adapter != null && adapter.getData() != null) {
            List<ShowQuestionInfo> questions = adapter.getData();
            for (ShowQuestionInfo info : questions) {
                if (TextUtils.isEmpty(info.subtitle)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only the item at position is enabled. A position outside the list leaves every item
     * disabled.
     */
    private void markCurrentQuestion(int position) {
        List<ShowQuestionInfo> questions = showInfo.questions;
        if (questions == null || questions.isEmpty()) {
            return;
        }
        for (int i = 0; i < questions.size(); i++) {
            questions.get(i).enabled = i == position;
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public BaseObject onProcess(int type, int action, Object... objects) {
        BaseObject baseObject = null;
        if (type == 3) {
            String url = OnlineServices.getCourseSectionQuestionUrl(lessonDay2, 4);
            DataAcquirer<OnlineQuestionShowInfo> acquirer = new DataAcquirer();
            baseObject = acquirer.get(url, new OnlineQuestionShowInfo());
        } else if (type == 1000) {
            String entityJson = buildSubmitJson();
            String url = OnlineServices.getSubmitSectionQuestionUrl();
            DataAcquirer<OnlineSubmitResultInfo> acquirer = new DataAcquirer();
            baseObject = acquirer.post(url, entityJson, new OnlineSubmitResultInfo());
        } else if (type == 1) {//保存作品
            String entityJson = buildScoreJson();
            String url = OnlineServices.getSaveWorksUrl();
            DataAcquirer<OnlineSubmitResultInfo> acquirer = new DataAcquirer();
            baseObject = acquirer.post(url, entityJson, new OnlineSubmitResultInfo());
        }
        return baseObject;
    }

    @Override
    public void onGet(int type, int action, BaseObject result, Object... objects) {
        super.onGet(type, action, result, objects);
        if (type == 3) {
            showInfo = (OnlineQuestionShowInfo) result;
            adapter.setData(showInfo.questions);
            // The merged video is written to a path derived from the video URL. uploadDubbing and
            // showPreviewFragment read this path.
            outputPath = FileUtils.getReplacePath(getContext(), showInfo.videoData);
            markCurrentQuestion(0);
            prepareDubbingFiles(showInfo);
        } else if (type == 1000) {
            showPreviewFragment();
        } else if (type == 1) {
            loadData(1000, 2);
        }
    }

    /**
     * Checks the path held by the video view, not sourceVideoPath. It therefore stays false until
     * the split video has been set.
     */
    private boolean hasVideoFile() {
        if (videoView != null && !TextUtils.isEmpty(videoView.getVideoPath())) {
            String videoPath = videoView.getVideoPath();
            File file = new File(videoPath);
            return file.exists();
        }
        return false;
    }

    /**
     * Shared by RESET_ALL, the play click and hiding the page. It pauses the audio and toggles the
     * video's zoom state.
     */
    public void notifyStateReset() {
        audioPlayService.pause();
        videoView.toggleZoomStatus();
    }

    private static class WeakHandler extends Handler {
        private WeakReference<PlayDubbingFragment> fragmentRef;

        private WeakHandler(PlayDubbingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message first hides a visible loading view, including the combine result
            // messages.
            super.handleMessage(msg);
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            PlayDubbingFragment fragment = fragmentRef.get();
            if (fragment.getLoadingView().isShown()) {
                fragment.getLoadingView().setVisibility(View.GONE);
            }
            switch (msg.what) {
                case PLAY_VIDEO://播放视频
                    fragment.handler.removeMessages(RESET_ALL);
                    fragment.handler.removeMessages(PLAY_SEGMENT);
                    fragment.playMode = 1;
                    // PLAY_VIDEO loops the current segment with the split audio at full volume.
                    // processListener sends it again when the segment ends.
                    fragment.playSegment(fragment.startTime, fragment.endTime);
                    fragment.audioPlayService.setVolume(1.0f, 1.0f, true);
                    break;
                case RESET_ALL://全部重置
                    fragment.handler.removeMessages(PLAY_VIDEO);
                    fragment.handler.removeMessages(PLAY_SEGMENT);
                    fragment.playMode = 0;
                    fragment.notifyStateReset();
                    break;
                case PLAY_SEGMENT://播放音视频段
                    fragment.handler.removeMessages(PLAY_VIDEO);
                    fragment.handler.removeMessages(RESET_ALL);
                    fragment.playMode = 2;
                    // The video segment uses the current startTime and endTime, while arg1 chooses
                    // the question whose recording plays on top.
                    fragment.playSegment(fragment.startTime, fragment.endTime);
                    fragment.playQuestionAudio(msg.arg1);
                    break;
                case ZOOM_STATE:
                    fragment.videoView.toggleZoomStatus();
                    break;
                case COMBINE_FAILED:
                    fragment.showMergeFailedDialog();
                    break;
                // Sent from the combine thread. Uploading then starts on this handler's thread.
                case MERGE_SUCCESS:
                    fragment.uploadDubbing();
                    break;
            }
        }


    }

    private void playSegment(int startMills, int endMills) {
        // Does nothing until the split video is in place, so PLAY_VIDEO messages sent before that
        // have no effect.
        if (hasVideoFile()) {
            // The audio range is set before the video replays the same range, and then the split
            // audio starts, so both cover startMills to endMills.
            audioPlayService.setPlayRange(startMills, endMills, true);
            videoView.replay(startMills, endMills);
            audioPlayService.play(PlayDubbingFragment.class.getName(), audioPath, true);
        }
    }

    private void playQuestionAudio(int position) {
        // The recording's AAC is named after the record id stored in title, or after questionId
        // when key_type_oral_en is 1. startVideoCombine uses the same naming rule.
        ShowQuestionInfo info = showInfo.questions.get(position);
        String filePath = FileUtils.getAacPath(context, info.questionId, info.title);
        if (AppPreferences.getIntValue("key_type_oral_en") == 1) {
            filePath = FileUtils.getAacPath(context, info.questionId, info.questionId);
        }
        audioPlayService.prepare(PlayDubbingFragment.class.getName(), filePath, false);
        audioPlayService.play(PlayDubbingFragment.class.getName(), filePath, false);
        // Volume is set to zero with the same flag that PLAY_VIDEO uses when it restores 1.0.
        audioPlayService.setVolume(0f, 0f, true);
    }


    private void prepareDubbingFiles(OnlineQuestionShowInfo info) {
        // Clears the dubbing directory first, then resolves local copies of the video and audio
        // under homework_resource_path.
        FileUtils.deleteDirRecursive(new File(FileUtils.getDubbingDir(context)));
        String videoPathFull = CacheManager.getInstance().resolveVideoPath(info.videoData,
                getArguments().getString("homework_resource_path"));
        String audioPathFull = CacheManager.getInstance().resolveAacPath(info.audioData,
                getArguments().getString("homework_resource_path"));
        File videoFile = new File(videoPathFull);
        File audioFile = new File(audioPathFull);
        // If either file is missing, the page ends: all fragments are removed and the homework
        // home page is shown instead.
        if (!videoFile.exists() || !audioFile.exists()) {
            ToastUtil.showLongToast(getContext(), "文件不存在了");
            removeAllFragment();
            MainHomeworkFragment fragment = (MainHomeworkFragment) newFragment(
                    getContext(), MainHomeworkFragment.class);
            fragment.setAnimationType(AnimType.ANIM_NONE);
            showFragment(fragment);
            return;
        }
        sourceVideoPath = videoPathFull;
        dubbingAudioPath = audioPathFull;
        // Split outputs are named by the MD5 of the audio URL.
        String spiritKey = MD5Util.encode(showInfo.audioData);
        String videoOutPath = FileUtils.getDubbingDir(context) + spiritKey + "_split.mp4";
        String audioOutPath = FileUtils.getDubbingDir(context) + spiritKey + "_split_audio.mp4";
        // Splitting is skipped when the split video already exists. A failure shows a toast and
        // returns before setVideoPaths, which leaves playback disabled.
        if (!new File(videoOutPath).exists()) {
            try {
                FileUtils.mkdirsIfAbsent(new File(FileUtils.getDubbingDir(context)));
                Mp4ParserUtils.separate(sourceVideoPath, videoOutPath, audioOutPath);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showLongToast(getContext(), "文件不存在了");
                return;
            }
        }
        setVideoPaths(videoOutPath, audioOutPath);
        audioPlayService.prepare(PlayDubbingFragment.class.getName(), audioOutPath, true);
        // Posted 300 ms later. It takes the first question's range and queues PLAY_VIDEO.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTime = getQuestion(0).startTime;
                endTime = getQuestion(0).endTime;
                showReconnectDialog();
            }
        }, 300L);
    }


    /**
     * The video view gets the split video. audioPath holds the split audio, which playSegment
     * plays and combine uses.
     */
    public void setVideoPaths(String videoPath, String audioPath) {
        videoView.setVideoData(videoPath);
        this.audioPath = audioPath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                HashMap<String, String> params = new HashMap<>();
                params.put("section", lessonDay2);
                UMengUtils.onEventWithParams("show_quit", params);
                handleBack();
                break;
            case R.id.tv_play_next:
                // Playback is reset before the combine starts.
                handler.sendEmptyMessage(RESET_ALL);
                HashMap<String, String> createParams = new HashMap<>();
                createParams.put("section", lessonDay2);
                UMengUtils.onEventWithParams("show_create_click", createParams);
                startVideoCombine();
                break;
        }
    }

    private void scrollToPosition(final int position) {
        // Positions at or past the question count, such as the footer, are ignored. The scroll is
        // posted to the list's message queue rather than run at once.
        if (position < adapter.getCount()) {
            questionList.post(new Runnable() {
                @Override
                public void run() {
                    questionList.smoothScrollToPositionFromTop(position, 0, 200);
                }
            });
        }
    }

    /**
     * Only queues PLAY_VIDEO. It shows no dialog.
     */
    public void showReconnectDialog() {
        handler.sendEmptyMessage(PLAY_VIDEO);
    }

    /**
     * Updates only the first record view among the visible rows, and only while a recording is
     * replayed (mode 2).
     */
    private void notifyRecordViewStatus(boolean isFullScreen) {
        int count = questionList.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = questionList.getChildAt(i);
            if (view instanceof DubbingRecordView) {
                if (playMode == 2) {
                    ((DubbingRecordView) view).setPlayingState(isFullScreen);
                }
                break;
            }
        }
    }

    /**
     * Returns the isEnabled flag of the first visible record view, or false if none is shown. The
     * touch listener uses this value to block list touches.
     */
    public boolean reload() {
        int count = questionList.getChildCount();
        boolean enabled = false;
        for (int i = 0; i < count; i++) {
            View view = questionList.getChildAt(i);
            if (view instanceof DubbingRecordView) {
                enabled = ((DubbingRecordView) view).isEnabled;
                break;
            }
        }
        return enabled;
    }

    /**
     * Returns null for an index at or past the end of the question list.
     */
    protected ShowQuestionInfo getQuestion(int index) {
        if (index >= showInfo.questions.size()) {
            return null;
        }
        return showInfo.questions.get(index);
    }

    /**
     * Builds one record entry per question that has a questionId, at questionId/title.aac
     * (questionId/questionId.aac when key_type_oral_en is 1, as Wav2acc writes it) with that
     * question's time range. If the downloaded audio is missing or has zero length, it is
     * downloaded again before combining. A download error logs an event and shows the retry
     * dialog.
     */
    private void startVideoCombine() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loading view gets background color 0, and the start event is logged before
                // the record list is built.
                getLoadingView().setBackgroundColor(0);
                getLoadingView().showLoading("视频合成中...");
                HashMap<String, String> params = new HashMap<>();
                params.put("result", "start");
                umengService.onEvent("mp4_parse_result", params);
                List<Mp4ParserUtils.AacRecordInfo> recordList = new ArrayList<>();
                for (int i = 0; i < showInfo.questions.size(); i++) {
                    ShowQuestionInfo info = showInfo.questions.get(i);
                    // Questions without a questionId are left out of the combine.
                    if (!TextUtils.isEmpty(info.questionId)) {
                        Mp4ParserUtils.AacRecordInfo recordInfo = new Mp4ParserUtils.AacRecordInfo();
                        recordInfo.path = FileUtils.getDubbingFilePath(getContext(),info.questionId + "/" + (AppPreferences.getIntValue("key_type_oral_en") == 1 ? info.questionId : info.title) + ".aac");
                        recordInfo.startTime = info.startTime;
                        recordInfo.endTime = info.endTime;
                        recordList.add(recordInfo);
                    }
                }
                // recordList is built before this check, so the direct path and the download
                // callback both pass the same list.
                File audioFile = new File(dubbingAudioPath);
                if (!audioFile.exists() || audioFile.length() == 0) {
                    List<String> urls = new ArrayList<>();
                    urls.add(showInfo.audioData);
                    EnDownloadUtils.getInstance().startDownload(urls,
                            FileUtils.getDubbingDir(getContext()), "eng_video_audio_task",
                            new EnDownloadUtils.DownloadListener() {
                                @Override
                                public void onStart(String url) {

                                }

                                @Override
                                public void onProgress(String url, int progress) {

                                }

                                @Override
                                public void onSuccess(String url, String path) {
                                    combineVideoAndAudio(showInfo, recordList);
                                }

                                @Override
                                public void onAllCompleted() {

                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("result", "fail");
                                    params.put("errorCode", "download");
                                    umengService.onEvent("mp4_parse_result", params);
                                    handler.sendEmptyMessage(COMBINE_FAILED);
                                }
                            });
                } else {
                    combineVideoAndAudio(showInfo, recordList);

                }
            }
        });
    }

    /**
     * 合成视频和音频文件
     */
    private void combineVideoAndAudio(OnlineQuestionShowInfo info,
                                      List<Mp4ParserUtils.AacRecordInfo> recordList) {
        // Merging runs on a new thread, and results return through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Inputs are the downloaded dubbing audio, the split audio, each recording
                    // with its time range, and the original video. The result is written to
                    // outputPath.
                    Mp4ParserUtils.combine(dubbingAudioPath, audioPath, recordList, sourceVideoPath, outputPath);
                    handler.sendEmptyMessage(MERGE_SUCCESS);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("result", "success");
                    umengService.onEvent("mp4_parse_result", params);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure is reported 300 ms later through COMBINE_FAILED, which hides the
                    // loading view and shows the retry dialog.
                    handler.sendEmptyMessageDelayed(COMBINE_FAILED, 300L);
                    UMengUtils.onEvent("fail_combine_show");
                }
            }
        }).start();
    }

    private void showMergeFailedDialog() {
        CommonDialog dialog = DialogUtils.showCommonDialog(getContext(), "合成失败，请重试！", "",
                "重新合成", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog frameDialog, int index) {
                        // Index 0 is the retry button, and the dialog closes for either button.
                        // Touching outside the dialog or pressing back does not dismiss it, so the
                        // user must choose.
                        if (index == 0) {
                            startVideoCombine();
                        }
                        frameDialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setEnableCancelOnBackPressed(false);
        dialog.show(this);
    }


    private void showPreviewFragment() {
        notifyLessonDayChanged();
        DubbingPreviewFragment fragment = (DubbingPreviewFragment) newFragment(getContext(), DubbingPreviewFragment.class);
        // The fragment's own argument bundle is reused and extended, so the preview also receives
        // lesson_day and homework_resource_path.
        Bundle bundle = getArguments();
        bundle.putString("mux_out_file_path", outputPath);
        bundle.putString("lesson_star", getArguments().getString("lesson_star"));
        bundle.putString("homework_video_cover", showInfo.videoFramePic);
        bundle.putInt("dubbing_show_type", 2);
        // Computed from the summed scores. It is the same value that buildAnswerArray sends as
        // ability.
        bundle.putInt("dubbing_level", calcDubbingLevel());
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    public void stopVideoView() {
        videoView.toggleZoomStatus();
    }


    private void uploadDubbing() {
        File file = new File(outputPath);
        // Both checks show a toast and stop. In that case nothing is uploaded, saved or submitted.
        if (!FileUtils.isExistingFile(file)) {
            ToastUtil.showShortToast(getContext(), "配音文件不在了哟，请重新再答一遍吧～");
            return;
        }
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtil.showShortToast(getContext(), "网络不好，请检查网络");
            return;
        }
        UploadTask task = new UploadTask(2, outputPath);
        uploadService.upload(task, uploadListener);
    }

    /**
     * Drives the page after upload. Start shows a loading view, complete saves the video URL
     * through load type 1, and errors hide the loading view and show a toast.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onUploadStarted(UploadTask uploadTask) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopVideoView();
                    getLoadingView().setBackgroundColor(0);
                    getLoadingView().showLoading("正在上传发布...");
                }
            });

        }

        @Override
        public void onUploadProgress(UploadTask uploadTask, double v) {
        }

        @Override
        public void onUploadComplete(UploadTask uploadTask, String s) {
            LogUtil.log("lk", "上传成功,视频地址" + s);
            getLoadingView().setVisibility(View.GONE);
            // Stored for buildScoreJson, which the type 1 request posts as worksUrl.
            uploadedVideoUrl = s;
            loadData(1, 2);
        }

        @Override
        public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().setVisibility(View.GONE);
                    UMengUtils.onEvent("fail_upload_show");
                    ToastUtil.showShortToast(getContext(), "网络不好，切换网络再试试吧～");
                }
            });
        }

        @Override
        public void onRetry(UploadTask uploadTask, int i, String s, String s1) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(getContext(), "上传失败：" + s + " 正在重试");
                }
            });
        }
    };


    /**
     * Posted by load type 1000. status is the constant from getVisitorStatus, and answerJson holds
     * one entry per question. If building throws, the error is printed and the initial value is
     * returned.
     */
    protected String buildSubmitJson() {
        String entityJson = "";
        try {
            JSONObject objSuccess = OnlineServices.buildBaseJsonParams();
            objSuccess.put("isVisitor", Utils.isVisitor());
            objSuccess.put("lessonDay", lessonDay2);
            objSuccess.put("sectionId", "4");
            objSuccess.put("status", getVisitorStatus());
            objSuccess.put("answerJson", buildAnswerArray());
            objSuccess.put("version", VersionUtils.getVersion(BaseApp.getAppContext()));
            entityJson = objSuccess.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return entityJson;
    }

    /**
     * Only the first entry carries the level as ability, and the others send 0. sdkScore is the
     * overall score that onResult saved in lineIndex. An entry that fails is skipped, so the array
     * can hold fewer entries than there are questions.
     */
    private JSONArray buildAnswerArray() {
        JSONArray jsonArray = new JSONArray();
        int likeScore = calcDubbingLevel();
        for (int i = 0; i < showInfo.questions.size(); i++) {
            ShowQuestionInfo info = showInfo.questions.get(i);
            try {
                JSONObject obj = new JSONObject();
                obj.put("questionId", info.questionId);
                obj.put("ability", i == 0 ? likeScore : 0);
                obj.put("sdkScore", info.lineIndex);
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * @return 按总分计算的配音等级：3、6 或 9
     */
    private int calcDubbingLevel() {
        // maxScore allows 100 per question, so three questions give 300. A total of 250 gives
        // level 9, 150 gives 6, and 90 gives 3. With no questions both values are 0, and the level
        // is 9.
        int maxScore = 100 * showInfo.questions.size();
        int score = 0;
        for (ShowQuestionInfo info : showInfo.questions) {
            score += info.lineIndex;
        }
        return score >= 2f / 3 * maxScore ? 9 :
                (score >= 1f / 3 * maxScore ? 6 : 3);
    }

    private int getVisitorStatus() {
        return 1;
    }

    /**
     * sdkScoreCnt is the plain sum of lineIndex; for example, scores of 80, 90 and 70 give 240.
     * worksUrl is the uploaded video URL, so this must run after onUploadComplete.
     */
    protected String buildScoreJson() {
        String entityJson = "";
        try {
            JSONObject objSuccess = OnlineServices.buildBaseJsonParams();
            objSuccess.put("isVisitor", Utils.isVisitor());
            objSuccess.put("lessonDay", lessonDay2);
            int score = 0;
            for (ShowQuestionInfo info : showInfo.questions) {
                score += info.lineIndex;
            }
            objSuccess.put("sdkScoreCnt", score);
            objSuccess.put("worksUrl", uploadedVideoUrl);//作品地址

            entityJson = objSuccess.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return entityJson;
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (!isVisibleToUser) {
            paused = true;
            notifyStateReset();
            audioPlayService.setOnProcessUpdateListener(null);
        } else {
            if (null != audioPlayService) {
                paused = false;
                audioPlayService.setOnProcessUpdateListener(processListener);
            }
        }

    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(EnActionUtils.friendAction);
        if (EnActionUtils.courseFinish.equals(action)) {
            finish();
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        Class<? extends BaseUIFragment<?>>[] clz = new Class[2];
        clz[0] = MainHomeworkFragment.class;
        clz[1] = CourseDirectoryFragment.class;
        return clz;
    }

}
