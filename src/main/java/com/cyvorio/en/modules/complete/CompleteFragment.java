/*
 * Lesson-completion screen that leads to the reward or report step. onCreateImpl reads the lesson
 * day and a display type from the arguments, and type 1 registers a status listener on the shared
 * player service. After the view is created it requests settlement data for the lesson. onGet then
 * either underlines and shows the ending text and plays the ending audio (type 1), or plays the
 * ending video. When the audio or video ends or fails, or the next button is pressed,
 * showAwardOrReport opens AwardDialog or goes straight to ReportFragment. stopAudio detaches the
 * listener and drops the player on finish, on hiding and once the award dialog opens.
 */
package com.cyvorio.en.modules.complete;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineCourseStudySettlementInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.dubbing.view.EnDubbingVideoView;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompleteFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.tv_complete_content)
    private TextView contentView;
    @AttachViewId(R.id.btn_back)
    private View backButton;
    @AttachViewId(R.id.tv_next)
    private View nextButton;

    private EnDubbingVideoView videoView;
    /**
     * Set only when dubbingShowType is 1; null otherwise and after stopAudio.
     */
    private PlayerBusService playerBus;

    /**
     * Filled in onGet; it must be loaded before showAwardOrReport runs, since that method reads
     * its fields directly.
     */
    private OnlineCourseStudySettlementInfo settlementInfo;
    private String lessonDay;
    /**
     * Defaults to 0 when absent; only 1 selects the text-and-audio path.
     */
    private int dubbingShowType;

    /**
     * Reacts only to status changes for the settlement's ending audio URL; statuses -1 and 7 move
     * on to the award or report step, and all others are ignored.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            if(settlementInfo != null && settlementInfo.endingAudio != null){
                if(TextUtils.equals(settlementInfo.endingAudio, song.getUrl())){
                    switch (status){
                        case -1:
                        case 7:
                             showAwardOrReport();
                            break;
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

        if(this.getArguments() != null) {
            lessonDay = getArguments().getString("lesson_day");
            dubbingShowType = getArguments().getInt("dubbing_show_type", 0);
        }
        // The player service and its listener are wired only for type 1, the only path that plays
        // audio.
        if(dubbingShowType == 1) {
            playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
            playerBus.getStatusObserver().addPlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_complete, null);
        videoView = (EnDubbingVideoView) view.findViewById(R.id.videoView);
        videoView.setRender2Mode(true);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        callSceneResult(true, null);

        HashMap<String, String> items = new HashMap<>();
        items.put("section", lessonDay);
        // Logs a show event tagged with the lesson day.
        UMengUtils.onEventWithParams("conclusions_show", items);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loaderType, int action, Object... params) {
        // Builds the settlement URL from the lesson day and returns the parsed result directly;
        // loaderType, action and params are not used.
        String url = OnlineServices.getCourseStudyClearUrl(lessonDay);
        return new DataAcquirer<OnlineCourseStudySettlementInfo>().get(url, new OnlineCourseStudySettlementInfo());
    }

    @Override
    public void onGet(int type, int action, BaseObject result, Object... params) {
        super.onGet(type, action, result, params);
        settlementInfo = (OnlineCourseStudySettlementInfo) result;
        // A null result leaves every view as it was.
        if (settlementInfo != null) {
            if(dubbingShowType == 1){ //文字配音
                videoView.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                // Underlines the whole ending text, so endingText must be non-null here.
                SpannableString noteSp = new SpannableString(settlementInfo.endingText);
                noteSp.setSpan(
                        new UnderlineSpan(), 0, settlementInfo.endingText.length(), 0);
                contentView.setText(noteSp);
                // The end or failure of this audio reaches playStatusListener, which moves the
                // flow on.
                playLessonAudio(settlementInfo.endingAudio);
            }else{
                videoView.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                videoView.setVideoData(settlementInfo.endingVideo);
                // Sizes the video to the real screen width and height.
                videoView.setVideoSize(ViewUtil.getRealWidth((Context) getActivity()), ViewUtil.getRealHeight((Context) getActivity()));
                videoView.hideZoomButton();
                videoView.tryPlayVideo();
                // Finishing and failing both move on, so a broken video does not leave the user
                // stuck on this screen.
                videoView.setVideoPlayStatusListener(new EnDubbingVideoView.VideoPlayStatusListener() {
                    @Override
                    public void onVideoFinished() {
                        showAwardOrReport();
                    }

                    @Override
                    public void onVideoError() {
                        showAwardOrReport();
                    }
                });
            }
        }
    }

    public void playLessonAudio(String audioUrl) {
        // A null or empty URL plays nothing; playback exceptions are printed and swallowed,
        // leaving the next button as the way forward.
        if(!TextUtils.isEmpty(audioUrl)){
            Song song = new Song(true, audioUrl, "");
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_next:{
                HashMap<String, String> items = new HashMap<>();
                items.put("section", lessonDay);
                UMengUtils.onEventWithParams("conclusions_skip", items);
                // Audio is not stopped here; the dialog path calls stopAudio, and the report path
                // does so through finish.
                showAwardOrReport();
            }
            break;
            case R.id.btn_back:{
                HashMap<String, String> items = new HashMap<>();
                items.put("section", lessonDay);
                UMengUtils.onEventWithParams("conclusions_quit", items);
                // Button index 0 finishes the screen and notifies friend fragments with the lesson
                // day; every button press dismisses the dialog.
                DialogUtils.showCommonDialog(getContext(), "\u786e\u8ba4\u9000\u51fa\uff1f", "\u9000\u51fa\u8bfe\u7a0b\u5c06\u4f1a\u4e22\u5931\u5f53\u524d\u8fdb\u5ea6\n\u662f\u5426\u786e\u8ba4\u9000\u51fa", "\u9000\u51fa", "\u53d6\u6d88", new CommonDialogUtils.OnDialogButtonClickListener(){
                    @Override
                    public void onButtonClick(FrameDialog dialog, int index) {
                        if(index == 0){
                            finish();
                            Bundle bundle = new Bundle();
                            bundle.putString("lesson_day", lessonDay);
                            notifyFriendsDataChange(bundle);
                        }
                        dialog.dismiss();
                    }
                }).show(null);
            }
            break;
        }
    }

    private void showAwardOrReport(){
        // Rewards are shown only when totalCoinCnt is non-zero and lastCoinCnt is below 200. For
        // example, lastCoinCnt 150 gives maxAddCoin 50.
        if(settlementInfo.totalCoinCnt != 0 && settlementInfo.lastCoinCnt < 200){
            //显示奖励
            List<Map<String,String>> awardItems = new ArrayList<>();
            // Server-provided rows come first and two rows are appended, so the ability row is
            // last, the one AwardDialog features separately.
            awardItems.addAll(settlementInfo.joinRightInfo);

            Map<String, String> wordRewardMap = new HashMap<>();
            wordRewardMap.put("name", "\u5355\u8bcd\u5361\u7247");
            wordRewardMap.put("count", "x" + settlementInfo.wordCardCnt);
            // Each value string must parse as an int, because AwardDialog sums them.
            wordRewardMap.put("value", settlementInfo.wordCardCoin);

            awardItems.add(wordRewardMap);

            Map<String, String> abilityRewardMap = new HashMap<>();
            abilityRewardMap.put("name", "");
            abilityRewardMap.put("count", "x" + settlementInfo.abilityCnt);
            abilityRewardMap.put("value", settlementInfo.abilityCoin);

            awardItems.add(abilityRewardMap);

            // Writes the two coin keys into this fragment's own arguments bundle, which must be
            // non-null, and passes the same bundle to the dialog.
            Bundle bundle = getArguments();
            bundle.putInt("totalCoin", settlementInfo.userCoinCnt);
            bundle.putInt("maxAddCoin", 200 - settlementInfo.lastCoinCnt);

            // Built through the app's own dialog base, not the imported FrameDialog type used by
            // the exit dialog.
            AwardDialog dialog = com.cyvorio.en.dialog.base.FrameDialog.createDialog(getActivity(), AwardDialog.class, 0, bundle);
            dialog.setAwardItems(awardItems);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirmClick(new AwardDialog.SetConfirmClick() {
                @Override
                public void onConfirm() {
                    // On confirmation, friend fragments are told that user info changed, then this
                    // screen closes.
                    notifyLessonComplete();
                    finish();
                }
            });
            dialog.show(this);
            // Stops audio and detaches the listener, so a later status change cannot open a second
            // dialog.
            stopAudio();
        }else{
            showReport();
        }
    }

    /**
     * 停止音频播放
     */
    private void stopAudio(){
        // After the first call playerBus is null, so repeated calls do nothing.
        if(playerBus != null){
            try {
                playerBus.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
            playerBus.getStatusObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus = null;
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Hiding the screen stops audio.
        if (!visible) {
            stopAudio();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Audio stops after the base finish runs.
        stopAudio();
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Friends are named here as class-name strings; getFriendsTags names MainHomeworkFragment
        // by class.
        return new String[]{"com.cyvorio.en.modules.main.CourseDirectoryFragment",
                "com.cyvorio.en.modules.main.MainHomeworkFragment"};
    }

    //通知课程完成
    private void notifyLessonComplete(){
        Bundle bundle = new Bundle();
        // Carries the user-info-change action instead of the lesson day that the exit path sends.
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
        notifyFriendsDataChange(bundle);
    };

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{MainHomeworkFragment.class};
    }

    private void showReport(){
        ReportFragment reportFragment = BaseUIFragment.newFragment(getContext(), ReportFragment.class);
        // Passes this fragment's arguments on unchanged, including lesson_day and
        // dubbing_show_type.
        reportFragment.setArguments(getArguments());
        showFragment(reportFragment);
        finish();
    }

}
