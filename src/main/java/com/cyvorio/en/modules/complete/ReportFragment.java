/*
 * Shows a learner's report for one lesson day, lets them replay their picture or video work, and
 * shares the report to WeChat chat or Moments. The "lesson_day" argument is read in onCreateImpl,
 * and onViewCreatedImpl then starts load type 1, which fetches the report in onProcess; onGet
 * fills the views from the result. A share the service reports as complete can open the sign-in
 * dialog or the share-award dialog, and confirming the award runs load type 2, which posts the
 * award claim. The sign-in dialog, the share listener and the play-status listener coordinate
 * through the flags awaitingSignShare and shareCompleted and the shared studyReportInfo.
 */
package com.cyvorio.en.modules.complete;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.en.PicWorkInfo;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.MyScrollView;
import com.cyvorio.en.beans.OnlineCourseStudyReportInfo;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.beans.ShareInfo;
import com.cyvorio.en.beans.SignChallengeBoardInfo;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.complete.adapter.ReportWordCardAdapter;
import com.cyvorio.en.modules.dubbing.view.EnDubbingVideoView;
import com.cyvorio.en.modules.main.dialog.SignDialog;
import com.cyvorio.en.question.CacheManager;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 报告界面
 */
public class ReportFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    @AttachViewId(R.id.layout_root)
    private MyScrollView rootScrollView;
    @AttachViewId(R.id.iv_back)
    private View backButton;
    @AttachViewId(R.id.gv_word_card)
    private GridView wordCardGrid;
    private EnDubbingVideoView videoView;
    @AttachViewId(R.id.fr_picture)
    private FrameLayout picFrame;
    @AttachViewId(R.id.iv_picture)
    private ImageView picImage;
    @AttachViewId(R.id.iv_picture_mask)
    private View picMask;
    @AttachViewId(R.id.iv_play_voice)
    private View playVoiceButton;
    @AttachViewId(R.id.tv_teacher_comment)
    private TextView teacherCommentText;
    @AttachViewId(R.id.tv_topic)
    private TextView topicText;
    @AttachViewId(R.id.tv_next)
    private View nextButton;
    @AttachViewId(R.id.layout_drop_down_tips)
    private LinearLayout dropDownTips;
    // 作品区域
    @AttachViewId(R.id.fr_works_info)
    private FrameLayout worksInfoFrame;
    @AttachViewId(R.id.tv_course_progress)
    private TextView courseProgressText;
    @AttachViewId(R.id.tv_course_progress_tip)
    private View courseProgressTip;

    @AttachViewId(R.id.iv_arrow)
    private ImageView arrowImage;
    // 分享按钮区域
    @AttachViewId(R.id.layout_share)
    private View shareLayout;
    @AttachViewId(R.id.tv_share_first_tip)
    private View shareFirstTip;
    @AttachViewId(R.id.tv_share_tip)
    private View shareTip;
    @AttachViewId(R.id.tv_share_weixin)
    private View shareWeixinButton;
    @AttachViewId(R.id.tv_share_weixin_circle)
    private View shareWeixinCircleButton;
    /**
     * Used as the scroll distance at which the drop-down tips fade out completely, and as the
     * offset that keeps the share bar hidden during the first half screen of scrolling.
     */
    private float halfScreenHeight = ViewUtil.getScreenHeight() / 2;//屏幕高度的一半
    /**
     * Negative pixel margin used as the lower clamp for the share bar. With a density of 3 it is
     * -288.
     */
    private int scrollThreshold = UIUtils.dip2px(-96);
    /**
     * Index into picWorkList of the picture whose voice is playing or plays next. It goes back to
     * 0 after the last picture finishes.
     */
    private int currentPicIndex; // 当前图片的播放进度

    private OnlineCourseStudyReportInfo studyReportInfo;
    /**
     * Set when the share starts from the sign-in dialog, so that the completed share reloads the
     * sign day instead of offering the award.
     */
    private boolean awaitingSignShare;  // 是否等待签到分享返回
    /**
     * Set by any completed share. The sign dialog's dismiss handler uses it to decide whether to
     * offer the share award.
     */
    private boolean shareCompleted; // 是否已分享
    private PlayerBusService playerBus;
    private List<PicWorkInfo> picWorkList;
    private SignDialog signDialog;//签到弹窗
    private String lessonDay;
    private ShareService shareService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            // Stays null when the fragment has no arguments. It is used in the report URL and as
            // the "section" value of analytics events.
            lessonDay = getArguments().getString("lesson_day");
        }
        playerBus = (PlayerBusService) BaseApp.getAppContext().
                getSystemService("player_bus");
        // Registered here and removed in releasePlayer. setVisibleToUser registers it again when
        // the fragment becomes visible once more.
        playerBus.getPlayerBusServiceObserver().addPlayStatusChangeListener(playStatusListener);

        shareService = (ShareService) getSystemService("service_share");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_learn_report, null);
        videoView = (EnDubbingVideoView) view.findViewById(R.id.videoView);
        videoView.setRender2Mode(true);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        callSceneResult(true, null);

        HashMap<String, String> event = new HashMap<>();
        event.put("section", lessonDay);
        UMengUtils.onEventWithParams("studyHistory_show", event);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playVoiceButton.setOnClickListener(this);
        shareWeixinButton.setOnClickListener(this);
        shareWeixinCircleButton.setOnClickListener(this);

        ((AnimationDrawable) arrowImage.getDrawable()).start();
        // Worked example with screen height 1920 and density 3 (half = 960, 96dp = 288, threshold
        // = -288): at y = 0 the margin -1248 is clamped to -290, so the share bar stays pushed
        // down; at y = 1100 the margin is -148; from y = 1248 on it is 0, the bar is fully shown
        // and the show event is logged.
        rootScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int currentY) {
                if (currentY > 20) {
                    topicText.setVisibility(View.GONE);
                } else {
                    topicText.setVisibility(View.VISIBLE);
                }
                // Tips are opaque at the top and reach alpha 0 after half a screen of scrolling,
                // for example 0.5 at y = 480 on a 960-pixel half screen.
                float alpha = (1 - currentY / halfScreenHeight);
                dropDownTips.setAlpha(alpha);

                int marginBottom = (int) (currentY - halfScreenHeight - UIUtils.dip2px(96));
                if (marginBottom >= 0) {
                    marginBottom = 0;
                } else if (marginBottom < scrollThreshold) {
                    marginBottom = scrollThreshold - 2;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
                // Comparing with the current margin avoids a layout pass and a repeated show event
                // on every scroll tick while the bar stays at the same margin.
                if (layoutParams.bottomMargin != marginBottom) {
                    LogUtil.debug("onScroll", ",marginBottom:" + marginBottom);
                    layoutParams.setMargins(0, 0, 0, marginBottom);
                    shareLayout.setLayoutParams(layoutParams);
                    if (marginBottom == 0) {
                        UMengUtils.onEvent("studyHistory_shareTable_show");
                    }
                }
            }
        });
        // Load type 1 takes the report branch in onProcess, because only type 2 is treated as the
        // award claim.
        loadDefaultData(1);
    }

    /**
     * Returns the common request parameters as a JSON string, or an empty string if building them
     * throws.
     */
    protected String getSubmitParams() {
        String jsonObject = "";
        try {
            jsonObject = OnlineServices.getCommonParams().toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public BaseObject onProcess(int loadType, int taskType, Object... objects) {
        // Type 2 matches the loadData(2, 2) call made from the award dialog and posts the
        // share-award claim. Every other type GETs the report for lessonDay.
        if (loadType == 2) {
            String params = getSubmitParams();
            String url = OnlineServices.getShareAwardUrl();
            return new DataAcquirer<OnlineSubmitResultInfo>().post(url, params, new OnlineSubmitResultInfo());
        } else {
            String url = OnlineServices.getCourseStudyReportUrl(lessonDay);
            return new DataAcquirer<OnlineCourseStudyReportInfo>().get(url, new OnlineCourseStudyReportInfo());
        }
    }

    @Override
    public void onGet(int loadType, int taskType, BaseObject result, Object... objects) {
        super.onGet(loadType, taskType, result, objects);
        // After the award claim succeeds, the report is marked as shared so later shares don't
        // offer the award again. The tip switches to the already-shared text, and the friend
        // fragments receive userInfoChange.
        if (loadType == 2) {
            studyReportInfo.isShare = true;
            shareTip.setVisibility(View.VISIBLE);
            shareFirstTip.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
            notifyFriendsDataChange(bundle);
        } else {
            studyReportInfo = (OnlineCourseStudyReportInfo) result;
            if (studyReportInfo != null) {
                //老师评价
                teacherCommentText.setText(studyReportInfo.remark);
                // 单词情况
                ReportWordCardAdapter wordCardAdapter = new ReportWordCardAdapter(getContext());
                wordCardAdapter.setItems(studyReportInfo.wordData);
                wordCardGrid.setAdapter(wordCardAdapter);
                // 课次
                topicText.setText("DAY" + studyReportInfo.lessonDay + " " + studyReportInfo.lessonTopic);
                // 作品
                picWorkList = studyReportInfo.drawLessonWorks;
                // A showLessonWork of 0 hides the whole works area and pushes the progress tip
                // 100dp down in its place.
                if (studyReportInfo.showLessonWork == 0) {
                    worksInfoFrame.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams) courseProgressTip.getLayoutParams()).topMargin = UIUtils.dip2px(100);
                } else {
                    // With no picture works, the video view shows the preview frame and the review
                    // video. Otherwise, the first picture (currentPicIndex starts at 0) loads at
                    // full screen height, and its voice waits for the play button.
                    if (picWorkList == null || picWorkList.isEmpty()) {
                        worksInfoFrame.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoSize(ViewUtil.getScreenWidth(), ViewUtil.getScreenHeight());
                        picFrame.setVisibility(View.GONE);
                        videoView.showPreview(studyReportInfo.videoFramePic, "");
                        videoView.setVideoData(studyReportInfo.reviewLessonWork);
                    } else {
                        worksInfoFrame.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        picFrame.setVisibility(View.VISIBLE);
                        picImage.getLayoutParams().height = ViewUtil.getScreenHeight();
                        picMask.getLayoutParams().height = ViewUtil.getScreenHeight();
                        PicWorkInfo picWorkInfo = picWorkList.get(currentPicIndex);
                        // The image location is resolved against the "homework_resource_path"
                        // argument.
                        String path = CacheManager.getInstance().resolvePngUri(picWorkInfo.imageUrl, getArguments().getString("homework_resource_path"));
                        ImageFetcher.getFetcher().loadImage(path, picImage, R.mipmap.bg_dubbing_pic_default);
                    }
                }
                // 进度
                courseProgressText.setText(studyReportInfo.lessonAbility + "/100");
                if (studyReportInfo.isShare) {
                    shareTip.setVisibility(View.VISIBLE);
                    shareFirstTip.setVisibility(View.GONE);
                } else {
                    shareTip.setVisibility(View.GONE);
                    shareFirstTip.setVisibility(View.VISIBLE);
                }
                // Runs after every successful report load, so the sign-in popup can appear as soon
                // as the report is shown.
                showSignDialog();
            }
        }
    }


    /**
     * 弹窗
     */
    private void showSignDialog() {
        // The dialog opens only when the report asks for a popup, and then either when the sign
        // status is not 1 or the first time ever. The preference is cleared on that first showing,
        // so after that a status of 1 suppresses it.
        if (studyReportInfo.isPopWindow) {
            int resultCode;
            SignChallengeBoardInfo signInfo = studyReportInfo.signChallengeBoard;
            boolean isFirst = AppPreferences.getBoolean("signFirstPopWindow", true);
            resultCode = signInfo.status;
            if (resultCode != 1 || isFirst) {
                AppPreferences.setBoolean("signFirstPopWindow", false);
                Bundle bundle = new Bundle();
                bundle.putSerializable("signInfo", signInfo);
                bundle.putBoolean("isFromReport", true);
                bundle.putString("lesson_day", lessonDay);
                signDialog = (SignDialog) FrameDialog.createDialog(getActivity(), SignDialog.class, 0, bundle);
                signDialog.setShareListener(new SignDialog.OnShareListener() {
                    @Override
                    public void onShare() {
                        // Marks the share as coming from the sign dialog. Sign-dialog shares
                        // always go to Moments (platform 2).
                        awaitingSignShare = true;
                        share(2);
                    }
                });
                signDialog.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        // If a share finished while the dialog was open and the report isn't yet
                        // marked shared, the award is offered once the dialog closes.
                        if (shareCompleted && !studyReportInfo.isShare) {
                            showShareAwardDialog();
                        }
                    }
                });
                signDialog.show(this);
            }
        }

    }

    // 播放下一首图片声音
    private void playPicVoice() {
        // Does nothing when there is no picture list or the index is past the end. Otherwise it
        // loads the picture at currentPicIndex and plays its recorded voice.
        if (picWorkList != null && currentPicIndex <= picWorkList.size() - 1) {
            LogUtil.debug("playPicVoice", "currentPicIndex:" + currentPicIndex);
            PicWorkInfo picWorkInfo = picWorkList.get(currentPicIndex);
            String picWorkPath = CacheManager.getInstance().resolvePngUri(picWorkInfo.imageUrl, getArguments().getString("homework_resource_path"));
            ImageFetcher.getFetcher().loadImage(picWorkPath, picImage, R.mipmap.bg_dubbing_pic_default);
            playVoice(picWorkInfo.userVoiceUrl);
        }
    }

    /**
     * 播放声音
     */
    public void playVoice(String url) {
        // Empty or null URLs are skipped. Playback exceptions are only printed, so a failed play
        // leaves the sequence waiting on the player's status callbacks.
        if (!TextUtils.isEmpty(url)) {
            Song song = new Song(true, url, "");
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // The player bus is shared, so songs that are not one of this report's picture voices
            // are ignored.
            if (isPicWorkVoice(song.getUrl())) {
                switch (status) {
                    case -1:
                    // Status -1 or 7 moves to the next picture. With 3 pictures the index goes 0,
                    // 1, 2, and then 3 exceeds 2, so the play button and mask come back and the
                    // index resets to 0.
                    case 7:
                        currentPicIndex++;
                        if (picWorkList == null || currentPicIndex > picWorkList.size() - 1) {
                            playVoiceButton.setVisibility(View.VISIBLE);
                            picMask.setVisibility(View.VISIBLE);
                            currentPicIndex = 0;
                        } else {
                            playPicVoice();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // 判断是否是图片作品的声音
    private boolean isPicWorkVoice(String url) {
        // Scans the whole list and returns true if any picture's voice URL equals the given URL. A
        // null list gives false.
        if (picWorkList != null) {
            boolean contain = false;
            for (PicWorkInfo picWorkInfo : picWorkList) {
                contain = TextUtils.equals(picWorkInfo.userVoiceUrl, url) ? true : contain;
            }
            return contain;
        } else {
            return false;
        }
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Class names of the fragments linked to this one. Both notifyFriendsDataChange calls in
        // this class send userInfoChange.
        return new String[]{"com.cyvorio.en.modules.main.CourseDirectoryFragment",
                "com.cyvorio.en.modules.main.MainHomeworkFragment", };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            // Back and Next differ only in the analytics event. Both close the report and tell the
            // friend fragments that user info changed.
            case R.id.tv_next:
                HashMap<String, String> map = new HashMap<>();
                map.put("section", lessonDay);
                if (view.getId() == R.id.iv_back) {
                    UMengUtils.onEventWithParams("studyHistory_quit", map);
                } else {
                    UMengUtils.onEventWithParams("studyHistory_done_click", map);
                }
                finish();
                Bundle bundle = new Bundle();
                bundle.putString(EnActionUtils.friendAction,
                        EnActionUtils.userInfoChange);
                notifyFriendsDataChange(bundle);

                break;
            case R.id.iv_play_voice:
                // Hides the button and mask while the pictures play in sequence. The status
                // listener shows them again after the last voice.
                playVoiceButton.setVisibility(View.GONE);
                picMask.setVisibility(View.GONE);
                playPicVoice();
                break;
            case R.id.tv_share_weixin:
                share(1);
                UMengUtils.onEvent("studyHistory_shareTable_wx_click");
                break;
            case R.id.tv_share_weixin_circle:
                share(2);
                UMengUtils.onEvent("studyHistory_shareTable_pyq_click");
                break;
        }
    }

    /**
     * 分享
     */
    private void share(int platform) {
        // Does nothing until the report and its share info have loaded. Because of this, the share
        // callbacks can use studyReportInfo without a null check.
        if (studyReportInfo != null && studyReportInfo.shareInfo != null) {
            ShareInfo shareInfo = studyReportInfo.shareInfo;
            ShareContent content = new ShareContent();
            content.title = shareInfo.shareTitle;
            content.text = shareInfo.shareContent;
            content.description = shareInfo.shareContent;
            content.imageUrl = shareInfo.shareImageUrl;
            content.url = shareInfo.shareUrl;
            // Platform 1 shares to WeChat chat with shareChannel=0 and platform 2 to Moments with
            // shareChannel=1. Any other value shares nothing.
            if (platform == 1) {
                content.url = content.url + "&shareChannel=0";
                shareService.shareToWechat(getActivity(), content, shareListener);
            } else if (platform == 2) {
                content.url = content.url + "&shareChannel=1";
                shareService.shareToWechatMoments(getActivity(), content, shareListener);
            }
        }
    }

    ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            super.onComplete(platform, i, hashMap);
            // The work is posted to the UI thread because it touches dialogs and views.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    shareCompleted = true;
                    // A share started from the sign dialog while signing in is pending clears both
                    // flags and reloads the sign day. No award is offered on that path.
                    if (awaitingSignShare && signDialog != null && studyReportInfo.isSignIn) {
                        awaitingSignShare = false;
                        studyReportInfo.isSignIn = false;
                        signDialog.reloadSignDay();
                    } else {
                        if (!studyReportInfo.isShare) {
                            // For a report not yet shared, a Moments share with a popup pending
                            // reopens the sign dialog, whose dismiss handler then offers the
                            // award. Any other share offers the award directly.
                            if (studyReportInfo.isPopWindow && WechatMoments.NAME.equals(platform.getName())) {
                                showSignDialog();
                            } else {
                                showShareAwardDialog();
                            }
                            UMengUtils.onEvent("studyHistory_shareTable_award_show");
                        }
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {
            super.onCancel(platform, i);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            super.onError(platform, i, throwable);
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(getContext(), "分享失败" + platform.getName());
                }
            });
        }
    };

    // 弹出分享奖励弹框
    private void showShareAwardDialog() {
        // Confirming claims the award with load type 2. onGet then marks the report as shared.
        ShareAwardDialog dialog = (ShareAwardDialog) FrameDialog.createDialog(getActivity(), ShareAwardDialog.class, 0, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmClick(new AwardDialog.SetConfirmClick() {
            @Override
            public void onConfirm() {
                UMengUtils.onEvent("studyHistory_shareTable_award_click");
                loadData(2, 2);
            }
        });
        dialog.show(this);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Hiding the fragment stops and drops the player. Becoming visible again with a view
        // re-acquires it and re-registers the listener, because releasePlayer nulls playerBus.
        if (!isVisibleToUser) {
            releasePlayer();
        } else if (playerBus == null && getView() != null) {
            playerBus = (PlayerBusService) BaseApp.getAppContext().
                    getSystemService("player_bus");
            playerBus.getPlayerBusServiceObserver().addPlayStatusChangeListener(playStatusListener);
        }
    }

    /**
     * Stops playback, unregisters the status listener and clears the reference. Repeat calls do
     * nothing.
     */
    private void releasePlayer() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBus.getPlayerBusServiceObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus = null;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The video is released before the audio player when the view is destroyed.
        if (videoView != null) {
            videoView.release();
        }
        releasePlayer();
    }
}
