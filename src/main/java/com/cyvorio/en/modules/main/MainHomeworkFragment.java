/*
 * Drives the home screen: a ViewPager of course maps fed by network loads, plus header buttons for
 * word cards, calendar or purchase, course change, profile, coins and sign-in. Each loadData call
 * carries an action id that onProcess uses to choose the request and that onGet and onFail later
 * switch on; id 12 fetches the sign board, and every other id fetches a course index for the map
 * id in params[0]. A loaded index becomes courseIndexInfo, refreshes the header and is merged into
 * courseList, which the pager adapter renders. Background map music, the one-time version check
 * with its download dialog, and guide broadcasts to MapFragment all hang off these loads and the
 * fragment's visibility.
 */
package com.cyvorio.en.modules.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.annotation.SystemService;
import com.hyena.framework.app.activity.NavigateActivity;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.widget.HSlidingPaneLayout;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.navigate.NavigateService;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.LessonStatusInfo;
import com.cyvorio.en.beans.OnlineMainCourseIndexInfo;
import com.cyvorio.en.beans.OnlineVersion;
import com.cyvorio.en.beans.SignChallengeBoardInfo;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.en.modules.login.LoginSetUserNameFragment;
import com.cyvorio.en.modules.login.LoginWelcomeFragment;
import com.cyvorio.en.modules.main.adapter.MainMapPagerAdapter;
import com.cyvorio.en.modules.main.dialog.SignDialog;
import com.cyvorio.en.modules.main.utils.FixedSpeedScroller;
import com.cyvorio.en.modules.payment.CoursePurchaseFragment;
import com.cyvorio.en.modules.profile.MineProfileFragment;
import com.cyvorio.en.modules.profile.PrivacyProtoclFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.services.upgrade.CheckVersionListener;
import com.cyvorio.en.services.upgrade.UpdateService;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.PackageUpdateTask;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainHomeworkFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.viewpager_map)
    private ViewPager mapPager;
    @SystemService("srv_bg_audio_graded")
    private AudioServiceGraded audioService;

    @AttachViewId(R.id.iv_word_card)
    private View wordCardView;
    @AttachViewId(R.id.tv_calendar)
    private TextView calendarText;
    @AttachViewId(R.id.iv_calendar)
    private ImageView calendarIcon;
    @AttachViewId(R.id.anim_calendar_mark)
    private LottieAnimationView calendarMarkAnim;
    @AttachViewId(R.id.iv_course_change)
    private View courseChangeView;
    @AttachViewId(R.id.ll_user_name)
    private View userNameLayout;
    @AttachViewId(R.id.iv_head_photo)
    private ImageView headPhoto;
    @AttachViewId(R.id.tv_nickname)
    private TextView nicknameText;
    @AttachViewId(R.id.tv_user_coin)
    private TextView userCoinText;
    @AttachViewId(R.id.tv_current_course_area)
    private TextView currentCourseAreaText;
    @AttachViewId(R.id.ll_sign)
    private View signLayout;
    @AttachViewId(R.id.lottie_sign)
    private LottieAnimationView signAnim;

    /**
     * Looked up in onViewCreatedImpl and used both for the version check and for reading the found
     * version when the upgrade dialog is built and clicked.
     */
    private UpdateService updateService;
    private LoginService loginService;
    /**
     * Most recent course index returned by a non-12 load; it stays null until the first success,
     * which is why onClick and onPurchaseRequested check it before reading.
     */
    private OnlineMainCourseIndexInfo courseIndexInfo;
    /**
     * Copied from courseIndexInfo in handleCourseLoaded; neighbour loads and the course-change
     * screen compute from it.
     */
    private int currentMapId;
    /**
     * Becomes true the first time a course index is handled, so the version check runs once per
     * view; setVisibleToUser also uses it to hold back map music until that first load is done.
     */
    private boolean updateChecked = false;
    private MainMapPagerAdapter mapPagerAdapter;
    private ProgressDialog progressDialog;
    /**
     * Gates sendRefreshBroadcast. It is turned off when the user has no nickname at view creation
     * and turned back on only by the mainHomeGuideShow friend action.
     */
    private boolean friendsNotifyEnabled = true;
    /**
     * Ordered list of loaded maps that the pager shows; refreshMainView either replaces it with
     * one entry or inserts a neighbour at the front or back, and addLessonPlaceholders fills it
     * only when it is empty.
     */
    List<OnlineMainCourseIndexInfo> courseList = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_main_homework, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        UMengUtils.onEvent("firstPage_show");
        checkNavigateController();
        NavigateService navigateService = (NavigateService) getSystemService("navigate_svs");
        if (navigateService != null) {
            navigateService.removeAllFragment(this);
        }

        ViewUtil.hideSoftInput(getActivity());

        loginService = (LoginService) getUIFragmentHelper().getService("login_srv");
        updateService = (UpdateService) getSystemService("cn.cyvorio.rc.parent_update");

        // replace the pager's scroller to slow down page switching
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
            scroller.setDuration(1000);
            field.set(mapPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Keeps one page on each side of the current map attached, so a neighbouring map inserted
        // by a previous or next load is ready when the pager moves to it.
        mapPager.setOffscreenPageLimit(1);

        // A user with no nickname is sent to the name screen first, and guide broadcasts stay off
        // until that flow reports mainHomeGuideShow.
        if (TextUtils.isEmpty(loginService.getUser().nickName)) {
            friendsNotifyEnabled = false;
            LoginSetUserNameFragment fragment = (LoginSetUserNameFragment) newFragment(getContext(), LoginSetUserNameFragment.class);
            fragment.setAnimationType(AnimType.ANIM_NONE);
            showFragment(fragment);
        }

        // Initial load: action id 0, type 1, map id 0 as params[0]. Because the id is neither 10
        // nor 11, the result replaces the whole map list.
        loadData(0, 1, 0);
        initOralEngine();

        mapPagerAdapter = new MainMapPagerAdapter(getChildFragmentManager());
        mapPagerAdapter.setCallBack(new MapFragment.MapCallBack() {

            @Override
            public void onGuideStateChanged(boolean isGuide) {
                if (isGuide) {
                    playMapMusic();
                } else {
                    stopMapMusic();
                }
            }

            @Override
            public void onGuideStageChanged(String stage) {
                stopMapMusic();
                if (stage.equals("guide_type_first")) {
                    audioService.playWithFallback(MapFragment.class.getName(), "english_audio/home1.mp3", false);
                } else if (stage.equals("guide_type_second")) {
                    audioService.playWithFallback(MapFragment.class.getName(), "english_audio/home3.mp3", false);
                } else if (stage.equals("guide_type_third")) {
                    audioService.playWithFallback(MapFragment.class.getName(), "english_audio/home4.mp3", false);
                }
            }

            @Override
            public void onHomeRequested() {
                // load the previous map
                int position = currentMapId - 1;
                loadData(10, 2, position);
            }

            @Override
            public void onPurchaseRequested() {
                if (courseIndexInfo != null) {
                    if (courseIndexInfo.isToNextMap && currentMapId < courseIndexInfo.maxMapId) {
                        // load the next map
                        int position = currentMapId + 1;
                        loadData(11, 2, position);
                    } else {
                        ToastUtil.showShortToast(getContext(), "敬请期待");
                    }
                }
            }
        });
        // The adapter is attached after the callback is set, and it starts empty until the first
        // load or the failure placeholders fill courseList.
        mapPager.setAdapter(mapPagerAdapter);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (TextUtils.isEmpty(loginService.getUser().nickName)) {
            LoginSetUserNameFragment fragment = (LoginSetUserNameFragment) BaseUIFragment.newFragment(getContext(), LoginSetUserNameFragment.class);
            fragment.setAnimationType(AnimType.ANIM_NONE);
            showFragment(fragment);
        }
    }

    @Override
    public BaseObject onProcess(int id, int type, Object... params) {
        // action 12 loads the sign board, every other action loads a course map
        if (id == 12) {
            String url = OnlineServices.getSignChallengeBoardUrl();
            BaseObject baseObject = new DataAcquirer<>().get(url, new SignChallengeBoardInfo());
            return baseObject;
        } else {
            String url = OnlineServices.getCourseIndexUrl((Integer) params[0]);
            BaseObject baseObject = new DataAcquirer<>().get(url, new OnlineMainCourseIndexInfo());
            return baseObject;
        }
    }

    @Override
    public void onFail(int id, int type, BaseObject result, Object... params) {
        if (id == 12) {
            super.onFail(id, type, result, params);
        } else {
            getLoadingView().setVisibility(View.GONE);
            addLessonPlaceholders();
            if ((Utils.getLoginType() == 0 && TextUtils.isEmpty(Utils.getToken())) || TextUtils.equals(result.getRawResult(), "20003")) {
                logoutToWelcome();
            }
        }
    }

    @Override
    public void onGet(int id, int type, BaseObject result, Object... params) {
        super.onGet(id, type, result, params);
        if (result != null) {
            if (id == 12) {
                showSignDialog((SignChallengeBoardInfo) result);
            } else {
                courseIndexInfo = (OnlineMainCourseIndexInfo) result;
                if (!courseIndexInfo.isAgreePrivacyPolicy && Utils.getLoginType() != 1) {
                    showPrivacyProtocol(id);
                } else {
                    handleCourseLoaded(id);
                }
            }

        }
    }

    /**
     * The action id travels in the parameter named type, so once the privacy panel closes,
     * handleCourseLoaded still knows whether this was a previous, next or replacing load.
     */
    private void showPrivacyProtocol(final int type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_back", true);
        bundle.putBoolean("need_record_info", true);
        PrivacyProtoclFragment fragment = (PrivacyProtoclFragment) PrivacyProtoclFragment.newFragment(getActivity(), PrivacyProtoclFragment.class);
        fragment.setArguments(bundle);
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                handleCourseLoaded(type);
            }
        });
        showFragment(fragment);
    }

    /**
     * Every handled course load ends here, directly or after the privacy screen. It syncs
     * currentMapId, redraws, and registers versionCheckListener with the first check only.
     */
    private void handleCourseLoaded(int type) {
        currentMapId = courseIndexInfo.currentMapId;
        refreshMainView(type);
        if (!updateChecked) {
            updateChecked = true;
            updateService.checkVersion(true, versionCheckListener);
        }
    }

    /**
     * The board is passed to the dialog as a Serializable in its arguments under "signInfo".
     */
    private void showSignDialog(SignChallengeBoardInfo signInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("signInfo", signInfo);
        SignDialog signDialog = (SignDialog) FrameDialog.createDialog(getActivity(), SignDialog.class, 0, bundle);
        signDialog.show(this);
    }

    /**
     * Listeners are attached here rather than at view creation, so header buttons respond only
     * after a course index has been handled. Buying switches the calendar slot between the
     * calendar icon, with an optional marker animation, and the purchase icon.
     */
    private void refreshMainView(int type) {
        wordCardView.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);
        courseChangeView.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        userCoinText.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        UserItem userItem = courseIndexInfo.userInfo;
        nicknameText.setText(userItem.nickName);
        userCoinText.setText(userItem.coin);
        if (courseIndexInfo.isBuy) {
            calendarText.setText("学习日历");
            calendarIcon.setImageResource(R.mipmap.icon_main_map_calender);
            if (courseIndexInfo.isShowRedIcon) {
                calendarMarkAnim.setScale(0.5f);
                calendarMarkAnim.useHardwareAcceleration();
                calendarMarkAnim.setVisibility(View.VISIBLE);
            } else {
                calendarMarkAnim.setVisibility(View.GONE);
            }

        } else {
            calendarMarkAnim.setVisibility(View.GONE);
            calendarText.setText("购买课程");
            calendarIcon.setImageResource(R.mipmap.icon_main_purchase);
        }

        currentCourseAreaText.setText(courseIndexInfo.currentMapLevel);

        ImageFetcher.getImageFetcher().loadImage(userItem.headPhoto, new RoundedBitmapDisplayer(headPhoto,
                UIUtils.dip2px(10.0F)), R.mipmap.icon_default_img);

        // 10 and 11 load the previous and the next map, anything else replaces the list
        if (type != 10 && type != 11) {
            courseList.clear();
            courseList.add(courseIndexInfo);
        } else {
            boolean checkpointExist = false;
            int position = -1;
            for (int i = 0; i < courseList.size(); i++) {
                if (courseList.get(i).currentMapId == courseIndexInfo.currentMapId) {
                    checkpointExist = true;
                    position = i;
                }
            }
            if (!checkpointExist) {
                if (type == 10) {
                    courseList.add(0, courseIndexInfo);
                } else {
                    courseList.add(courseIndexInfo);
                }
            } else {
                courseList.remove(position);
                courseList.add(position, courseIndexInfo);
            }
        }
        // The sign button shows only when the index asks for it; its animation is scaled and
        // hardware-accelerated like the calendar marker.
        if (courseIndexInfo.isShowSignBtn) {
            signLayout.setVisibility(View.VISIBLE);
            signAnim.setScale(0.5f);
            signAnim.useHardwareAcceleration();
        } else {
            signLayout.setVisibility(View.GONE);
        }
        mapPagerAdapter.setCourseList(courseList);
        mapPagerAdapter.notifyDataSetChanged();


        // After a 500 delay the pager selects the position of the just-loaded index; indexOf finds
        // that exact object because it was added to courseList above.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapPager.setCurrentItem(courseList.indexOf(courseIndexInfo));
            }
        }, 500);

    }

    /**
     * Used only when a course load fails and courseList is empty, so real data is never
     * overwritten. It builds one map with id 1 and 49 lessons numbered 1 to 49.
     */
    private void addLessonPlaceholders() {
        if (!courseList.isEmpty()) {
            return;
        }
        ArrayList<LessonStatusInfo> lessonStatusInfos = new ArrayList<>();
        for (int i = 0; i < 49; i++) {
            LessonStatusInfo lessonStatusInfo = new LessonStatusInfo(i + 1);
            lessonStatusInfos.add(lessonStatusInfo);
        }
        OnlineMainCourseIndexInfo courseIndexInfo = new OnlineMainCourseIndexInfo();
        courseIndexInfo.lessonStatusList = lessonStatusInfos;
        courseIndexInfo.currentMapId = 1;
        courseList.add(courseIndexInfo);
        mapPagerAdapter.setCourseList(courseList);
        mapPagerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Unregisters the listener passed to checkVersion, so a late result does not reach a
        // destroyed view.
        updateService.getObserver().removeListener(versionCheckListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_coin:
                ToastUtil.showShortToast(getActivity(), "商城还在建设中哦");
                break;
            case R.id.iv_course_change:
                UMengUtils.onEvent("firstPage_map_click");
                showCourseChange();
                break;
            case R.id.iv_word_card:
                UMengUtils.onEvent("firstPage_wordBag_click");
                showWordCard();
                break;
            case R.id.iv_calendar:
                // Login type 1 gets a login prompt instead; otherwise a bought course opens the
                // calendar, and anything else, including a missing index, opens purchase.
                if (Utils.getLoginType() == 1) {
                    showLoginDialog();
                } else if (courseIndexInfo != null && courseIndexInfo.isBuy) {
                    UMengUtils.onEvent("firstPage_studyCalendar_click");
                    showCalendar();
                } else {
                    UMengUtils.onEvent("firstPage_buy_click");
                    showPurchase();
                }
                break;
            case R.id.ll_sign:
                // Action id 12 with no params; the result comes back through onGet as a
                // SignChallengeBoardInfo and opens the sign dialog.
                loadData(12, 2);
                break;
            case R.id.ll_user_name:
                UMengUtils.onEvent("firstPage_avatar_click");
                showProfile();
                break;
        }
    }

    /**
     * Each screen opened from the header pauses the map music before the new fragment is shown.
     */
    private void showWordCard() {
        stopMapMusic();
        showFragment(newFragment(getContext(), WordCardFragment.class));
    }

    private void showCalendar() {
        stopMapMusic();
        showFragment(newFragment(getContext(), CourseCalenderFragment.class));
    }

    private void showPurchase() {
        stopMapMusic();
        showFragment(newFragment(getContext(), CoursePurchaseFragment.class));
    }

    /**
     * The current map id goes in as "map_id"; when the panel closes, a different choice triggers
     * loadData with id 0, which replaces courseList with the chosen map instead of merging it.
     */
    private void showCourseChange() {
        stopMapMusic();
        final CourseChangeFragment changeFragment = (CourseChangeFragment)
                newFragment(getContext(), CourseChangeFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("map_id", currentMapId);
        changeFragment.setArguments(bundle);
        changeFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                int mapId = changeFragment.getMapId();
                if (mapId != currentMapId) {
                    loadData(0, 2, mapId);
                }
            }
        });
        showFragment(changeFragment);
    }

    private void showProfile() {
        stopMapMusic();
        showFragment((MineProfileFragment) BaseUIFragment.newFragment(getContext(), MineProfileFragment.class));
    }

    private void showLoginDialog() {
        // Only button index 0 opens the phone login with "is_from_tour" set; every press dismisses
        // the dialog.
        DialogUtils.showCommonDialog(getContext(), "快去登录吧", "登录后会解锁更精彩的内容哦", "登录", "", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(com.cyvorio.rc.commons.xutils.FrameDialog entity, int btnIndex) {
                if (btnIndex == 0) {
                    stopMapMusic();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_from_tour", true);
                    LoginCheckPhoneFragment fragment = (LoginCheckPhoneFragment) newFragment(getContext(), LoginCheckPhoneFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
                entity.dismiss();
            }
        }).show(this);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible && updateChecked) {
            playMapMusic();
        } else {
            stopMapMusic();
        }
    }
    /**
     * Set by the first back press and cleared 2000 later. A second press while it is still set
     * exits the app.
     */
    private boolean backPressedOnce = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backPressedOnce) {
                ((App) BaseApp.getApp()).exitApp();
                getActivity().finish();
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtil.showShortToast(getContext(), "再按一次后退键退出程序");
                }
                backPressedOnce = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onStartImpl() {
        super.onStartImpl();
        if (getActivity() != null && getActivity() instanceof NavigateActivity
                && ((NavigateActivity) getActivity()).getTopFragment() instanceof MainHomeworkFragment) {
            playMapMusic();
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        if (getActivity() != null && getActivity() instanceof NavigateActivity
                && ((NavigateActivity) getActivity()).getTopFragment() instanceof MainHomeworkFragment) {
            stopMapMusic();
        }
    }

    /**
     * The preference is reset synchronously, then the engine starts on a new thread so the UI is
     * not blocked; any exception is printed and reported as an initOralEngineError event.
     */
    private void initOralEngine() {
        AppPreferences.setIntValue("key_type_oral_en", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OralEvalServiceHelper.getInstance().initEngine(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    UMengUtils.onEvent("initOralEngineError");
                }
            }
        }).start();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(EnActionUtils.friendAction);
        if (EnActionUtils.userInfoChange.equals(action)) {
            loadData(0, 2, currentMapId);
        } else if (EnActionUtils.mainHomeGuideShow.equals(action)) {
            friendsNotifyEnabled = true;
            sendRefreshBroadcast();
        } else if (EnActionUtils.tokenInvalid.equals(action)) {
            logoutToWelcome();
        }
    }

    /**
     * Clears the stored user and the fragment stack, shows the welcome screen without animation,
     * then finishes this fragment.
     */
    private void logoutToWelcome() {
        loginService.clearUser();
        removeAllFragment();
        LoginWelcomeFragment fragment = (LoginWelcomeFragment) newFragment(getContext(), LoginWelcomeFragment.class);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(fragment);
        finish();
    }

    /**
     * Both music helpers do nothing while the audio service is null; the map music is played under
     * this class's name and set to loop.
     */
    private void playMapMusic() {
        if (audioService != null) {
            audioService.playWithFallback(MainHomeworkFragment.class.getName(), "english_audio/bgm-map.mp3", true);
        }
    }

    private void stopMapMusic() {
        if (audioService != null) {
            audioService.pause();
        }
    }

    /**
     * Callbacks may arrive off the UI thread, so both post their work. A found version shows the
     * upgrade dialog, and any check result requests the guide broadcast.
     */
    private CheckVersionListener versionCheckListener = new CheckVersionListener() {
        @Override
        public void onVersionFound(boolean result, OnlineVersion onlineVersion) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showUpgradeDialog();
                }
            });
        }

        @Override
        public void onCheckResult(boolean result, int errcode) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendRefreshBroadcast();
                }
            });
        }
    };

    /**
     * After a 500 delay, sends showMainGuide to the friend fragments listed in getFriendsTags;
     * nothing is sent while friendsNotifyEnabled is false.
     */
    private void sendRefreshBroadcast() {
        if (friendsNotifyEnabled) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString(EnActionUtils.friendAction, EnActionUtils.showMainGuide);
                    notifyFriendsDataChange(bundle);
                }
            }, 500);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MapFragment.class};
    }

    /**
     * Does nothing when no version is known. Download saves to external storage as the version
     * string plus ".apk". A version of type 2 closes the activity and this fragment whichever
     * button is pressed, and cancelling one also exits the app; cancelling any other type sends
     * the guide broadcast instead.
     */
    private void showUpgradeDialog() {
        if (updateService.getVersion() != null) {
            final CommonDialog dialog = DialogUtils.showCommonDialog(getContext(), "升级版本", updateService.getVersion().description,
                    "下载安装", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(com.cyvorio.rc.commons.xutils.FrameDialog entity, int btnIndex) {
                            if (btnIndex == 0) {
                                if (updateService == null || updateService.getVersion() == null) {
                                    return;
                                }
                                PackageUpdateTask task = new PackageUpdateTask();
                                task.setOnUpdateProgressListener(updateProgressListener);
                                File file = new File(Environment.getExternalStorageDirectory(), updateService.getVersion().version + ".apk");
                                task.execute(new String[]{updateService.getVersion().downloadUrl, file.getAbsolutePath()});
                                if (updateService.getVersion().type == 2) {
                                    getActivity().finish();
                                    MainHomeworkFragment.this.finish();
                                }
                            } else {
                                if (updateService.getVersion().type == 2) {
                                    ((App) BaseApp.getApp()).exitApp();
                                    getActivity().finish();
                                    MainHomeworkFragment.this.finish();
                                } else {
                                    sendRefreshBroadcast();
                                }

                            }
                            entity.dismiss();
                        }
                    });
            // Touching outside does not close the dialog, so one of its two buttons must decide.
            dialog.setSubTitleGravity(Gravity.LEFT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(null);
        }
    }

    /**
     * The download task may report from another thread, so each callback posts to the UI thread;
     * progress is applied only once a dialog exists, and success or failure dismisses it if it is
     * showing.
     */
    PackageUpdateTask.OnUpdateProgressListener updateProgressListener = new PackageUpdateTask.OnUpdateProgressListener() {
        @Override
        public void onUpdateStarted() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDownloadProgress();
                }
            });
        }

        @Override
        public void onProgressChanged(final int progress) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onUpdateSuccess() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onUpdateFailed() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Any dialog already showing is dismissed first so a restarted download never stacks two. The
     * maximum of 100 matches the progress values forwarded by onProgressChanged.
     */
    private void showDownloadProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("下载更新");
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

}
