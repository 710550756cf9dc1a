/*
 * Shows a carnival ranking screen where the user switches between a weekly and a total range and
 * between class and whole-area scope, then reloads the list for that choice. onCreateImpl reads
 * the lesson day from the arguments, and onViewCreatedImpl wires one shared click listener, sizes
 * the content box and starts the first load. The fields timeRange and rankScope are the shared
 * state: click handling and the indicator animation change them, and onProcess reads them to build
 * the request URL. onGet and onFail then switch between the list, the empty layout and the time
 * text.
 */
package com.cyvorio.en.question.carnival;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.OnlineRankListInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.utils.ViewUtil;

/**
 * 嘉年华榜单页面
 */
public class CarnivalRankingListFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * 班级/全区指示器移动距离，动画使用
     */
    private static final int indicatorWidth = UIUtils.dip2px(89.0F);

    /**
     * 返回按钮
     */
    @AttachViewId(R.id.iv_back)
    public ImageView backIcon;

    /**
     * 顶部切换标签：周榜
     */
    @AttachViewId(R.id.tv_week_rank)
    public TextView weekRankView;

    /**
     * 顶部切换标签：总榜
     */
    @AttachViewId(R.id.tv_all_rank)
    public TextView allRankView;

    /**
     * 顶部切换标签：班级
     */
    @AttachViewId(R.id.iv_class_type)
    public ImageView classTypeIcon;

    /**
     * 顶部切换标签：全区
     */
    @AttachViewId(R.id.iv_all_type)
    public ImageView allTypeIcon;

    /**
     * 时间区域
     */
    @AttachViewId(R.id.layout_rank_list_time)
    public LinearLayout timeLayout;

    /**
     * 时间文本
     */
    @AttachViewId(R.id.tv_rank_list_time)
    public EnTextView timeText;

    /**
     * 排行榜
     */
    @AttachViewId(R.id.rv_rank_list)
    public RecyclerView rankList;

    /**
     * 无数据布局
     */
    @AttachViewId(R.id.layout_no_data)
    public View noDataLayout;

    /**
     * 内容背景
     */
    @AttachViewId(R.id.ll_rank_list_content_bg)
    public View contentBg;

    /**
     * 内容区域
     */
    @AttachViewId(R.id.fr_rank_list_content)
    public FrameLayout contentFrame;

    /**
     * 时间状态栏
     */
    @AttachViewId(R.id.ll_time_status)
    public View timeStatusLayout;

    /**
     * 班级全区顶部选择器移动view
     */
    @AttachViewId(R.id.iv_select_mover)
    public ImageView selectMover;

    /**
     * 课程日期
     */
    private String lessonDay;

    /**
     * 榜单时间范围：1=周榜，2=总榜
     */
    private int timeRange = 1;

    /**
     * 选择班级或全区：1=班级，2=全区
     */
    private int rankScope = 1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            // Without arguments lessonDay stays null and is passed to the URL builder as it is.
            lessonDay = getArguments().getString("lesson_day");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_carnival_rank_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backIcon.setOnClickListener(tabClickListener);
        weekRankView.setOnClickListener(tabClickListener);
        allRankView.setOnClickListener(tabClickListener);
        classTypeIcon.setOnClickListener(tabClickListener);
        allTypeIcon.setOnClickListener(tabClickListener);

        // The layout manager is set here, before onGet attaches any adapter.
        rankList.setLayoutManager(new LinearLayoutManager(getContext()));
        adjustContentSize();

        loadDefaultData(2);
    }

    /**
     * 重新于屏幕内调整内容大小
     */
    private void adjustContentSize() {
        int screenW = ViewUtil.getRealWidth(getContext());
        int marginH = UIUtils.dip2px(42.0F);
        // The usable width leaves 42dp of horizontal margin, while the height uses the full real
        // screen height.
        screenW = screenW - marginH;
        int screenH = ViewUtil.getRealHeight(getContext());

        int boxH = screenH;
        // The box keeps a 1250:744 aspect ratio and fits whichever side is tighter. For example,
        // on a 1920x1080 screen with a 126px margin, screenW is 1794 and boxW is 1080*1250/744 =
        // 1814. That is wider than 1794, so boxW becomes 1794 and boxH becomes 1794*744/1250 =
        // 1067.
        int boxW = (int) (screenH * 1250f / 744f);
        if (boxW > screenW) {
            boxW = screenW;
            boxH = (int) (screenW * 744f / 1250f);
        }

        contentBg.getLayoutParams().width = boxW;
        contentBg.getLayoutParams().height = boxH;
        // The inner frame keeps fixed fractions of the box: 483/613 of its width and 226/375 of
        // its height.
        contentFrame.getLayoutParams().width = (int) (boxW * 483f / 613f);
        contentFrame.getLayoutParams().height = (int) (boxH * 226f / 375f);
    }


    /**
     * 点击事件监听
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_class_type:
                    // The guard makes a tap on the scope that is already selected do nothing, with
                    // no animation and no reload. rankScope changes before animateMover starts,
                    // because the animation reads it to pick the direction.
                    if (rankScope == 2) {
                        rankScope = 1;
                        animateMover();
                    }
                    break;
                case R.id.iv_all_type:
                    if (rankScope == 1) {
                        rankScope = 2;
                        animateMover();
                    }
                    break;
                case R.id.tv_week_rank:
                    // Range tabs reload on every tap, even when that range is already selected.
                    // Only the background swap and the state change are guarded.
                    timeLayout.setVisibility(View.VISIBLE);
                    if (timeRange == 2) {
                        timeStatusLayout.setBackgroundResource(R.drawable.bg_rank_select_week);
                        timeRange = 1;
                    }
                    loadDefaultData(2);
                    break;
                case R.id.tv_all_rank:
                    // The time area is hidden for the total range, so onGet never needs to clear
                    // the time text in that case.
                    timeLayout.setVisibility(View.INVISIBLE);
                    if (timeRange == 1) {
                        timeStatusLayout.setBackgroundResource(R.drawable.bg_rank_select_total);
                        timeRange = 2;
                    }
                    loadDefaultData(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 执行班级全区指示动画
     */
    private void animateMover() {
        // The animation runs from 0 to indicatorWidth over 200 ms and moves the indicator by the
        // left margin.
        ValueAnimator animator = ValueAnimator.ofInt(0, indicatorWidth);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectMover.getLayoutParams();

                // Moving to class, the margin shrinks from indicatorWidth to 0. Moving to all, it
                // grows from 0 to indicatorWidth. In both cases the icon is swapped once the value
                // passes halfway, for example at 45dp of the 89dp move.
                if (rankScope == 1) {
                    params.setMargins(indicatorWidth - value, 0, 0, 0);
                    if (value >= indicatorWidth / 2) {
                        selectMover.setImageResource(R.mipmap.icon_class_selected);
                    }
                } else {
                    params.setMargins(value, 0, 0, 0);
                    if (value >= indicatorWidth / 2) {
                        selectMover.setImageResource(R.mipmap.icon_all_selected);
                    }
                }
                selectMover.setLayoutParams(params);

                // The list reloads only on the frame where the value reaches the end value, so the
                // request uses the new rankScope after the indicator has settled.
                if (value == indicatorWidth) {
                    loadDefaultData(2);
                }
            }
        });
        animator.start();
    }

    @Override
    public BaseObject onProcess(int actionType, int pageSize, Object... objects) {
        DataAcquirer<OnlineRankListInfo> dataAcquirer = new DataAcquirer<>();
        // Scope and range are sent as numeric strings. For example, class scope with the weekly
        // range gives "1" and "1".
        String url = OnlineServices.getPkRankListUrl(lessonDay, String.valueOf(rankScope), String.valueOf(timeRange));
        return dataAcquirer.get(url, new OnlineRankListInfo());
    }

    @Override
    public void onGet(int actionType, int pageSize, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, pageSize, baseObject, objects);
        OnlineRankListInfo rankListInfo = (OnlineRankListInfo) baseObject;
        // A null result or an empty list shows the no-data layout in place of the list.
        if (rankListInfo == null || rankListInfo.rankList.size() <= 0) {
            rankList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            rankList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

            // A new adapter is built for each result and is given rankScope, so rows can differ
            // between class and all-area lists.
            CarnivalRankListAdapter adapter = new CarnivalRankListAdapter(getContext(), rankListInfo.rankList, rankScope);
            rankList.setAdapter(adapter);
        }

        // 本周周榜
        if (rankListInfo != null && timeRange == 1) {
            timeText.setText(rankListInfo.rankStart + " ~ " + rankListInfo.rankEnd);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFail(int actionType, int pageSize, BaseObject baseObject, Object... objects) {
        super.onFail(actionType, pageSize, baseObject, objects);
        // After a failure the time text stays hidden until a later successful weekly load shows it
        // again.
        timeText.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        rankList.setVisibility(View.GONE);

    }
}
