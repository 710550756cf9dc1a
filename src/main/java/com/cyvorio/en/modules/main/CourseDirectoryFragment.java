/*
 * Shows the directory screen for one lesson day: four study sections, a study-record icon and a
 * smart-audio button, with the lesson's resource zip downloaded before use. onProcess fetches the
 * directory for the lesson day, and onGet stores it in courseInfo, paints each section's status
 * icons and then calls checkResourceState to check or download the zip. Download progress and
 * completion come back through downloadListener, which is registered on the shared
 * DownloadManager. Clicks open the matching question, report or smart-audio fragment, all
 * configured from courseInfo, so they stay disabled until a result has arrived.
 */
package com.cyvorio.en.modules.main;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.widget.HSlidingPaneLayout;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.download.DownloadManager;
import com.hyena.framework.download.Task;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.OnlineCourseDirectoryInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.complete.ReportFragment;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.en.question.QuestionGuideFragment;
import com.cyvorio.en.question.look.LookQuestionFragment;
import com.cyvorio.en.question.smartaudio.SmartAudioFragment;
import com.cyvorio.en.question.smartaudio.SmartAudioGuideFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.en.widgets.EnStarView;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen fragment that lays out the lesson menu at a fixed aspect ratio and acts as the click
 * listener for all of its buttons.
 */
public class CourseDirectoryFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Latest directory result, assigned in onGet; while it is null, onClick only handles the back
     * buttons.
     */
    private OnlineCourseDirectoryInfo courseInfo;
    /**
     * Set by onFriendsDataChange and cleared by setVisibleToUser, so a friend notification
     * triggers at most one reload, on the next time the screen becomes visible.
     */
    private boolean needRefresh;

    @AttachViewId(R.id.rl_root_layout)
    public RelativeLayout rootLayout;
    @AttachViewId(R.id.btn_back)
    public ImageView backButton;
    @AttachViewId(R.id.tv_topic)
    public EnTextView topicText;
    @AttachViewId(R.id.tv_star)
    public EnStarView starView;
    @AttachViewId(R.id.downlaod_back)
    public ImageView downloadBackButton;
    @AttachViewId(R.id.download_view)
    public ImageView downloadView;
    @AttachViewId(R.id.iv_pencil)
    public ImageView pencilIcon;
    @AttachViewId(R.id.lottie_smart_audio)
    public LottieAnimationView smartAudioAnimView;

    @AttachViewId(R.id.layout_look)
    private View lookLayout;
    /**
     * Status of section id 1, taken from onGet; the value 3 blocks opening the look screen and the
     * study report.
     */
    private int lookStatus;
    @AttachViewId(R.id.layout_play)
    private View playLayout;
    @AttachViewId(R.id.layout_read)
    private View readLayout;
    /**
     * Status of section id 2, which drives the read layout; 3 blocks opening it and the report.
     */
    private int examStatus;
    @AttachViewId(R.id.layout_show)
    private View showLayout;
    /**
     * Status of section id 3, which drives the play layout; 3 blocks opening it and the report.
     */
    private int playStatus;
    @AttachViewId(R.id.iv_study_record)
    private ImageView studyRecordIcon;
    @AttachViewId(R.id.iv_look)
    private ImageView lookIcon;
    @AttachViewId(R.id.iv_read)
    private ImageView readIcon;
    @AttachViewId(R.id.iv_play)
    private ImageView playIcon;
    @AttachViewId(R.id.iv_show)
    private ImageView showIcon;
    @AttachViewId(R.id.iv_status_look)
    private ImageView lookStatusIcon;
    @AttachViewId(R.id.iv_status_read)
    private ImageView readStatusIcon;
    @AttachViewId(R.id.iv_status_play)
    private ImageView playStatusIcon;
    @AttachViewId(R.id.iv_status_show)
    private ImageView showStatusIcon;
    @AttachViewId(R.id.fl_loading)
    private FrameLayout loadingLayout;
    @AttachViewId(R.id.download_layout)
    private ViewGroup downloadLayout;
    @AttachViewId(R.id.download_bar_progress)
    private ProgressBar downloadProgress;

    /**
     * Singleton manager shared with other screens, so downloadListener also hears about tasks that
     * are not downloadTask.
     */
    private DownloadManager downloadManager;
    /**
     * Id the manager derives from the zip URL; startDownload uses it to find an existing task
     * before adding a new one.
     */
    private String downloadTaskKey;
    private Task downloadTask;
    /**
     * Status of every section whose id is not 1, 2 or 3, used for the show layout.
     */
    private int showStatus;
    /**
     * Replaced in onViewCreatedImpl by the "lesson_day" argument, which may be null if the caller
     * did not set it.
     */
    private String lessonDay = "";

    /**
     * One listener for all manager tasks; it updates the progress bar and reacts to completion
     * only when the task is the one this screen started.
     */
    private Task.TaskListener downloadListener = new Task.TaskListener() {
        @Override
        public void onReady(Task task) {

        }

        @Override
        public void onStart(Task task, long downloaded, long total) {
            // The bar always runs from 0 to 100, so onProgress converts byte counts to a
            // percentage.
            downloadProgress.setMax(100);
            downloadProgress.setProgress(0);
        }

        @Override
        public void onProgress(Task task, final long downloaded, final long total) {
            // Progress is posted through UiThreadHandler so the ProgressBar is changed on the UI
            // thread even if the callback arrives on another thread.
            if (task.isRunning()) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The total check avoids dividing by zero before the size is known; for
                        // example 3,000,000 of 12,000,000 bytes gives 3,000,000 * 100 / 12,000,000
                        // = 25.
                        if (total > 0) {
                            downloadProgress.setProgress((int) (downloaded * 100 / total));
                        }
                    }
                });
            }
        }

        @Override
        public void onComplete(final Task task, final int state) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Completions of other tasks in the shared manager are ignored here.
                    if (task != downloadTask) {
                        return;
                    }
                    // State 0 detaches the listener and hides the loading overlay, states 1 and 3
                    // open the retry dialog, and state 2 changes nothing.
                    switch (state) {
                        case 0:
                            downloadManager.removeTaskListener(downloadListener);
                            hideLoading();
                            break;
                        case 1:
                        case 3:
                            showDownloadFailDialog(task);
                            break;
                        case 2:
                            break;
                    }
                }
            });
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Sliding the pane closed is turned off for this screen.
        setSlideable(false);
        setTitleStyle(1);

        downloadManager = DownloadManager.getInstance();
        // The listener is attached once per fragment creation; it is detached on completion state
        // 0 and in onDestroyViewImpl.
        downloadManager.addTaskListener(downloadListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_course_directory, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Requires arguments to be set; a missing bundle would fail here before any views are
        // wired.
        lessonDay = getArguments().getString("lesson_day");
        backButton.setOnClickListener(this);
        downloadBackButton.setOnClickListener(this);
        lookLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);
        studyRecordIcon.setOnClickListener(this);
        smartAudioAnimView.setScale(0.5f);
        smartAudioAnimView.useHardwareAcceleration();
        smartAudioAnimView.setOnClickListener(this);

        // 按设计宽高比适配根布局
        float ratio = 1.7736111f;
        // Fits the largest 1.7736111 box into the screen: on 2340x1080, 2340/1080 = 2.17 exceeds
        // the ratio, so height stays 1080 and width becomes (int) 1915.5 = 1915; on 1920x1200 the
        // ratio 1.6 is smaller, so width stays 1920 and height becomes (int) 1082.5 = 1082.
        float realWidth = ViewUtil.getRealWidth(getActivity());
        float realHeight = ViewUtil.getRealHeight(getActivity());
        int height;
        int width;
        if (realWidth / realHeight > ratio) {
            height = (int) realHeight;
            width = (int) (height * ratio);
        } else {
            width = (int) realWidth;
            height = (int) (width / ratio);
        }
        rootLayout.getLayoutParams().width = width;
        rootLayout.getLayoutParams().height = height;
        // The login prompt is shown before the first load starts, so it can appear while data is
        // still loading.
        checkNeedLogin();
        loadDefaultData(1);
    }

    @Override
    public void onClick(View v) {
        // Every click except the back buttons is ignored until the first result has arrived.
        if (courseInfo == null) {
            if (v.getId() == R.id.btn_back || v.getId() == R.id.downlaod_back) {
                finish();
            }
            return;
        }
        // All question screens share this bundle; the read, play and show cases add their own
        // question_answer_type before handing it over.
        final int courseType = courseInfo.isReviewCourse;
        Bundle bundle = new Bundle();
        bundle.putString("lesson_day", lessonDay);
        bundle.putString("lesson_star", courseInfo.lessonStarCnt);
        bundle.putInt("isReviewCourse", courseType);
        // The video list is rebuilt from courseInfo on every click instead of being cached, so it
        // always follows the latest onGet result.
        bundle.putParcelableArrayList("question_guide_video", buildVideoList());
        bundle.putString("homework_resource_path", courseInfo.lessonZip);
        bundle.putInt("homework_lesson_type", courseInfo.lessonType);


        // Analytics parameters; each opened screen reports the lesson day as "section" with its
        // own event name.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("section", lessonDay);
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.downlaod_back:
                finish();
                break;
            case R.id.layout_look:
                // A section with status 3 is not opened; the click is silently dropped.
                if (3 != lookStatus) {
                    LookQuestionFragment lookFragment = (LookQuestionFragment) newFragment(
                            getContext(), LookQuestionFragment.class);
                    lookFragment.setArguments(bundle);
                    showFragment(lookFragment);
                    UMengUtils.onEventWithParams("studyMenu_look_click", map);
                }
                break;
            case R.id.layout_read:
                if (examStatus != 3) {
                    QuestionGuideFragment fragment = (QuestionGuideFragment) newFragment(getContext(), QuestionGuideFragment.class);
                    bundle.putInt("question_answer_type", 0);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    UMengUtils.onEventWithParams("studyMenu_read_click", map);
                }
                break;
            case R.id.layout_play:
                if (3 != playStatus) {
                    QuestionGuideFragment fragment = (QuestionGuideFragment) newFragment(getContext(), QuestionGuideFragment.class);
                    bundle.putInt("question_answer_type", 1);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    UMengUtils.onEventWithParams("studyMenu_play_click", map);
                }
                break;
            case R.id.layout_show:
                if (3 != showStatus) {
                    QuestionGuideFragment fragment = (QuestionGuideFragment) newFragment(getContext(), QuestionGuideFragment.class);
                    // The show answer type follows the same rule as buildVideoList: 2 for
                    // isReviewCourse 0, 3 otherwise.
                    if (courseType == 0) {
                        bundle.putInt("question_answer_type", 2);
                    } else {
                        bundle.putInt("question_answer_type", 3);
                    }
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    UMengUtils.onEventWithParams("studyMenu_show_click", map);
                }
                break;
            case R.id.iv_study_record:
                // The report opens only when none of the four sections has status 3, and it gets a
                // fresh bundle with just the lesson day and zip path.
                if (lookStatus != 3
                        && examStatus != 3
                        && playStatus != 3
                        && showStatus != 3) {
                    bundle = new Bundle();
                    bundle.putString("lesson_day", lessonDay);
                    bundle.putString("homework_resource_path", courseInfo.lessonZip);
                    ReportFragment reportFragment = (ReportFragment) newFragment(getContext(), ReportFragment.class);
                    reportFragment.setArguments(bundle);
                    reportFragment.setAnimationType(AnimType.ANIM_NONE);
                    showFragment(reportFragment);
                    UMengUtils.onEventWithParams("studyMenu_studyHistory_click", map);
                }
                break;
            case R.id.lottie_smart_audio:
                openSmartAudio();
                break;
        }
    }

    /**
     * Passes the smart-audio button's measured size and window position to the guide so it can
     * point at that spot; the button must already be laid out for these values to be non-zero.
     */
    private void showSmartAudioGuide() {
        Bundle bundle = new Bundle();
        bundle.putInt("target_width", smartAudioAnimView.getMeasuredWidth());
        bundle.putInt("target_height", smartAudioAnimView.getMeasuredHeight());
        int[] location = new int[2];
        smartAudioAnimView.getLocationInWindow(location);
        bundle.putInt("target_x", location[0]);
        bundle.putInt("target_y", location[1]);
        SmartAudioGuideFragment guideFragment = (SmartAudioGuideFragment) BaseUIFragment
                .newFragment(getContext(), SmartAudioGuideFragment.class);
        guideFragment.setArguments(bundle);
        guideFragment.setAnimationType(AnimType.ANIM_NONE);
        // The button was made invisible in onGet before this guide opened, and it reappears only
        // when the guide's panel closes.
        guideFragment.setPanelSlideListener(new HSlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelClosed(View panel) {
                super.onPanelClosed(panel);
                smartAudioAnimView.setVisibility(View.VISIBLE);
            }
        });
        showFragment(guideFragment);
    }

    /**
     * Collects one entry for each section whose cutVideo is not empty, mapping section id 2 to
     * type 0, 3 to type 1, and 4 to 2 or 3 by isReviewCourse; other ids are added without setting
     * videoType. For sections {1: video, 2: video, 4: empty} the list has two entries.
     */
    private ArrayList<OnlineCourseDirectoryInfo.VideoInfo> buildVideoList() {
        ArrayList<OnlineCourseDirectoryInfo.VideoInfo> videoInfoList = new ArrayList<OnlineCourseDirectoryInfo.VideoInfo>();
        // Requires courseInfo to be non-null; onClick only calls this after its null check.
        for (OnlineCourseDirectoryInfo.SectionInfo sectionInfo : courseInfo.sectionInfos) {
            if (!TextUtils.isEmpty(sectionInfo.cutVideo)) {
                OnlineCourseDirectoryInfo.VideoInfo video = new OnlineCourseDirectoryInfo.VideoInfo();
                video.videoPath = sectionInfo.cutVideo;
                if (sectionInfo.sectionId == 2) {
                    video.videoType = 0;
                } else if (sectionInfo.sectionId == 3) {
                    video.videoType = 1;
                } else if (sectionInfo.sectionId == 4) {
                    if (courseInfo.isReviewCourse == 0) {
                        video.videoType = 2;
                    } else {
                        video.videoType = 3;
                    }
                }
                videoInfoList.add(video);
            }
        }
        return videoInfoList;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        needRefresh = true;
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Reloads only when both a friend change was seen and the screen is now visible; reason 2
        // tells this reload apart from the first load with reason 1.
        if (needRefresh && visible) {
            needRefresh = false;
            loadDefaultData(2);
        }
    }

    @Override
    public BaseObject onProcess(int type, int reason, Object... objects) {
        LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("login_srv");
        String url = OnlineServices.getCourseSectionIndexUrl(lessonDay);
        // Returns the parsed directory for the current lesson day as an OnlineCourseDirectoryInfo
        // filled in by DataAcquirer.
        return new DataAcquirer<OnlineCourseDirectoryInfo>().get(url, new OnlineCourseDirectoryInfo());
    }

    @Override
    public void onGet(int type, int refrom, BaseObject result, Object... objects) {
        super.onGet(type, refrom, result, objects);
        // The cast expects onProcess's OnlineCourseDirectoryInfo; the title and star text below
        // read fields of it directly.
        courseInfo = (OnlineCourseDirectoryInfo) result;

        topicText.setText("Lesson" + courseInfo.lessonDay + ":" + courseInfo.lessonTopic);
        starView.setText(courseInfo.lessonStarCnt);

        if (courseInfo != null) {
            // Each section sets the status field for its id, so if an id appears twice the last
            // one wins; status values other than 1, 2 or 3 leave the icons as they were.
            for (int i = 0; i < courseInfo.sectionInfos.size(); i++) {
                int sectionType = courseInfo.sectionInfos.get(i).sectionId;
                if (1 == sectionType) {
                    lookStatus = courseInfo.sectionInfos.get(i).status;
                    if (1 == lookStatus) {
                        lookIcon.setImageResource(R.mipmap.picture_look_finish);
                        lookStatusIcon.setImageResource(R.color.transparent);
                    } else if (2 == lookStatus) {
                        lookIcon.setImageResource(R.mipmap.picture_look_finish);
                        lookStatusIcon.setImageResource(R.mipmap.icon_book_finish);
                    } else if (3 == lookStatus) {
                        lookIcon.setImageResource(R.mipmap.picture_look_unfinish);
                        lookStatusIcon.setImageResource(R.mipmap.icon_book_locked);
                    }
                } else if (2 == sectionType) {
                    examStatus = courseInfo.sectionInfos.get(i).status;
                    if (1 == examStatus) {
                        readIcon.setImageResource(R.mipmap.picture_read_finish);
                        readStatusIcon.setImageResource(R.color.transparent);
                    } else if (2 == examStatus) {
                        readIcon.setImageResource(R.mipmap.picture_read_finish);
                        readStatusIcon.setImageResource(R.mipmap.icon_book_finish);
                    } else if (3 == examStatus) {
                        readIcon.setImageResource(R.mipmap.picture_read_unfinish);
                        readStatusIcon.setImageResource(R.mipmap.icon_book_locked);
                    }
                } else if (3 == sectionType) {
                    playStatus = courseInfo.sectionInfos.get(i).status;
                    if (1 == playStatus) {
                        playIcon.setImageResource(R.mipmap.picture_play_finish);
                        playStatusIcon.setImageResource(R.color.transparent);
                    } else if (2 == playStatus) {
                        playIcon.setImageResource(R.mipmap.picture_play_finish);
                        playStatusIcon.setImageResource(R.mipmap.icon_book_finish);
                    } else if (3 == playStatus) {
                        playIcon.setImageResource(R.mipmap.picture_play_unfinish);
                        playStatusIcon.setImageResource(R.mipmap.icon_book_locked);
                    }
                } else {
                    showStatus = courseInfo.sectionInfos.get(i).status;
                    if (1 == showStatus) {
                        showIcon.setImageResource(R.mipmap.picture_show_finish);
                        showStatusIcon.setImageResource(R.color.transparent);
                    } else if (2 == showStatus) {
                        showIcon.setImageResource(R.mipmap.picture_show_finish);
                        showStatusIcon.setImageResource(R.mipmap.icon_book_finish);
                    } else if (3 == showStatus) {
                        showIcon.setImageResource(R.mipmap.picture_show_unfinish);
                        showStatusIcon.setImageResource(R.mipmap.icon_book_locked);
                    }
                }
            }
            // The study-record icon is only made visible once data has arrived.
            studyRecordIcon.setVisibility(View.VISIBLE);

            // For lesson types 5 and 7 the show section is not shown, so its status is ignored:
            // with look, read and play all at 2 and show at 0, a type 5 lesson still counts as
            // complete.
            if (lookStatus == 2
                    && examStatus == 2
                    && playStatus == 2
                    && (courseInfo.lessonType == 5 || courseInfo.lessonType == 7 || showStatus == 2)) {
                studyRecordIcon.setImageResource(R.mipmap.icon_study_record_finish);
                // The preference defaults to true and is set to false before the guide opens, so
                // the guide is shown at most once per install unless the preference is reset.
                boolean showGuide = AppPreferences.getBoolValue("guide_show_smart_audio", true);
                if (showGuide) {
                    AppPreferences.setBoolValue("guide_show_smart_audio", false);
                    smartAudioAnimView.setVisibility(View.INVISIBLE);
                    showSmartAudioGuide();
                } else {
                    smartAudioAnimView.setVisibility(View.VISIBLE);
                }
            } else {
                studyRecordIcon.setImageResource(R.mipmap.icon_study_record_unfinish);
                smartAudioAnimView.setVisibility(View.INVISIBLE);
            }
            // Runs after the icons are painted, so the menu shows behind the loading overlay while
            // the zip is checked or downloaded.
            checkResourceState();
            // Lesson types 5 and 7 hide the show layout and show the pencil, moving the play
            // layout 17dp right and 20dp up, centred vertically.
            if (!(courseInfo.lessonType == 5 || courseInfo.lessonType == 7)) {
                showLayout.setVisibility(View.VISIBLE);
                pencilIcon.setVisibility(View.GONE);
            } else {
                showLayout.setVisibility(View.GONE);
                // The cast needs the play layout's parent to be a FrameLayout; a different parent
                // would throw a ClassCastException here.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playLayout.getLayoutParams();
                layoutParams.setMargins(UIUtils.dip2px(17.0f), UIUtils.dip2px(-20.0f), 0 ,0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                pencilIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFail(int type, int from, BaseObject result, Object... objects) {
        // A login type of 0 with an empty token is treated as not logged in, and a raw result
        // equal to "20003" is handled the same way; both notify friend screens instead of using
        // the default failure handling.
        if (Utils.getLoginType() == 0 && TextUtils.isEmpty(Utils.getToken())) {
            notifyLoginRequired();
        } else if (TextUtils.equals(result.getRawResult(), "20003")) {
            notifyLoginRequired();
        } else {
            super.onFail(type, from, result, objects);
        }
    }

    /**
     * Smart audio is opened with source 1 and the lesson day; it does not need courseInfo beyond
     * the click guard in onClick.
     */
    private void openSmartAudio() {
        Bundle bundle = new Bundle();
        bundle.putInt("arg_smart_audio_from", 1);
        bundle.putString("lesson_day", lessonDay);
        SmartAudioFragment smartAudioFragment = (SmartAudioFragment) BaseUIFragment
                .newFragment(getContext(), SmartAudioFragment.class);
        smartAudioFragment.setArguments(bundle);
        smartAudioFragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(smartAudioFragment);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The running download is cancelled so it does not continue after the view is gone, and
        // the listener is detached from the shared manager.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        downloadManager.removeTaskListener(downloadListener);
    }

    private void checkNeedLogin() {
        // Callers request the prompt by passing needLogin = 1; any other value, or none, skips it.
        if (getArguments().getInt("needLogin", 0) == 1) {
            showLoginDialog();
        }
    }

    /**
     * 展示登录弹窗
     */
    private void showLoginDialog() {
        DialogUtils.showCommonDialog(getContext(), "快去登录吧", "登录后会解锁更精彩的内容哦", "登录", "",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int index) {
                        // Button index 0 opens phone login marked as coming from tour mode; every
                        // button closes the dialog.
                        if (index == 0) {
                            Bundle args = new Bundle();
                            args.putBoolean("is_from_tour", true);
                            LoginCheckPhoneFragment loginCheckPhoneFragment = (LoginCheckPhoneFragment)
                                    BaseUIFragment.newFragment(getContext(), LoginCheckPhoneFragment.class);
                            loginCheckPhoneFragment.setArguments(args);
                            showFragment(loginCheckPhoneFragment);
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    /**
     * Broadcasts the token-invalid action to the classes returned by getFriendsTags.
     */
    private void notifyLoginRequired() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.tokenInvalid);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MainHomeworkFragment.class};
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        // The download view's drawable must be an AnimationDrawable; the same cast is used when
        // the animation starts.
        AnimationDrawable downloadAnim = (AnimationDrawable) downloadView.getDrawable();
        downloadAnim.stop();
    }

    private void checkResourceState() {
        if (courseInfo == null) {
            return;
        }
        // Three cases: a zip URL whose unzip folder is missing starts a download behind the
        // overlay, an empty URL shows a toast and closes the screen, and a URL already unzipped
        // hides the overlay.
        if (!TextUtils.isEmpty(courseInfo.lessonZip) && !new File(FileUtils.getUnzipDirPath(courseInfo.lessonZip)).exists()) {
            loadingLayout.setVisibility(View.VISIBLE);
            AnimationDrawable downloadAnim = (AnimationDrawable) downloadView.getDrawable();
            downloadAnim.start();
            startDownload();
        } else if (TextUtils.isEmpty(courseInfo.lessonZip)) {
            ToastUtil.showShortToast(getActivity(), "地址无效");
            finish();
        } else {
            hideLoading();
        }
    }

    private void startDownload() {
        try {
            // If the unzip folder is already there, the cached zip file is deleted before the task
            // is set up.
            if (new File(FileUtils.getUnzipDirPath(courseInfo.lessonZip)).exists()) {
                FileUtils.deleteFile(FileUtils.getCachePath(courseInfo.lessonZip));
            }
            // An existing task for the same URL is reused; a new task is added only when
            // isDownloadFinished returns false.
            downloadTaskKey = downloadManager.getTaskId(courseInfo.lessonZip);
            downloadTask = downloadManager.getTask(downloadTaskKey);
            if (!isDownloadFinished()) {
                downloadLayout.setVisibility(View.VISIBLE);
                String localPath = FileUtils.getCachePath(courseInfo.lessonZip);
                // The zip is saved to the cache path derived from its URL, the same path that
                // showDownloadFailDialog deletes on failure.
                downloadTask = downloadManager.addTask(downloadTaskKey, "question_download_task", courseInfo.lessonZip, localPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast(getActivity(), "资源下载失败");
            finish();
        }
    }

    /**
     * Returns false when there is no task and true for statuses 1, 2 and 4, which keeps
     * startDownload from adding a second task for the same key.
     */
    private boolean isDownloadFinished() {
        if (downloadTask == null) {
            return false;
        }
        int status = downloadTask.getStatus();
        if (status == 4
                || status == 1
                || status == 2) {
            return true;
        }
        return false;
    }

    /**
     * Offers retry or return, then clears the failed task's progress and sizes and deletes the
     * partial zip right away, without waiting for a button press.
     */
    private void showDownloadFailDialog(final Task task) {
        DialogUtils.showCommonDialog(getContext(), "资源下载失败", "", "重试", "返回",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int index) {
                        if (index == 0) {
                            try {
                                // Retry checks the URL and unzip folder again: an empty URL closes
                                // the screen, an existing folder just hides the overlay, and
                                // otherwise the overlay and bar are shown again before a new
                                // download starts.
                                if (TextUtils.isEmpty(courseInfo.lessonZip)) {
                                    ToastUtil.showShortToast(getActivity(), "地址无效");
                                    finish();
                                    dialog.dismiss();
                                    return;
                                }
                                if (new File(FileUtils.getUnzipDirPath(courseInfo.lessonZip)).exists()) {
                                    hideLoading();
                                    dialog.dismiss();
                                    return;
                                }
                                loadingLayout.setVisibility(View.VISIBLE);
                                downloadLayout.setVisibility(View.VISIBLE);
                                startDownload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            finish();
                        }
                        dialog.dismiss();
                    }
                }).show(this);
        // Runs as soon as the dialog is shown, so the progress bar is hidden and the cached file
        // removed before the user chooses retry or return.
        downloadLayout.setVisibility(View.GONE);
        task.setProgress(0);
        task.setDownloadedSize(0);
        task.setTotalSize(0);
        FileUtils.deleteFile(FileUtils.getCachePath(courseInfo.lessonZip));
    }
}
