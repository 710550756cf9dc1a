/*
 * Shows a horizontally scrolling course map. A lesson list sits in front, and three background
 * strips plus a line strip follow its scroll at fixed fractions of its speed. Course data arrives
 * as a serialized argument, is read when the view is built to set up the adapters, and
 * refreshMapPosition then fills the lessons, finds the current one and scrolls to it after a
 * delay. Taps on lessons lead to course, carnival or practice screens, a purchase dialog or a
 * toast. A chain of first-run guides, tracked by preference flags, is driven by showGuide and the
 * guide dismissal listener, and progress is reported through MapCallBack.
 */
package com.cyvorio.en.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.LessonStatusInfo;
import com.cyvorio.en.beans.OnlineMainCourseIndexInfo;
import com.cyvorio.en.dialog.HolidayDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.adapter.LineAdapter;
import com.cyvorio.en.modules.main.adapter.MainHomeworkAdapter;
import com.cyvorio.en.modules.main.adapter.MainHomeworkBgAdapter;
import com.cyvorio.en.modules.main.guide.GeneralEmptyComponent;
import com.cyvorio.en.modules.main.guide.GeneralHomeFirstComponent;
import com.cyvorio.en.modules.main.guide.GeneralPKComponent;
import com.cyvorio.en.modules.payment.CoursePurchaseFragment;
import com.cyvorio.en.question.QuestionGuideFragment;
import com.cyvorio.en.question.carnival.CarnivalEntranceFragment;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * The three background strips are never dragged by the user, because touchBlocker consumes
     * their touches; they move only through scrollBy calls in scrollListener.
     */
    @AttachViewId(R.id.rv_back_level_bg)
    private RecyclerView backLevelBgList;

    @AttachViewId(R.id.rv_middle_level_bg)
    private RecyclerView middleLevelBgList;

    @AttachViewId(R.id.rv_front_level_bg)
    private RecyclerView frontLevelBgList;

    /**
     * Kept in step with the lesson list at full speed; its adapter is created in
     * refreshMapPosition because its item count depends on the lesson count.
     */
    @AttachViewId(R.id.rv_line)
    private RecyclerView lineList;

    @AttachViewId(R.id.rv_main_homework)
    private RecyclerView homeworkList;

    /**
     * The two arrows point back to the current lesson when it is scrolled off screen. Tapping
     * either one scrolls the lesson list back to currentPosition.
     */
    @AttachViewId(R.id.iv_back_today_left)
    private LottieAnimationView todayLeftIcon;

    @AttachViewId(R.id.iv_back_today_right)
    private LottieAnimationView todayRightIcon;

    private LineAdapter lineAdapter;
    private MainHomeworkAdapter homeworkAdapter;
    private MapCallBack callBack;
    private OnlineMainCourseIndexInfo courseInfo;

    /**
     * Adapter position of the current lesson, equal to its index in lessonStatusList plus one. For
     * example, a current lesson at index 4 gives position 5. It stays 1 when no lesson is flagged
     * current.
     */
    private int currentPosition = 1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // The "mapInfo" argument must be present, because onViewCreatedImpl reads courseInfo.currentMapId
        // without a null check.
        courseInfo = (OnlineMainCourseIndexInfo) getArguments().getSerializable("mapInfo");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_map, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The map id drives several choices below: map 1 gets no start item, different paddings
        // and a different LineAdapter flag. showGuide runs the guide sequence only for map 1.
        int courseStage = courseInfo.currentMapId;
        backLevelBgList.setOnTouchListener(touchBlocker);
        backLevelBgList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The layer numbers 1, 2 and 3 passed to MainHomeworkBgAdapter match the back, middle and
        // front strips.
        backLevelBgList.setAdapter(new MainHomeworkBgAdapter(getContext(), 1, courseStage));

        middleLevelBgList.setOnTouchListener(touchBlocker);
        middleLevelBgList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        middleLevelBgList.setAdapter(new MainHomeworkBgAdapter(getContext(), 2, courseStage));

        frontLevelBgList.setOnTouchListener(touchBlocker);
        frontLevelBgList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        frontLevelBgList.setAdapter(new MainHomeworkBgAdapter(getContext(), 3, courseStage));

        homeworkList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        homeworkAdapter = new MainHomeworkAdapter(getContext());
        homeworkAdapter.setNoStartItem(courseStage == 1);
        homeworkAdapter.setOnItemClickListener(new MainHomeworkAdapter.OnItemClickListener() {
            @Override
            public void onLessonClick(LessonStatusInfo itemInfo) {
                // Status 3 is handled as locked in every branch below, as the inline comments
                // mark.
                int lessonStatus = itemInfo.status;
                // A zero current course day together with an empty map level is treated as a failed load, and no
                // navigation happens.
                if (courseInfo.currentCourseDay == 0 && TextUtils.isEmpty(courseInfo.currentMapLevel)) {
                    ToastUtil.showLongToast(getContext(), "数据请求失败，请退出重试");
                    return;
                }
                // For an unbought course with login type 0, a locked lesson opens the purchase
                // dialog. This check comes before the type checks, so locked carnival and practice
                // items also get the dialog instead of their own toast.
                if (!courseInfo.isBuy && Utils.getLoginType() == 0 && lessonStatus == 3) {
                    showBuyCourseDialog();
                    return;
                }
                // Type 3 opens the carnival entrance and type 4 the practice entrance. Any other
                // unlocked type logs "firstPage_stage_click" with the lesson day as "section" and
                // opens the course directory. The day is passed on as a string.
                if (itemInfo.type == 3) { //狂欢节
                    if (lessonStatus == 3) {//锁
                        ToastUtil.showLongToast(getContext(), "还没到开放时间哦");
                    } else {
                        openCarnival("" + itemInfo.lessonDay);
                    }
                } else if (itemInfo.type == 4) {//练练
                    if (lessonStatus == 3) {//锁
                        ToastUtil.showLongToast(getContext(), "还没到开放时间哦");
                    } else {
                        openPractiveLesson("" + itemInfo.lessonDay);
                    }
                } else if (lessonStatus == 3) {//锁
                    ToastUtil.showLongToast(getContext(), "课程尚未解锁哦");
                } else {
                    HashMap<String, String> stats = new HashMap<String, String>();
                    stats.put("section", itemInfo.lessonDay + "");
                    UMengUtils.onEventWithParams("firstPage_stage_click", stats);
                    openCourseDirectory("" + itemInfo.lessonDay);
                }
            }

            @Override
            public void onWelcomeClick() {
                // An empty openCartoonVideo makes this a no-op; only a non-empty URL opens
                // QuestionGuideFragment in answer type 4.
                if(courseInfo == null){
                    ToastUtil.showLongToast(getContext(), "数据请求失败");
                    return;
                }
                String videoUrl = courseInfo.openCartoonVideo;
                if (!TextUtils.isEmpty(videoUrl)) {
                    Bundle args = new Bundle();
                    args.putInt("question_answer_type", 4);
                    args.putString("question_guide_video", videoUrl);
                    QuestionGuideFragment fragment = (QuestionGuideFragment) BaseUIFragment.newFragment(getActivity(), QuestionGuideFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
            }

            @Override
            public void onStartClick() {
                // The start and end items only forward to the host; nothing happens if setCallBack
                // has not been called.
                if (null != callBack) {
                    callBack.onHomeRequested();
                }
            }

            @Override
            public void onEndClick() {
                if (null != callBack) {
                    callBack.onPurchaseRequested();
                }
            }
        });
        // Only the layout manager is set here. The adapter is attached in refreshMapPosition once
        // the lesson count is known.
        lineList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        homeworkList.setAdapter(homeworkAdapter);
        // The listener is attached only to the lesson list, which drives every other strip.
        homeworkList.addOnScrollListener(scrollListener);

        todayLeftIcon.setScale(0.5f);
        todayLeftIcon.useHardwareAcceleration();
        todayLeftIcon.setOnClickListener(this);

        todayRightIcon.setScale(0.5f);
        todayRightIcon.useHardwareAcceleration();
        todayRightIcon.setOnClickListener(this);
        // In both cases the line strip starts 80 dp to the right of the lesson list: map 1 uses
        // 135 − 55 = 80, and other maps use 80 − 0 = 80.
        if (courseStage == 1) {
            homeworkList.setPadding(UIUtils.dip2px(55), 0, 0, 0);
            lineList.setPadding(UIUtils.dip2px(135), 0, UIUtils.dip2px(80), 0);
        } else {
            homeworkList.setPadding(0, 0, 0, 0);
            lineList.setPadding(UIUtils.dip2px(80), 0, UIUtils.dip2px(80), 0);
        }
        // Must run after homeworkAdapter exists and lineList has its layout manager, since it
        // feeds both.
        refreshMapPosition();
    }

    private void showBuyCourseDialog() {
        // Button index 0 opens the purchase screen, and the dialog is dismissed whichever button
        // was pressed.
        DialogUtils.showCommonDialog(getContext(), "需要开通完整课程", "现在还有限时优惠，快去看看吧", "去开通", "", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int button) {
                if (0 == button) {
                    openPurchase();
                }
                dialog.dismiss();
            }
        }).show(null);
    }

    /**
     * Returning true consumes every touch event, so the user cannot drag the strips this is
     * attached to.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Loads the lesson list into the lesson adapter, records the current position, sizes the line
     * strip and schedules the first scroll. Every lesson is checked, so if several are flagged
     * current, the last one wins.
     */
    private void refreshMapPosition() {
        ArrayList<LessonStatusInfo> lessonList = courseInfo.lessonStatusList;
        homeworkAdapter.setLessonList(lessonList);

        for (int i = 0; i < lessonList.size(); i++) {
            if (lessonList.get(i).isCurrent) {
                currentPosition = i + 1;
            }
        }

        // The line adapter always has one item fewer than the lesson adapter; for example, 12
        // lesson items give 11. It is created once, and later calls only update its count.
        if (lineAdapter == null) {
            lineAdapter = new LineAdapter(homeworkAdapter.getItemCount() - 1, courseInfo.currentMapId == 1);
            lineList.setAdapter(lineAdapter);
        } else {
            lineAdapter.setItemCount(homeworkAdapter.getItemCount() - 1);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) todayRightIcon.getLayoutParams();
        // The right arrow's right margin is 261 dp when the sign button is shown and 176 dp
        // otherwise.
        if (courseInfo.isShowSignBtn) {
            layoutParams.rightMargin = UIUtils.dip2px(261);
        } else {
            layoutParams.rightMargin = UIUtils.dip2px(176);
        }

        // The scroll is posted 200 ms later, after the adapters above have received their data.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With the third guide still unseen, or no current course, every strip is reset to
                // the start. This keeps the lesson list's first child on screen for
                // showThirdGuide, which targets getChildAt(0). Each strip is reset separately
                // because scrollToPosition jumps are not mirrored by scrollListener's idle check.
                boolean isFirst = AppPreferences.getBoolean("guide_type_third", true);
                if (courseInfo.hasCurrentCourse && !isFirst) {
                    homeworkList.smoothScrollToPosition(currentPosition);
                } else {
                    homeworkList.scrollToPosition(0);
                    frontLevelBgList.scrollToPosition(0);
                    middleLevelBgList.scrollToPosition(0);
                    backLevelBgList.scrollToPosition(0);
                    lineList.scrollToPosition(0);
                }
            }
        }, 200);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // background layers follow at different speeds for a parallax effect
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                backLevelBgList.scrollBy((int) (dx * 0.4), dy);
                middleLevelBgList.scrollBy((int) (dx * 0.6), dy);
                frontLevelBgList.scrollBy((int) (dx * 0.8), dy);
                lineList.scrollBy(dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The today arrows exist only when hasCurrentCourse is set, and they are updated only when
            // scrolling stops. Left shows when today is off the left edge, right when it is off
            // the right edge.
            if (courseInfo.hasCurrentCourse) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // For example, with currentPosition 5: visible items 7–10 show only the left
                    // arrow, items 1–4 show only the right arrow, and items 3–8 hide both.
                    if (firstVisibleItem > currentPosition) {
                        todayLeftIcon.setVisibility(View.VISIBLE);
                    } else {
                        todayLeftIcon.setVisibility(View.GONE);
                    }
                    if (lastVisibleItem < currentPosition) {
                        todayRightIcon.setVisibility(View.VISIBLE);
                    } else {
                        todayRightIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_today_left:
            case R.id.iv_back_today_right:
                // Both arrows do the same thing. The smooth scroll ends in an idle state, which
                // lets scrollListener hide the arrows again.
                homeworkList.smoothScrollToPosition(currentPosition);
                break;
        }
    }

    /**
     * Each open method first reports onGuideStateChanged(false) to the host, then shows the next
     * fragment with the lesson day under "lesson_day".
     */
    private void openCourseDirectory(String day) {
        if (null != callBack) {
            callBack.onGuideStateChanged(false);
        }
        Bundle args = new Bundle();
        args.putString("lesson_day", day);
        BaseUIFragment<?> fragment = newFragment(getContext(), CourseDirectoryFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void openCarnival(String day) {
        if (null != callBack) {
            callBack.onGuideStateChanged(false);
        }
        Bundle args = new Bundle();
        args.putString("lesson_day", day);
        BaseUIFragment<?> fragment = newFragment(getContext(), CarnivalEntranceFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void openPractiveLesson(String day) {
        if (null != callBack) {
            callBack.onGuideStateChanged(false);
        }
        Bundle args = new Bundle();
        args.putString("lesson_day", day);
        // PractiveLessonEnterFragment reads "lesson_day" to build its entrance request.
        BaseUIFragment<?> fragment = newFragment(getContext(), PractiveLessonEnterFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * Opens the purchase screen with no arguments, after the same guide-state report as the other
     * open methods.
     */
    private void openPurchase() {
        if (null != callBack) {
            callBack.onGuideStateChanged(false);
        }
        CoursePurchaseFragment fragment = (CoursePurchaseFragment) newFragment(getContext(), CoursePurchaseFragment.class);
        showFragment(fragment);
    }

    /**
     * Chains the guides together. Dismissing the first scrolls 1080 dp right and shows the next
     * guide after 500 ms. Dismissing the second scrolls back to the start and waits the same 500
     * ms. Dismissing the third calls showGuide at once. Because showGuide clears each flag as its
     * guide is shown, every call moves on to the following step.
     */
    private GuideBuilder.OnVisibleChangeListener guideListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onShown(String guideType) {
            if (null != callBack) {
                callBack.onGuideStageChanged(guideType);
            }
        }

        @Override
        public void onDismiss(String guideType) {
            if (guideType.equals("guide_type_first")) {
                homeworkList.smoothScrollBy(UIUtils.dip2px(1080), 0);

                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide();
                    }
                }, 500);
            } else if (guideType.equals("guide_type_second")) {
                homeworkList.smoothScrollToPosition(0);
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide();
                    }
                }, 500);
            } else if (guideType.equals("guide_type_third")) {
                showGuide();
            }
        }
    };

    private void showGuide() {
        // On map 1, each guide is shown at most once, since its flag is cleared right after
        // showing. When all three flags are cleared, the final branch runs. On other maps the
        // guides are skipped and all three flags are cleared, so they read false afterwards on any
        // map.
        if (courseInfo.currentMapId == 1) {
            if (AppPreferences.getBoolean("guide_type_first", true)) {
                showFirstGuide();
                AppPreferences.setBoolean("guide_type_first", false);
            } else if (AppPreferences.getBoolean("guide_type_second", true)) {
                showSecondGuide();
                AppPreferences.setBoolean("guide_type_second", false);
            } else if (AppPreferences.getBoolean("guide_type_third", true)) {
                showThirdGuide();
                AppPreferences.setBoolean("guide_type_third", false);
            } else {
                // End of the sequence: the holiday dialog may appear, then a scroll to the current
                // lesson is posted after 200 ms if there is one, and the host is told the guides
                // are finished.
                showHolidayDialog();
                AppPreferences.setBoolean("guide_type_first", false);
                AppPreferences.setBoolean("guide_type_second", false);
                AppPreferences.setBoolean("guide_type_third", false);
                if (courseInfo.hasCurrentCourse){
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            homeworkList.smoothScrollToPosition(currentPosition);
                        }
                    }, 200);
                }
                if (null != callBack){
                    callBack.onGuideStateChanged(true);
                }
            }
        } else {
            showHolidayDialog();
            AppPreferences.setBoolean("guide_type_first", false);
            AppPreferences.setBoolean("guide_type_second", false);
            AppPreferences.setBoolean("guide_type_third", false);
            if (courseInfo.hasCurrentCourse){
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        homeworkList.smoothScrollToPosition(currentPosition);
                    }
                }, 200);
            }
            if (null != callBack){
                callBack.onGuideStateChanged(true);
            }
        }
    }

    private void showFirstGuide() {
        new GuideBuilder(getActivity())
                .setFullScreen(true)
                .setAlpha(180)
                .setAnimationId(0)
                .setHighlightPadding(75)
                .addComponent(new GeneralEmptyComponent("guide_type_first"))
                .setOnVisibleChangeListener(guideListener, "guide_type_first")
                .show(getActivity());
    }

    private void showSecondGuide() {
        // Centres a 164 dp band vertically and raises it by 3 dp. For example, a 1920 px screen at
        // density 3 gives (1920 − 492) / 2 − 9 = 705 px. The other three rectangle values are
        // fixed dp sizes.
        int top = (UIUtils.getScreenHeight(getActivity()) - UIUtils.dip2px(164)) / 2 - UIUtils.dip2px(3);
        new GuideBuilder(getActivity())
                .setTargetRect(UIUtils.dip2px(130), top, UIUtils.dip2px(90), UIUtils.dip2px(90))
                .setHighlightCorner(3)
                .setAlpha(180)
                .setAnimationId(0)
                .setHighlightPadding(50)
                .addComponent(new GeneralPKComponent())
                .setOnVisibleChangeListener(guideListener, "guide_type_second")
                .show(getActivity());
    }

    /**
     * Needs the lesson list to have at least one laid-out child, which the reset to position 0 in
     * refreshMapPosition provides when this guide is still unseen.
     */
    private void showThirdGuide() {
        new GuideBuilder(getActivity())
                .setTargetView(homeworkList.getChildAt(0).findViewById(R.id.tv_item_index))
                .setHighlightCorner(8)
                .setAlpha(180)
                .setAnimationId(0)
                .setHighlightPadding(50)
                .addComponent(new GeneralHomeFirstComponent())
                .setOnVisibleChangeListener(guideListener, "guide_type_third")
                .show(getActivity());
    }

    private void showHolidayDialog() {
        // Shown at most once per stored preference: only when the course is flagged as a holiday
        // and "guide_holiday_dialog_type" still has its default true. The flag is cleared before
        // the dialog opens.
        if (courseInfo != null && courseInfo.isHoliday) {
            if( AppPreferences.getBoolean("guide_holiday_dialog_type", true)) {
                AppPreferences.setBoolean("guide_holiday_dialog_type", false);
                HolidayDialog dialog = (HolidayDialog) com.cyvorio.en.dialog.base.FrameDialog.createDialog(getActivity(), com.cyvorio.en.dialog.HolidayDialog.class, 0, null);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show(null);
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(EnActionUtils.friendAction);
        // Only a broadcast carrying the showMainGuide action starts the guide sequence from
        // outside the guide chain; other actions are ignored here.
        if (EnActionUtils.showMainGuide.equals(action)) {
            showGuide();
        }
    }

    /**
     * May be left unset. Every use of callBack in this class checks for null first.
     */
    public void setCallBack(MapCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * onGuideStageChanged receives the guide type when a guide is shown. onGuideStateChanged gets
     * false when the map opens another screen and true when the guide sequence ends.
     */
    public interface MapCallBack {
        void onGuideStageChanged(String guideType);

        void onHomeRequested();

        void onPurchaseRequested();

        void onGuideStateChanged(boolean finish);
    }

}
