/*
 * Previews a finished dubbing before the lesson moves on. In video mode it shows the muxed output
 * file in a 16:9 container. In picture mode (showType 1) it shows each picture work in turn and
 * plays its recorded voice through the player bus, moving to the next picture on play status 7 or
 * -1. The next button either posts a publish request (actionType 0) or calls goNextStep directly.
 * goNextStep notifies the friend fragments, then loads coin settlement (actionType 1000) for
 * lesson types 6 and 8, or opens CompleteFragment for other types; the settlement result picks the
 * award dialog or ReportFragment. Playback, visibility changes and teardown all use the playerBus
 * field, and releasePlayer sets it to null, so picture playback needs it acquired again.
 */
package com.cyvorio.en.modules.dubbing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.SceneResultListener;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.en.PicWorkInfo;
import com.cyvorio.en.PicWorkPreviewInfo;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineCourseStudySettlementInfo;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.complete.AwardDialog;
import com.cyvorio.en.modules.complete.CompleteFragment;
import com.cyvorio.en.modules.complete.ReportFragment;
import com.cyvorio.en.modules.dubbing.view.EnDubbingVideoView;
import com.cyvorio.en.question.CacheManager;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.widgets.EnStarView;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 配音预览
 */
public class DubbingPreviewFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.tv_restart)
    private View restartView;
    @AttachViewId(R.id.tv_next)
    private TextView nextView;

    @AttachViewId(R.id.rl_video_container)
    private View videoContainer;
    private EnDubbingVideoView videoView;

    @AttachViewId(R.id.iv_publish_tip)
    private ImageView publishTipView;
    @AttachViewId(R.id.ll_publish_tip_layout)
    private LinearLayout publishTipLayout;

    @AttachViewId(R.id.fr_picture)
    private RelativeLayout pictureLayout;
    @AttachViewId(R.id.iv_picture)
    private ImageView pictureView;
    @AttachViewId(R.id.iv_picture_mask)
    private View pictureMaskView;
    @AttachViewId(R.id.iv_play_voice)
    private View playVoiceView;

    @AttachViewId(R.id.iv_score)
    private ImageView scoreView;
    @AttachViewId(R.id.tv_star)
    private EnStarView starView;

    private String muxOutFilePath;
    private String lessonDay;
    private String homeworkVideoCover;
    private int showType; // 0:视频 1:图片
    private PicWorkPreviewInfo previewInfo;
    /**
     * Index into picWorkInfos of the picture on screen; the status listener advances it, and it is
     * reset to 0 after the last picture.
     */
    private int currentPicIndex;
    private List<PicWorkInfo> picWorkInfos;
    /**
     * Acquired only in picture mode; it is null in video mode and after releasePlayer.
     */
    private PlayerBusService playerBus;
    private int dubbingLevel;
    private String lessonStar;// 课程或教材的完成星级

    private boolean publishChecked = true; // 是否选中发布并分享
    private int homeworkLessonType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            showType = getArguments().getInt("dubbing_show_type");
            lessonDay = getArguments().getString("lesson_day");
            previewInfo = (PicWorkPreviewInfo) getArguments().getSerializable("dubbing_pic_preview_info");
            muxOutFilePath = getArguments().getString("mux_out_file_path");
            homeworkVideoCover = getArguments().getString("homework_video_cover");
            dubbingLevel = getArguments().getInt("dubbing_level");
            lessonStar = getArguments().getString("lesson_star");
            homeworkLessonType = getArguments().getInt("homework_lesson_type");
        }
        // Only picture mode registers the status listener, so releasePlayer does nothing in video
        // mode.
        if (showType == 1) {
            playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
            playerBus.getPlayerBusListener().addPlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.fragment_dubbing_preview, null);
        // videoView has no @AttachViewId, so it is looked up here from the inflated layout; render
        // mode is set before onViewCreatedImpl gives it any data.
        videoView = contentView.findViewById(R.id.videoView);
        videoView.setRender2Mode(true);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("section", lessonDay);// 课时编号
        UMengUtils.onEventWithParams("show_createPage_show", eventParams);

        backView.setOnClickListener(this);
        restartView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        publishTipView.setOnClickListener(this);
        playVoiceView.setOnClickListener(this);

        // Height is the screen height minus 142dp, and width follows at 16:9. For example, a
        // 1080px screen at density 2 gives 1080-284=796 high and (int)(796*16/9)=1415 wide; the
        // outer params add 20dp and 27dp to these.
        int videoContainerHeight = UIUtils.getScreenHeight(getActivity()) - UIUtils.dip2px(142);
        int videoContainerWidth = (int) (videoContainerHeight * 16.0 / 9);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoContainerWidth + UIUtils.dip2px(20), videoContainerHeight + UIUtils.dip2px(27));
        // Picture mode needs previewInfo with a non-empty picWorks list, because the first entry
        // is read at once. Only its image loads here; voice playback waits for the play button.
        if (showType == 1) {
            picWorkInfos = previewInfo.picWorks;
            videoContainer.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.VISIBLE);
            pictureLayout.setLayoutParams(layoutParams);
            PicWorkInfo workInfo = picWorkInfos.get(currentPicIndex);
            // The image path is resolved through CacheManager against the homework_resource_path
            // argument, in the same way showCurrentPic does it.
            String loadPath = CacheManager.getInstance().resolvePngUri(workInfo.imageUrl, getArguments().getString("homework_resource_path"));
            ImageFetcher.getImageFetcher().loadImage(loadPath, pictureView, R.mipmap.icon_default_img);

            // Publishing is switched off and its checkbox hidden, so in picture mode next always
            // goes straight to goNextStep without a publish request.
            publishChecked = false;
            publishTipLayout.setVisibility(View.INVISIBLE);
            nextView.setText("下一步");

        } else {
            pictureLayout.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.setLayoutParams(layoutParams);
            videoView.setVideoSize(videoContainerWidth, videoContainerHeight);
            videoView.setVideoData(muxOutFilePath);
            videoView.hideZoomButton();
            videoView.showPreview(homeworkVideoCover, "");
            publishTipLayout.setVisibility(View.VISIBLE);
        }
        starView.setText(lessonStar);

        // Only levels 3, 6 and 9 set a score image; any other value leaves scoreView as the layout
        // defines it.
        if (dubbingLevel == 3) {
            scoreView.setImageResource(R.mipmap.icon_dubbing_preview_good);
        } else if (dubbingLevel == 6) {
            scoreView.setImageResource(R.mipmap.icon_dubbing_preview_great);
        } else if (dubbingLevel == 9) {
            scoreView.setImageResource(R.mipmap.icon_dubbing_preview_awesome);
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int requestMode, Object... objects) {
        DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
        BaseObject baseObject;
        if (actionType == 1000) {
            String url = OnlineServices.getCourseStudyClearUrl(lessonDay);
            baseObject = dataAcquirer.get(url, new OnlineCourseStudySettlementInfo());
        } else {
            String params = buildRequestParams();
            String url = OnlineServices.getPublishWorksUrl();
            baseObject = dataAcquirer.post(url, params, new OnlineSubmitResultInfo());
        }
        return baseObject;
    }

    @Override
    public void onGet(int actionType, int requestMode, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, requestMode, baseObject, objects);
        if (actionType == 1000) {
            OnlineCourseStudySettlementInfo settlementInfo = (OnlineCourseStudySettlementInfo) baseObject;
            showSettlementDialog(settlementInfo);
        } else {
            goNextStep();
        }
    }

    @Override
    public void onFail(int actionType, int requestMode, BaseObject baseObject, Object... objects) {
        if (actionType == 1000) {
            showReportFragment();
        } else {
            super.onFail(actionType, requestMode, baseObject, objects);
        }
    }

    /**
     * 显示金币结算
     */
    private void showSettlementDialog(OnlineCourseStudySettlementInfo courseStudy) {
        // The award dialog is skipped, and ReportFragment shown, when settlement is null,
        // totalCoinCnt is 0, or lastCoinCnt is already 200 or more.
        if (courseStudy == null || courseStudy.totalCoinCnt == 0) {
            // 全部是0币的
            showReportFragment();
        } else if (courseStudy.lastCoinCnt >= 200) {
            // 全部是超出最大选币数
            showReportFragment();
        } else {
            // Rows are the joinRightInfo entries first (it must be non-null), then a word-card row
            // and an ability row with an empty name. Each row is a map of name, count with an "x"
            // prefix, and value.
            List<Map<String, String>> awardItems = new ArrayList<>();
            awardItems.addAll(courseStudy.joinRightInfo);
            Map<String, String> map3 = new HashMap<>();
            map3.put("name", "单词卡片");
            map3.put("count", "x" + courseStudy.wordCardCnt);
            map3.put("value", courseStudy.wordCardCoin);
            awardItems.add(map3);
            Map<String, String> map4 = new HashMap<>();
            map4.put("name", "");
            map4.put("count", "x" + courseStudy.abilityCnt);
            map4.put("value", courseStudy.abilityCoin);
            awardItems.add(map4);
            // The dialog gets this fragment's own arguments bundle, so totalCoin and maxAddCoin
            // are added to it.
            Bundle bundle = getArguments();
            bundle.putInt("totalCoin", courseStudy.userCoinCnt);
            // For example, lastCoinCnt 150 gives 200-150=50. This branch needs lastCoinCnt below
            // 200, so the value is at least 1.
            bundle.putInt("maxAddCoin", 200 - courseStudy.lastCoinCnt);// 选币部分可以选几个
            AwardDialog awardDialog = (AwardDialog) FrameDialog.createDialog(getActivity(), AwardDialog.class, 0, bundle);
            awardDialog.setAwardItems(awardItems);
            awardDialog.setCanceledOnTouchOutside(false);
            // Confirming the award closes this preview page.
            awardDialog.setConfirmClick(new AwardDialog.SetConfirmClick() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
            awardDialog.show(DubbingPreviewFragment.this);
            // 释放播放资源
            releasePlayer();
        }
    }

    /**
     * Sends the common online params plus isVisitor and lessonDay as a JSON string. On any error
     * it returns "", and onProcess still posts that.
     */
    protected String buildRequestParams() {
        String result = "";
        try {
            JSONObject params = OnlineServices.getCommonParams();
            params.put("isVisitor", Utils.isVisitor());
            params.put("lessonDay", lessonDay);
            result = params.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does nothing past the last picture. A picture with no recorded voice feeds status 7 to the
     * listener itself, so the sequence moves on as if playback had ended; otherwise its voice
     * plays and the real status change moves it on.
     */
    private void showCurrentPic() {
        if (picWorkInfos == null || currentPicIndex > picWorkInfos.size() - 1) {
            return;
        }
        LogUtil.log("playPicVoice", "currentPicIndex:" + currentPicIndex);
        PicWorkInfo workInfo = picWorkInfos.get(currentPicIndex);
        String loadPath = CacheManager.getInstance().resolvePngUri(workInfo.imageUrl, getArguments().getString("homework_resource_path"));
        ImageFetcher.getImageFetcher().loadImage(loadPath, pictureView, R.mipmap.icon_default_img);
        if (TextUtils.isEmpty(workInfo.userVoiceUrl)) {
            playStatusListener.onStatusChange(null, 7);
            return;
        }
        playVoice(workInfo.userVoiceUrl);
    }

    /**
     * An empty path is ignored. Exceptions from play, including one from a playerBus already
     * released to null, are caught and printed, and then no status change comes to move the
     * pictures on.
     */
    public void playVoice(String voicePath) {
        if (!TextUtils.isEmpty(voicePath)) {
            Song song = new Song(true, voicePath, "");
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The friend notification is sent first. Then lesson types 6 and 8 load the coin settlement
     * (actionType 1000, requestMode 2), and all other types open CompleteFragment.
     */
    private void goNextStep() {
        notifyFriendsFinish();
        if (6 == homeworkLessonType || 8 == homeworkLessonType) {
            loadData(1000, 2);
        } else {
            showCompleteFragment();
        }
    }

    private void showCompleteFragment() {
        // Gets a new bundle with lesson day, show type, resource path and the courseFinish action.
        // Any scene result from CompleteFragment closes this page.
        CompleteFragment completeFragment = (CompleteFragment) CompleteFragment.newFragment(getContext(), CompleteFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("lesson_day", lessonDay);
        bundle.putInt("dubbing_show_type", showType);
        bundle.putString("homework_resource_path", getArguments().getString("homework_resource_path"));
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.courseFinish);
        completeFragment.setArguments(bundle);
        completeFragment.setSceneResultListener(new SceneResultListener() {
            @Override
            public void onSceneResult(boolean result, Bundle data) {
                finish();
            }
        });
        showFragment(completeFragment);
    }

    /**
     * ReportFragment gets this fragment's whole argument bundle, and any scene result from it
     * closes this page.
     */
    private void showReportFragment() {
        ReportFragment reportFragment = (ReportFragment) ReportFragment.newFragment(getContext(), ReportFragment.class);
        reportFragment.setArguments(getArguments());
        reportFragment.setSceneResultListener(new SceneResultListener() {
            @Override
            public void onSceneResult(boolean result, Bundle data) {
                finish();
            }
        });
        showFragment(reportFragment);
    }

    /**
     * 通知其他Fragment，该模块完成
     */
    private void notifyFriendsFinish() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.courseFinish);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"com.cyvorio.en.modules.dubbing.PlayPicDubbingFragment",
                "com.cyvorio.en.modules.dubbing.PlayDubbingFragment",
                "com.cyvorio.en.modules.dubbing.DubbingOverviewFragment"
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("section", lessonDay);
                if (publishChecked) {
                    UMengUtils.onEventWithParams("show_createPage_publish_click", eventParams);// 视频配音创建页-点击type=publish"发布并下一步"次数
                    loadData(0, 2);
                } else {
                    UMengUtils.onEventWithParams("show_createPage_next_click", eventParams);// 视频配音创建页-点击type=next"下一步"次数
                    goNextStep();
                }
                break;
            case R.id.tv_restart:
                HashMap<String, String> eventParams2 = new HashMap<>();
                eventParams2.put("section", lessonDay);
                UMengUtils.onEventWithParams("show_createPage_replay_click", eventParams2);// 视频配音创建页-点击"重新配音"
                finish();
                break;
            case R.id.iv_publish_tip:
                HashMap<String, String> eventParams3 = new HashMap<>();
                eventParams3.put("section", lessonDay);
                UMengUtils.onEventWithParams("show_createPage_publishOption_click", eventParams3);// 视频配音创建页-点击"发布选框"
                if (publishChecked) {
                    publishChecked = false;
                    publishTipView.setImageResource(R.drawable.icon_dubbing_publish_tip_uncheckout);
                    nextView.setText("下一步");
                } else {
                    publishChecked = true;
                    publishTipView.setImageResource(R.mipmap.icon_dubbing_publish_tip_checkout);
                    nextView.setText("发布并下一步");
                }
                break;
            case R.id.iv_play_voice:
                // The play button and mask are hidden before playback starts, because the status
                // listener ignores every event while the play button is shown.
                playVoiceView.setVisibility(View.GONE);
                pictureMaskView.setVisibility(View.GONE);
                showCurrentPic();
                break;
        }
    }

    @Override
    public void setVisibleToUser(boolean visibility) {
        super.setVisibleToUser(visibility);
        // releasePlayer sets playerBus to null. In picture mode it is set again when the page
        // becomes visible.
        if (!visibility) {
            releasePlayer();
        } else if (showType == 1 && playerBus == null) {
            playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
            playerBus.getPlayerBusListener().addPlayStatusChangeListener(playStatusListener);
        }
    }

    /**
     * Stops playback, removes the status listener and sets the reference to null; a second call
     * does nothing.
     */
    private void releasePlayer() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBus.getPlayerBusListener().removePlayStatusChangeListener(playStatusListener);
            playerBus = null;
        }
    }

    /**
     * Status events are ignored while the play button is visible, meaning no sequence is running.
     * Status 7 or -1 moves to the next picture. After the last picture the button and mask come
     * back and the index returns to 0; with 3 pictures, index 2 ends, becomes 3, fails 3<=2 and
     * resets.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int newStatus) {
            if (playVoiceView == null || playVoiceView.isShown()) {
                return;
            }
            switch (newStatus) {
                case 7:
                case -1:
                    currentPicIndex++;
                    if (picWorkInfos != null && currentPicIndex <= picWorkInfos.size() - 1) {
                        showCurrentPic();
                    } else {
                        playVoiceView.setVisibility(View.VISIBLE);
                        pictureMaskView.setVisibility(View.VISIBLE);
                        currentPicIndex = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        String type = data.getStringExtra(EnActionUtils.friendAction);
        if (EnActionUtils.courseFinish.equals(type)) {
            finish();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        releasePlayer();
    }
}
