/*
 * Runs a picture-dubbing exercise: it loads the section-4 questions for a lesson day, shows them
 * as a snapping list beside a picture, plays each sentence's original audio, and collects the
 * learner's recordings and scores. Scrolling settles on one row, which highlightQuestion marks and
 * loads, and postUpdate then plays that row's audio. Playback goes through the WeakHandler
 * messages 1, 2 and 3, which set recordState, and playStatusListener reads that state to replay
 * the original or clear the playing mark. Once every sentence has a recording, the next button
 * saves the works (type 1), then submits the answers (type 1000), and only then opens the preview.
 */
package com.cyvorio.en.modules.dubbing;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.widget.ImageView;
import android.widget.ListView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.en.PicWorkInfo;
import com.cyvorio.en.PicWorkPreviewInfo;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineQuestionShowInfo;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.beans.ShowQuestionInfo;
import com.cyvorio.en.modules.dubbing.adapter.EnDubbingListAdapter;
import com.cyvorio.en.modules.dubbing.view.DubbingRecordView;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.question.BaseQuestionFragment;
import com.cyvorio.en.question.CacheManager;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the dubbing screen; the order of requests is fixed by onGet, where each reply
 * starts the next load.
 */
public class PlayPicDubbingFragment extends BaseQuestionFragment implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.rl_video_container)
    private View videoContainer;

    @AttachViewId(R.id.iv_dubbing_pic)
    private ImageView dubbingPicView;

    @AttachViewId(R.id.iv_gesture_line)
    private ImageView gestureLineView;  // 引导上滑

    @AttachViewId(R.id.iv_gesture_hand)
    private ImageView gestureHandView;

    @AttachViewId(R.id.lv_question)
    private ListView questionListView;

    /**
     * Footer button; it stays disabled until allSentencesRecorded is true after a recording
     * result.
     */
    private View nextButton;

    private EnDubbingListAdapter listAdapter;

    private Context context;

    /**
     * Index of the row aligned to the top of the list; it is changed only when scrolling settles
     * with a row exactly at the top.
     */
    private int currentPosition = 0;

    private int recordState; // 0:空闲，1：原音播放，2：录音播放

    /**
     * Original-audio URL of the highlighted question; handler message 1 plays it, and the
     * play-status listener plays it again.
     */
    private String currentAudioUrl;

    /**
     * Question set from the section request; it stays null until the first reply arrives, so
     * methods that read it assume the load has finished.
     */
    private OnlineQuestionShowInfo showInfo;

    /**
     * Lesson day from the "lesson_day" argument; it goes into the question URL, both request
     * bodies and every analytics event.
     */
    private String lessonDay3;

    /**
     * Serialises playback commands on the main looper; only a weak reference to the fragment is
     * held, so queued messages do not keep a finished fragment alive.
     */
    private WeakHandler handler = new WeakHandler(this);

    private PlayerBusService playerBus;

    /**
     * The running swipe-up hint; it is kept so that the first touch scroll and finish can cancel
     * it.
     */
    private AnimatorSet guideAnimatorSet;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);

        if (getArguments() != null) {
            lessonDay3 = getArguments().getString("lesson_day");
        }

        // 播放器
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        // The listener is registered here and again each time the fragment becomes visible;
        // setVisibleToUser and finish remove it.
        playerBus.getPlayerBusServiceObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_pic_dubbing_play, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        context = getContext();

        HashMap<String, String> param = new HashMap<>();
        param.put("section", lessonDay3);
        UMengUtils.onEventWithParams("show_show", param);

        backView.setOnClickListener(this);

        // 适配
        int width = (int) ((UIUtils.getWindowWidth(getActivity()) - UIUtils.dip2px(26.0F)) * 338.0 / 640.0);
        int height = (int) (width * 9.0 / 16.0);
        videoContainer.getLayoutParams().height = height + UIUtils.dip2px(21.0F);
        videoContainer.getLayoutParams().width = width + UIUtils.dip2px(16.0F);

        // 列表
        View footerView = View.inflate(context, R.layout.layout_dubbing_play_question_footer, null);
        nextButton = footerView.findViewById(R.id.tv_play_next);
        ((FrameLayout.LayoutParams) nextButton.getLayoutParams()).setMargins(0, 0, 0, UIUtils.getNavigationBarHeight(getActivity()));
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        // Added as not selectable, so tapping the footer does not reach the item click listener's
        // scroll.
        questionListView.addFooterView(footerView, null, false);

        listAdapter = new EnDubbingListAdapter(context);
        listAdapter.setVoiceCallBack(new DubbingRecordView.DubbingVoiceCallBack() {
            // Stops any current sound first, then queues message 3 with the row's recorded audio
            // URL, which onResult has stored in subtitle.
            @Override
            public void onPlayClick(int position) {
                stopPlayback();
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = showInfo.questions.get(position).subtitle;
                handler.sendMessage(msg);
            }

            @Override
            public boolean isAudioAvailable() {
                return true;
            }

            // Reuses the question bean: subtitle now holds the recording URL and lineIndex the
            // overall score. Everything later reads these two fields, from the completeness check
            // to the works request, answer scores and preview.
            @Override
            public void onResult(int position, VoxResult result) {
                ShowQuestionInfo info = (ShowQuestionInfo) listAdapter.getItem(position);
                info.subtitle = result.audioUrl;
                info.lineIndex = result.overall;

                // The swipe-up hint first appears after the first sentence is recorded, and only
                // until the learner has scrolled once.
                if (position == 0) {
                    showGuideAnimation();
                }

                if (allSentencesRecorded()) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.mipmap.bg_dubbing_start);
                }
            }

            @Override
            public void onRecordStop() {
                // Recording ended, so message 2 clears pending play messages and resets
                // recordState to 0.
                handler.sendEmptyMessage(2);
            }
        });
        questionListView.setAdapter(listAdapter);

        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scrollToPosition(position);
            }
        });
        questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snaps the list so that one row is always flush with the top. When the first row
                // is already flush it becomes current, is highlighted and its audio plays.
                // Otherwise the list scrolls to the nearer row; the smooth scroll ends in another
                // idle state with distance 0, which then does the highlight.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int firstPosition = view.getFirstVisiblePosition();
                    View firstView = view.getChildAt(0);
                    int distance = firstView != null ? firstView.getTop() : 0;
                    if (distance == 0) {
                        currentPosition = firstPosition;
                        highlightQuestion(firstPosition);
                        postUpdate();
                    } else if (firstPosition >= listAdapter.getCount() - 1) {
                        scrollToPosition(listAdapter.getCount() - 1);
                    } else {
                        // For example, with 200px rows and a first-row top of -120, 120 > 100
                        // snaps forward to the next row; at -80 it snaps back to the same row.
                        if (Math.abs(distance) > firstView.getHeight() / 2) {
                            scrollToPosition(firstPosition + 1);
                        } else {
                            scrollToPosition(firstPosition);
                        }
                    }

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // The first touch scroll hides the hint for good by setting the preference
                    // that showGuideAnimation checks.
                    if (!AppPreferences.getBoolValue("show_guide_play_pic_dubbing_gesture", false)) {
                        gestureLineView.setVisibility(View.GONE);
                        gestureHandView.setVisibility(View.GONE);
                        if (guideAnimatorSet != null) {
                            guideAnimatorSet.cancel();
                        }
                        AppPreferences.setBoolValue("show_guide_play_pic_dubbing_gesture", true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        questionListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the list cannot be scrolled or clicked
                // while the first visible record view reports recording.
                return isRecording();
            }
        });

        // Type 0 falls into the default branch of onProcess, the question GET; its reply fills the
        // list in onGet.
        loadData(0, 1);
    }

    /**
     * Returns false while the adapter or its data is missing, or when any row has an empty
     * subtitle (no recording yet). An empty list counts as complete.
     */
    private boolean allSentencesRecorded() {
        if (listAdapter != null && listAdapter.getData() != null) {
            List<ShowQuestionInfo> questionInfos = listAdapter.getData();
            for (ShowQuestionInfo info : questionInfos) {
                if (TextUtils.isEmpty(info.subtitle)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public BaseObject onProcess(int type, int page, Object... objects) {
        // Type 1000 posts the answer submission and type 1 posts the recorded works. Any other
        // type fetches the questions for lessonDay3, section 4.
        if (type == 1000) {
            String reqJson = notifyStateReset();
            String url = OnlineServices.getSubmitSectionQuestionUrl();
            DataAcquirer<OnlineSubmitResultInfo> dataAcquirer = new DataAcquirer<OnlineSubmitResultInfo>();
            return dataAcquirer.post(url, reqJson, new OnlineSubmitResultInfo());

        } else if (type == 1) {
            String reqJson = showReconnectDialog();
            String url = OnlineServices.getSaveWorksUrl();
            DataAcquirer<OnlineSubmitResultInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(url, reqJson, new OnlineSubmitResultInfo());

        } else {
            String url = OnlineServices.getCourseSectionQuestionUrl(lessonDay3, 4);
            DataAcquirer<OnlineQuestionShowInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new OnlineQuestionShowInfo());
        }
    }

    @Override
    public void onGet(int type, int page, BaseObject baseObject, Object... objects) {
        super.onGet(type, page, baseObject, objects);
        // Chains the finish flow: a saved-works reply triggers the answer submission, and that
        // reply opens the preview, so the preview appears only after both posts return.
        if (type == 1) {
            loadData(1000, 2);

        } else if (type == 1000) {
            showPreview();

        } else {
            // The first load highlights currentPosition, which is still 0, and starts its original
            // audio; an empty or missing question list leaves the screen unfilled.
            showInfo = (OnlineQuestionShowInfo) baseObject;
            if (showInfo != null) {
                List<ShowQuestionInfo> infos = showInfo.questions;
                if (infos != null && !infos.isEmpty()) {
                    listAdapter.setData(infos);
                    highlightQuestion(currentPosition);
                    postUpdate();
                }
            }
        }
    }

    /**
     * 上滑引导
     */
    private void showGuideAnimation() {
        // Shows the hand and line and slides the hand up 109dp every 1.5 seconds, repeating until
        // cancelled. Any earlier set is cancelled first so that only one animator drives the hand.
        if (!AppPreferences.getBoolValue("show_guide_play_pic_dubbing_gesture", false)) {
            gestureHandView.setVisibility(View.VISIBLE);
            gestureLineView.setVisibility(View.VISIBLE);

            if (guideAnimatorSet != null) {
                guideAnimatorSet.cancel();
            }
            AnimatorSet animatorSet = new AnimatorSet();
            guideAnimatorSet = animatorSet;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(gestureHandView, "translationY", 0f,
                    com.cyvorio.base.utils.UIUtils.dip2px(-109.0F));
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setRepeatMode(ObjectAnimator.RESTART);

            animatorSet.setDuration(1500);
            animatorSet.play(objectAnimator);
            animatorSet.start();
        }
    }

    /**
     * 高亮Item
     */
    private void highlightQuestion(int position) {
        // Does nothing until showInfo is set; position must be within questionList. Only the row at
        // position is marked selected. currentAudioUrl is what message 1 plays.
        List<ShowQuestionInfo> infos = showInfo != null ? showInfo.questions : null;
        if (infos != null && !infos.isEmpty()) {
            for (int i = 0; i < infos.size(); i++) {
                infos.get(i).enabled = (i == position);
            }

            // The image is resolved against the "homework_resource_path" argument before loading,
            // with a default picture while it loads or if it fails.
            ShowQuestionInfo info = infos.get(position);
            String path = getArguments().getString("homework_resource_path");
            String url = CacheManager.getInstance().resolvePngUri(info.image, path);
            ImageFetcher.getFetcher().loadImage(url, dubbingPicView, R.mipmap.bg_dubbing_pic_default);
            currentAudioUrl = info.audio;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                HashMap<String, String> backparams = new HashMap<>();
                backparams.put("section", lessonDay3);
                UMengUtils.onEventWithParams("show_quit", backparams);
                showExitDialog();
                break;

            case R.id.tv_play_next:
                HashMap<String, String> params = new HashMap<>();
                params.put("section", lessonDay3);
                UMengUtils.onEventWithParams("show_create_click", params);

                // The button is only enabled once this already holds; the check is repeated so the
                // two posts never start with a missing recording.
                if (allSentencesRecorded()) {
                    loadData(1, 2);
                } else {
                    ToastUtil.showLongToast(getContext(), "还有句子没录完哦");
                }
                break;
        }
    }

    /**
     * 滑动到某一项
     */
    private void scrollToPosition(final int position) {
        // Positions at or past the data count are dropped. The scroll is posted so that it runs
        // after the current layout or touch handling, taking 200ms and aligning the row to the
        // top.
        if (position < listAdapter.getCount()) {
            questionListView.post(new Runnable() {
                @Override
                public void run() {
                    questionListView.smoothScrollToPositionFromTop(position, 0, 200);
                }
            });
        }
    }

    /**
     * 构建提交答案的请求参数
     */
    protected String notifyStateReset() {
        // Builds the answer-submission body. If any step throws, the error is printed and an empty
        // string is returned and posted anyway.
        String reqJson = "";
        try {
            JSONObject reqOject = OnlineServices.getCommonParams();
            reqOject.put("isVisitor", Utils.isVisitor());
            reqOject.put("lessonDay", lessonDay3);
            // "4" matches the section number passed to getCourseSectionQuestionUrl.
            reqOject.put("sectionId", "4");
            // getSubmitStatus returns 1 in every case.
            reqOject.put("status", getSubmitStatus());
            reqOject.put("answerJson", buildAnswerArray());
            reqOject.put("version", VersionUtils.getVersionName(BaseApp.getAppContext()));
            reqJson = reqOject.toString();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return reqJson;
    }

    /**
     * 构建答案
     */
    private JSONArray buildAnswerArray() {
        JSONArray array = new JSONArray();
        // Every answer carries its own score in sdkScore, while only the first question carries
        // the whole section's level in ability; the rest send 0.
        int sdkScore = calcScore();
        for (int i = 0; i < showInfo.questions.size(); i++) {
            ShowQuestionInfo info = showInfo.questions.get(i);
            try {
                JSONObject childObject = new JSONObject();
                childObject.put("questionId", info.questionId);
                childObject.put("ability", i == 0 ? sdkScore : 0);
                childObject.put("sdkScore", info.lineIndex);
                array.put(childObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * 根据总分计算等级
     */
    private int calcScore() {
        // Turns the summed sentence scores into a level of 9, 6 or 3 by thirds of the maximum,
        // taking 100 as each sentence's top score. For example, three sentences scoring 80, 70 and
        // 60 give 210 of 300, which is at least 200 and so level 9; 50, 50 and 50 give 150, which
        // is level 6. With no questions both sums are 0 and the result is 9.
        int score = 0;
        int sumScore = showInfo.questions.size() * 100;
        for (ShowQuestionInfo info : showInfo.questions) {
            score += info.lineIndex;
        }
        int sdkScore = 0;
        if (score >= 0.66666667f * sumScore) {
            sdkScore = 9;
        } else if (score >= 0.33333334f * sumScore) {
            sdkScore = 6;
        } else {
            sdkScore = 3;
        }

        return sdkScore;
    }

    private int getSubmitStatus() {
        return 1;
    }

    /**
     * 构建提交作品的请求参数
     */
    protected String showReconnectDialog() {
        // Builds the works-save body: sdkScoreCnt is the raw sum of sentence scores, and worksUrl
        // pairs each questionId with its recording URL. On failure an empty string is returned.
        String reqJson = "";
        try {
            JSONObject reqOject = OnlineServices.getCommonParams();
            reqOject.put("isVisitor", Utils.isVisitor());
            reqOject.put("lessonDay", lessonDay3);

            JSONArray array = new JSONArray();
            Iterator<ShowQuestionInfo> iterator = listAdapter.getData().iterator();
            int sdkScore = 0;
            while (iterator.hasNext()) {
                ShowQuestionInfo info = iterator.next();
                sdkScore += info.lineIndex;
                JSONObject childObject = new JSONObject();
                childObject.put("questionId", info.questionId);
                childObject.put("userVoiceUrl", info.subtitle);
                array.put(childObject);
            }
            reqOject.put("sdkScoreCnt", sdkScore);
            reqOject.put("worksUrl", array);
            reqJson = reqOject.toString();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return reqJson;
    }

    /**
     * 构建预览数据
     */
    protected PicWorkPreviewInfo reload() {
        // Preview entries use each question's raw image value, not the URI that highlightQuestion
        // resolves, together with the recording URL.
        PicWorkPreviewInfo previewInfo = new PicWorkPreviewInfo();
        Iterator<ShowQuestionInfo> infoIterator = listAdapter.getData().iterator();
        while (infoIterator.hasNext()) {
            ShowQuestionInfo info = infoIterator.next();
            PicWorkInfo workInfo = new PicWorkInfo();
            workInfo.imageUrl = info.image;
            workInfo.userVoiceUrl = info.subtitle;
            workInfo.questionId = info.questionId;
            previewInfo.picWorks.add(workInfo);
        }
        return previewInfo;
    }

    private void setRecordPlaying(boolean playing) {
        // Acts only while recordState is 2 (a recording is playing), and then on the first visible
        // record view alone. During original-audio playback the row's playing mark is left
        // unchanged.
        int childCount = questionListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = questionListView.getChildAt(i);
            if (child instanceof DubbingRecordView) {
                if (recordState == 2) {
                    ((DubbingRecordView) child).setPlayingState(playing);
                    break;
                }
            }
        }
    }

    /**
     * 播放当前题目原音
     */
    private void postUpdate() {
        // Message 1 stops any sound, drops pending stop and recording-play messages, sets
        // recordState to 1 and plays currentAudioUrl.
        handler.sendEmptyMessage(1);
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        // Reads the isEnabled field of the first visible record view as the recording flag; with
        // no such view visible it reports false.
        boolean recording = false;
        int childCount = questionListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = questionListView.getChildAt(i);
            if (child instanceof DubbingRecordView) {
                recording = ((DubbingRecordView) child).isEnabled;
                break;
            }
        }
        return recording;
    }

    /**
     * 显示预览
     */
    private void showPreview() {
        // Writes the preview data into this fragment's own arguments bundle and hands the same
        // bundle to the preview fragment, so the preview also sees lesson_day and the resource
        // path.
        notifyLessonDayChanged();
        DubbingPreviewFragment fragment = (DubbingPreviewFragment) newFragment(
                getContext(), DubbingPreviewFragment.class);
        Bundle args = getArguments();
        args.putInt("dubbing_show_type", 1);
        args.putSerializable("dubbing_pic_preview_info", reload());
        args.putInt("dubbing_level", calcScore());
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * 播放
     */
    public void playAudio(String path) {
        // Playback is skipped while recording or when there is no path. A file the download helper
        // reports as downloaded is played from its local download path; otherwise the Song gets a
        // true flag and an empty local path.
        if (!isRecording() && !TextUtils.isEmpty(path)) {
            Song song = null;
            if (EnAudioDownloadHelper.getInstance().isAudioDownloaded(path)) {
                String realPath = FileUtils.getDownloadPath(path);
                song = new Song(false, path, realPath);

            } else {
                song = new Song(true, path, "");
            }

            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int statusCode) {
            // Status changes are ignored while the picture view is not shown, for example after
            // this fragment is covered.
            if (dubbingPicView != null && dubbingPicView.isShown()) {
                switch (statusCode) {
                    case 4:
                        // With status 4, audio that starts during recording is stopped at once;
                        // otherwise the recording row gets its playing mark, which
                        // setRecordPlaying applies only in state 2.
                        if (isRecording()) {
                            stopPlayback();
                        } else {
                            setRecordPlaying(true);
                        }
                        break;

                    case -1:
                    case 5:
                    case 6:
                    case 7:
                        // For these statuses, while recordState is 1 the original audio is queued
                        // again, so it keeps repeating until message 2 or 3 changes the state. The
                        // playing mark is always cleared.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (recordState == 1) {
                                    handler.sendEmptyMessage(1);
                                }
                                setRecordPlaying(false);
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * 停止播放
     */
    private void stopPlayback() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // 不可见时暂停播放音频
        if (!visibleToUser) {
            handler.removeMessages(3);
            handler.removeMessages(1);
            stopPlayback();
            setRecordPlaying(false);
            if (playerBus != null) {
                playerBus.getPlayerBusServiceObserver().removePlayStatusChangeListener(playStatusListener);
            }
        } else {
            if (playerBus != null) {
                playerBus.getPlayerBusServiceObserver().addPlayStatusChangeListener(playStatusListener);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Same cleanup as hiding, plus cancelling the hint animation, so no queued message or
        // repeating animator runs after finish.
        handler.removeMessages(3);
        handler.removeMessages(1);
        stopPlayback();
        if (guideAnimatorSet != null) {
            guideAnimatorSet.cancel();
        }
        if (playerBus != null) {
            playerBus.getPlayerBusServiceObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(EnActionUtils.friendAction);
        // Closes this screen when a course-finish action arrives through the friends broadcast.
        if (EnActionUtils.courseFinish.equals(action)) {
            finish();
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Lists the homework and course-directory fragments as the friend tags for this fragment.
        return new Class[]{MainHomeworkFragment.class, CourseDirectoryFragment.class};
    }

    private static class WeakHandler extends Handler {

        private WeakReference<PlayPicDubbingFragment> fragmentRef;

        private WeakHandler(PlayPicDubbingFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment has been collected are dropped.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            final PlayPicDubbingFragment fragment = fragmentRef.get();
            // Any playback command hides a loading view that is still showing.
            if (fragment.getLoadingView().isShown()) {
                fragment.getLoadingView().setVisibility(View.GONE);
            }

            switch (msg.what) {
                // The three commands exclude one another: each one removes the other kinds still
                // queued and sets recordState, which setRecordPlaying and the status listener rely
                // on.
                case 1:
                    // 播放原音
                    fragment.stopPlayback();
                    fragment.handler.removeMessages(2);
                    fragment.handler.removeMessages(3);
                    fragment.recordState = 1;
                    fragment.playAudio(fragment.currentAudioUrl);
                    break;

                case 2:
                    // 停止播放
                    fragment.handler.removeMessages(1);
                    fragment.handler.removeMessages(3);
                    fragment.recordState = 0;
                    fragment.stopPlayback();
                    break;

                case 3:
                    // 播放录音
                    fragment.stopPlayback();
                    fragment.handler.removeMessages(1);
                    fragment.handler.removeMessages(2);
                    fragment.recordState = 2;
                    fragment.playAudio((String) msg.obj);
                    break;
            }
        }
    }}
