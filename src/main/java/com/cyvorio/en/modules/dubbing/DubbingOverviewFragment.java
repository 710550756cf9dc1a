/*
 * Shows the dubbing overview for a lesson day: a sized video preview, the user's own rated work
 * and a grid of recommended works, with buttons to start dubbing or to open works. loadData starts
 * a load, onProcess fetches the recommendation info from a URL built from lessonDay, and onGet
 * binds that info to the views and then starts a chain of five one-time guide overlays. Each
 * guide's shown flag lives in AppPreferences, and dismissing one guide shows the next, so
 * automatic playback waits until every guide has been seen. The arguments bundle is passed on to
 * the fragments this page opens.
 */
package com.cyvorio.en.modules.dubbing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.annotation.SystemService;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.recommend.OnlineRecommendInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.dubbing.adapter.RecommendWorksAdapter;
import com.cyvorio.en.modules.dubbing.view.EnDubbingVideoView;
import com.cyvorio.en.modules.main.guide.DubFouthComponent;
import com.cyvorio.en.modules.main.guide.DubSecondComponent;
import com.cyvorio.en.modules.main.guide.DubThirdComponent;
import com.cyvorio.en.modules.main.guide.DubbingComponent;
import com.cyvorio.en.modules.main.guide.GeneralEmptyComponent;
import com.cyvorio.en.question.CacheManager;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配音作品预览
 */
public class DubbingOverviewFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    private View backButton;

    @AttachViewId(R.id.rl_video_container)
    private View videoContainer;

    @AttachViewId(R.id.ll_my_works)
    private View myWorksLayout;

    @AttachViewId(R.id.ll_recommend_work)
    private View recommendLayout;

    /**
     * Not injected by annotation; onCreateViewImpl looks it up by id and switches it to render-2
     * mode.
     */
    private EnDubbingVideoView videoView;

    @AttachViewId(R.id.tv_start_show)
    private View startShowButton;

    @AttachViewId(R.id.ll_no_works)
    private LinearLayout noWorksLayout;

    @AttachViewId(R.id.ll_works_level)
    private View worksLevelLayout;

    @AttachViewId(R.id.iv_my_works)
    private ImageView myWorksImage;

    @AttachViewId(R.id.ll_no_recommend)
    private LinearLayout noRecommendLayout;

    @AttachViewId(R.id.gv_recommend_works)
    private GridView recommendGrid;

    /**
     * Set in onGet. The my-works click reads its userWorks, and that button is only shown when
     * userWorks has a positive mark.
     */
    private OnlineRecommendInfo recommendInfo;

    /**
     * Read from the "lesson_day" argument. It builds the data URL and is sent as the "section"
     * value in every analytics event here.
     */
    private String lessonDay;

    @SystemService("srv_bg_audio_graded")
    private AudioServiceGraded audioService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Without arguments, lessonDay stays null, and that null is then used for the URL and the
        // events.
        if (getArguments() != null) {
            lessonDay = getArguments().getString("lesson_day");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_dubbing_overview, null);
        videoView = (EnDubbingVideoView) view.findViewById(R.id.videoView);
        videoView.setRender2Mode(true);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        callSceneResult(true, null);
        HashMap<String, String> param = new HashMap<>();
        param.put("section", lessonDay);
        UMengUtils.onEventWithParams("show_video_show", param);
        backButton.setOnClickListener(this);
        startShowButton.setOnClickListener(this);
        myWorksImage.setOnClickListener(this);
        // The video takes 338/640 of the screen width minus 26 dp, with a 16:9 height. For
        // example, a 1080 px screen at density 3 gives (1080 - 78) * 338 / 640 = 529 px wide and
        // 529 * 9 / 16 = 297 px high. The container adds 21 dp (63 px) of height and 16 dp (48 px)
        // of width, giving 577 by 360.
        int videoWidth = (int) ((UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(26.0F)) * 338.0 / 640);
        int videoHeight = (int) (videoWidth * 9.0 / 16);
        videoContainer.getLayoutParams().height = videoHeight + UIUtils.dip2px(21.0F);
        videoContainer.getLayoutParams().width = videoWidth + UIUtils.dip2px(16.0F);
        videoView.setVideoSize(videoWidth, videoHeight);
        videoView.hideZoomButton();
        // Starts the load whose result arrives in onGet.
        loadData(0, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Calls pauseVideo before opening PlayDubbingFragment, which receives this page's own
            // arguments.
            case R.id.tv_start_show:
                HashMap<String, String> param = new HashMap<>();
                param.put("section", lessonDay);
                UMengUtils.onEventWithParams("show_play_click", param);

                pauseVideo();
                PlayDubbingFragment playDubbingFragment = (PlayDubbingFragment) BaseUIFragment.newFragment(getContext(), PlayDubbingFragment.class);
                playDubbingFragment.setArguments(getArguments());
                showFragment(playDubbingFragment);
                break;
            case R.id.iv_my_works:
                HashMap<String, String> param2 = new HashMap<>();
                param2.put("section", lessonDay);
                UMengUtils.onEventWithParams("show_myWorks_click", param2);

                // Opens the recommend page with a one-entry list holding the user's work, starting
                // at position 0.
                OnlineRecommendInfo.UserWorks userWorks = recommendInfo.userWorks;
                ArrayList<String> recommendWorks = new ArrayList<>();
                recommendWorks.add(userWorks.worksUrl);
                openRecommendFragment(recommendWorks, 0);
                break;
        }
    }

    /**
     * Does nothing before onCreateViewImpl has set videoView. Otherwise it calls toggleZoomStatus
     * on the video view.
     */
    private void pauseVideo() {
        if (videoView != null) {
            videoView.toggleZoomStatus();
        }
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNum, Object... args) {
        // Blocks on DataAcquirer.get for the URL built from lessonDay and hands the parsed
        // OnlineRecommendInfo to onGet.
        String url = OnlineServices.getRecommendWorksUrl(lessonDay);
        DataAcquirer<OnlineRecommendInfo> dataAcquirer = new DataAcquirer<>();
        OnlineRecommendInfo result = dataAcquirer.get(url, new OnlineRecommendInfo());
        return result;
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject result, Object... args) {
        super.onGet(loadType, pageNum, result, args);
        recommendInfo = (OnlineRecommendInfo) result;
        bindRecommendInfo(recommendInfo);
        // The guide chain starts 300 ms after the data is bound, not right away.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextGuide();
            }
        }, 300);
    }

    private void bindRecommendInfo(final OnlineRecommendInfo info) {
        if (info != null) {
            // The remote videoUrl is resolved by CacheManager against the "homework_resource_path"
            // argument before being given to the video view.
            String saveDir = getArguments().getString("homework_resource_path");
            String videoSrc = info.videoUrl;
            String localVideoPath = CacheManager.getInstance().resolveVideoUri(videoSrc, saveDir);
            videoView.setVideoData(localVideoPath);
            // On the very first visit the flag is still true, so playback is left to the guide
            // chain. Later visits play as soon as the data is bound.
            boolean firstGuide = AppPreferences.getBoolean(FIRST_GUIDE, true);
            //首个引导已展示过时直接播放视频
            if (!firstGuide) {
                videoView.tryPlayVideo();
            }
        }
        // A mark of 1, 2 or 3 picks the good, great or awesome badge. Any other positive mark
        // shows the works row with the layout's default image, and a missing work or a mark of 0
        // or less shows the no-works layout.
        if (info != null && info.userWorks != null && info.userWorks.mark > 0) {
            noWorksLayout.setVisibility(View.GONE);
            worksLevelLayout.setVisibility(View.VISIBLE);
            int mark = info.userWorks.mark;
            if (mark == 1) {
                myWorksImage.setImageResource(R.mipmap.icon_dubbing_reommend_good);
            } else if (mark == 2) {
                myWorksImage.setImageResource(R.mipmap.icon_dubbing_reommend_great);
            } else if (mark == 3) {
                myWorksImage.setImageResource(R.mipmap.icon_dubbing_reommend_awesome);
            }
        } else {
            noWorksLayout.setVisibility(View.VISIBLE);
            worksLevelLayout.setVisibility(View.GONE);
        }
        if (info != null && info.recommendRankList != null && !info.recommendRankList.isEmpty()) {
            recommendGrid.setVisibility(View.VISIBLE);
            noRecommendLayout.setVisibility(View.GONE);
            RecommendWorksAdapter adapter = new RecommendWorksAdapter(getContext());
            adapter.setData(info.recommendRankList);
            recommendGrid.setAdapter(adapter);
            recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("section", lessonDay);
                    UMengUtils.onEventWithParams("show_commendWorks_click", param);
                    // The URL list is rebuilt at click time from every rank item with a non-empty
                    // worksUrl. The clicked grid position is passed as the start index into that
                    // list.
                    ArrayList<String> recommendWorks = new ArrayList<>();
                    List<OnlineRecommendInfo.RecommendRankItem> recommendRankList = info.recommendRankList;
                    for (OnlineRecommendInfo.RecommendRankItem item : recommendRankList) {
                        if (!TextUtils.isEmpty(item.worksUrl)) {
                            recommendWorks.add(item.worksUrl);
                        }
                    }
                    openRecommendFragment(recommendWorks, position);
                }
            });
        } else {
            recommendGrid.setVisibility(View.GONE);
            noRecommendLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openRecommendFragment(ArrayList<String> works, int position) {
        DubbingRecommendFragment recommendFragment = (DubbingRecommendFragment) BaseUIFragment.newFragment(getContext(), DubbingRecommendFragment.class);
        // Writes into this fragment's own arguments bundle, so the added keys also remain on it
        // and reach any fragment opened later from here.
        Bundle bundle = getArguments();
        bundle.putStringArrayList("recommend_works", works);
        bundle.putInt("recommend_position", position);
        bundle.putString("lesson_day", lessonDay);
        recommendFragment.setArguments(bundle);
        showFragment(recommendFragment);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Hiding the page calls pauseVideo. Becoming visible again does not resume playback here.
        if (!isVisibleToUser) {
            pauseVideo();
        }
    }


    /**
     * Checks the guide flags in order and shows the first guide not yet seen. When all five have
     * been seen, it tries to play the video instead.
     */
    private void showNextGuide() {
        if (AppPreferences.getBoolean(FIRST_GUIDE, true)) {
            showFirstGuide();
            // The flag is cleared as soon as the guide is shown, not when it is dismissed, so a
            // guide is never shown twice even if the page closes while it is open.
            AppPreferences.setBoolean(FIRST_GUIDE, false);
        } else if (AppPreferences.getBoolean(SECOND_GUIDE, true)) {
            showSecondGuide();
            AppPreferences.setBoolean(SECOND_GUIDE, false);
        } else if (AppPreferences.getBoolean(THIRD_GUIDE, true)) {
            showThirdGuide();
            AppPreferences.setBoolean(THIRD_GUIDE, false);
        } else if (AppPreferences.getBoolean(FOUTH_GUIDE, true)) {
            showFourthGuide();
            AppPreferences.setBoolean(FOUTH_GUIDE, false);
        } else if (AppPreferences.getBoolean(FIFTH_GUIDE, true)) {
            showFifthGuide();
            AppPreferences.setBoolean(FIFTH_GUIDE, false);
        } else {
            videoView.tryPlayVideo();
        }
    }

    /**
     * Unlike the others, the first guide sets no target view. It overlays the target with padding
     * 75 and only carries the empty component tagged FIRST_GUIDE.
     */
    private void showFirstGuide() {
        GuideBuilder builder = new GuideBuilder(getActivity());
        builder.setOverlayTarget(true)
                .setAlpha(180)
                .setGraphStyle(0)
                .setHighTargetPadding(75)
                .addComponent(new GeneralEmptyComponent(FIRST_GUIDE))
                .setOnVisibleChangeListener(visibleChangeListener, FIRST_GUIDE)
                .show(getActivity());
    }

    /**
     * The second to fifth guides each highlight one view: the video container, my works, the
     * recommend section and the start button.
     */
    private void showSecondGuide() {
        GuideBuilder builder = new GuideBuilder(getActivity());
        builder.setAlpha(180)
                .setGraphStyle(0)
                .setTargetView(videoContainer)
                .addComponent(new DubSecondComponent())
                .setHighTargetPadding(8)
                .setHighTargetCorner(8)
                .setOnVisibleChangeListener(visibleChangeListener, SECOND_GUIDE)
                .show(getActivity());
    }

    private void showThirdGuide() {
        GuideBuilder builder = new GuideBuilder(getActivity());
        builder.setAlpha(180)
                .setGraphStyle(0)
                .setTargetView(myWorksLayout)
                .setHighTargetCorner(8)
                .addComponent(new DubThirdComponent())
                .setHighTargetPadding(8)
                .setOnVisibleChangeListener(visibleChangeListener, THIRD_GUIDE)
                .show(getActivity());
    }

    private void showFourthGuide() {
        GuideBuilder builder = new GuideBuilder(getActivity());
        builder.setAlpha(180)
                .setGraphStyle(0)
                .setTargetView(recommendLayout)
                .setHighTargetCorner(8)
                .addComponent(new DubFouthComponent())
                .setHighTargetPadding(8)
                .setOnVisibleChangeListener(visibleChangeListener, FOUTH_GUIDE)
                .show(getActivity());
    }

    private void showFifthGuide() {
        GuideBuilder builder = new GuideBuilder(getActivity());
        builder.setAlpha(180)
                .setGraphStyle(0)
                .setTargetView(startShowButton)
                .addComponent(new DubbingComponent())
                .setHighTargetPadding(UIUtils.dip2px(30.0F))
                .setOnVisibleChangeListener(visibleChangeListener, FIFTH_GUIDE)
                .show(getActivity());
    }

    /**
     * One listener serves all five guides and tells them apart by the identifier passed to
     * setOnVisibleChangeListener.
     */
    private GuideBuilder.OnVisibleChangeListener visibleChangeListener = new GuideBuilder.OnVisibleChangeListener() {

        @Override
        public void onShown(String identify) {
            //不同引导语音
            if (identify.equals(FIRST_GUIDE)) {
                audioService.playWithFallback(DubbingOverviewFragment.class.getName(), "english_audio/show1.mp3", false);
            } else if (identify.equals(SECOND_GUIDE)) {
                audioService.playWithFallback(DubbingOverviewFragment.class.getName(), "english_audio/show2.mp3", false);
            } else if (identify.equals(THIRD_GUIDE)) {
                audioService.playWithFallback(DubbingOverviewFragment.class.getName(), "english_audio/show3.mp3", false);
            } else if (identify.equals(FOUTH_GUIDE)) {
                audioService.playWithFallback(DubbingOverviewFragment.class.getName(), "english_audio/show4.mp3", false);
            } else if (identify.equals(FIFTH_GUIDE)) {
                audioService.playWithFallback(DubbingOverviewFragment.class.getName(), "english_audio/show5.mp3", false);
            }
        }

        @Override
        public void onDismiss(String identify) {
            //展示下一个引导
            showNextGuide();
        }
    };

    /**
     * These strings serve both as AppPreferences keys (default true, meaning not yet shown) and as
     * guide identifiers in the listener.
     */
    private final static String FIRST_GUIDE = "guide_show_type_first";
    private final static String SECOND_GUIDE = "guide_show_type_second";
    private final static String THIRD_GUIDE = "guide_show_type_third";
    private final static String FOUTH_GUIDE = "guide_show_type_fouth";
    private final static String FIFTH_GUIDE = "guide_show_type_fifth";

    @Override
    public void onFriendsDataChange(Intent action) {
        super.onFriendsDataChange(action);
        String actionStr = action.getStringExtra(EnActionUtils.friendAction);
        if (EnActionUtils.courseFinish.equals(actionStr)) {
            finish();
        }
    }
}
