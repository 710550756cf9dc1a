/*
 * Shows the sign-in challenge board as a dialog. Its text, button label and day grid depend on the
 * board's status code, and the dialog drives joining and daily sign-in through its load callbacks.
 * createView reads the board and the report context from the bundle and renders them with
 * showBoardInfo. The join button or reloadSignDay starts a load; onProcess posts it to a URL
 * chosen by load type, and onGet stores the returned board, re-renders it and, after a sign-in,
 * plays the completion animations. boardInfo, fromReport and lessonDay are shared by rendering,
 * clicks and requests, and a rules panel is revealed by sliding the content's left margin.
 */
package com.cyvorio.en.modules.main.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.SignChallengeBoardInfo;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.modules.main.adapter.SignDaysAdapter;

import org.json.JSONObject;

/**
 * 描述：签到公告弹框
 */
public class SignDialog extends FrameDialog implements View.OnClickListener {

    private View rootView;
    private View contentLayout;
    private View showTipView;
    private TextView descText;
    private TextView giftNameText;
    private View dayLayout;
    private GridView dayGrid;
    private TextView joinText;
    private TextView bottomTipText;
    private View closeRuleView;
    private TextView giftRuleText;
    private TextView ruleDetailText;

    /**
     * Celebration animation, played only when a sign-in leaves the board at status 3; its end
     * listener in createView hides it again.
     */
    private LottieAnimationView successAnim;
    private LottieAnimationView todayCompleteAnim;
    private View closeView;

    /**
     * Distance the content slides to reveal the rules panel: 480 dp in pixels, computed once when
     * the class loads.
     */
    private static final int dialogWidth = UIUtils.dip2px(480.0F);

    /**
     * Created on the first render that shows the day grid, then reused by every later render.
     */
    private SignDaysAdapter daysAdapter;
    /**
     * Current board, replaced by each join or sign-in response and read by onJoinClicked and by
     * the completion animation's end listener.
     */
    private SignChallengeBoardInfo boardInfo;

    /**
     * Read from the bundle. When true, the in-progress button shares instead of closing, and
     * lessonDay is taken from the bundle.
     */
    private boolean fromReport;
    /**
     * Stays null unless the dialog was opened from a report. In that case JSONObject.put drops the
     * key, so the sign-in request is sent without lessonDay.
     */
    private String lessonDay;

    /**
     * Called when the join button is tapped on an in-progress board opened from a report, so it
     * must be set through setShareListener before that can happen.
     */
    private OnShareListener shareListener;

    /**
     * The bundle must be non-null and carry the board under "signInfo", because showBoardInfo
     * reads it before this method returns.
     */
    @Override
    public View createView(Bundle bundle) {
        View root = View.inflate(getActivityIn(), R.layout.layout_sign_dialog, null);
        rootView = root.findViewById(R.id.root_view);
        contentLayout = root.findViewById(R.id.layout_sign_content);
        showTipView = root.findViewById(R.id.iv_show_sign_tip);
        descText = (TextView) root.findViewById(R.id.tv_sign_desc);
        giftNameText = (TextView) root.findViewById(R.id.tv_gift_name);
        dayLayout = root.findViewById(R.id.layout_sign_day);
        dayGrid = (GridView) root.findViewById(R.id.gv_day);
        joinText = (TextView) root.findViewById(R.id.tv_join);
        bottomTipText = (TextView) root.findViewById(R.id.tv_bottom_tip);

        closeRuleView = root.findViewById(R.id.iv_close_rule);
        giftRuleText = (TextView) root.findViewById(R.id.tv_gift_name_rule);
        ruleDetailText = (TextView) root.findViewById(R.id.tv_rule_detail);

        successAnim = (LottieAnimationView) root.findViewById(R.id.lottie_cuccess);
        successAnim.setScale(0.5f);
        successAnim.useHardwareAcceleration();
        // Hides the success animation as soon as it finishes so it no longer covers the board.
        successAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                successAnim.setVisibility(View.GONE);
            }
        });

        todayCompleteAnim = (LottieAnimationView) root.findViewById(R.id.lottie_today_complete);
        todayCompleteAnim.setScale(0.5f);
        todayCompleteAnim.useHardwareAcceleration();

        closeView = root.findViewById(R.id.iv_close_dialog);
        // A tap on the backdrop view closes the dialog, the same as the close icon; see onClick.
        rootView.setOnClickListener(this);
        showTipView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        joinText.setOnClickListener(this);
        closeRuleView.setOnClickListener(this);

        boardInfo = (SignChallengeBoardInfo) bundle.getSerializable("signInfo");
        fromReport = bundle.getBoolean("isFromReport");
        if (fromReport) {
            lessonDay = bundle.getString("lesson_day");
        }
        // The first render runs here, so every view above must already be bound.
        showBoardInfo(boardInfo);
        return root;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getRootView().setBackgroundColor(getResources().getColor(R.color.color_B2000000));
    }

    /**
     * Sets the rule panel text, then the description, button and bottom tip for the status code,
     * then either the gift name or the day grid. A status outside 1 to 4 leaves the description
     * and button as an earlier render set them. Each highlighted number gets a 15 dp size span and
     * a color span over the same range. signDayCnt must also be non-null for statuses 2 to 4,
     * because its length is taken.
     */
    private void showBoardInfo(SignChallengeBoardInfo info) {
        giftRuleText.setText("本期礼品：" + info.giftName);
        ruleDetailText.setText(info.ruleDetail);
        if (info.status == 1) {
            //未开始
            joinText.setVisibility(View.VISIBLE);
            bottomTipText.setVisibility(View.GONE);
            // Span offsets are counted on this literal text. The prefix before signAwardDay is 18
            // characters, including the trailing space, so signAwardDay "7" gets [18, 19). Rewording
            // means recounting. signAwardDay must be non-null because its length is taken.
            Spannable spannable = new SpannableString("两周内，学完课程并在朋友圈分享签到 " + info.signAwardDay + " 天，获赠精美礼品");
            spannable.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(15.0F)),
                    18, 18 + info.signAwardDay.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff706f")),
                    18, 18 + info.signAwardDay.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            descText.setText(spannable);
            joinText.setText("参加挑战");
        } else if (info.status == 2) {
            //进行中
            joinText.setVisibility(View.VISIBLE);
            bottomTipText.setVisibility(View.GONE);
            // The prefix before currentSignDay is 7 characters, including the space.
            Spannable spannable = new SpannableString("今天是挑战第 " + info.currentSignDay + " 天哦，已经在朋友圈分享签到 " + info.signDayCnt + " 次");
            spannable.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(15.0F)),
                    7, 7 + info.currentSignDay.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff706f")),
                    7, 7 + info.currentSignDay.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // The text between the two numbers is 15 characters, so start = 7 + currentSignDay length
            // + 15. For currentSignDay "3", start is 23, and signDayCnt "2" spans [23, 24).
            int start = info.currentSignDay.length() + 8 + 14;
            spannable.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(15.0F)),
                    start, start + info.signDayCnt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff706f")),
                    start, start + info.signDayCnt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            descText.setText(spannable);
            // Opened from a report, the button becomes a share button with a leading icon;
            // otherwise its tap only closes the dialog (see onJoinClicked).
            if (fromReport) {
                joinText.setText("分享到朋友圈");
                joinText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_share_circle, 0, 0, 0);
            } else {
                joinText.setText("去完成课程");
            }
        } else if (info.status == 3) {
            //挑战成功
            joinText.setVisibility(View.GONE);
            // On success the join button is hidden and the bottom tip is shown instead, so no
            // button label is set here.
            bottomTipText.setVisibility(View.VISIBLE);
            // The prefix before signDayCnt is 8 characters, here and in the failure branch.
            Spannable spannable = new SpannableString("本次挑战共签到 " + info.signDayCnt + " 天，成功完成挑战。");
            spannable.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(15.0F)),
                    8, 8 + info.signDayCnt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff706f")),
                    8, 8 + info.signDayCnt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            descText.setText(spannable);
        } else if (info.status == 4) {
            //挑战失败
            joinText.setVisibility(View.VISIBLE);
            bottomTipText.setVisibility(View.GONE);
            Spannable spannable = new SpannableString("本次挑战共签到 " + info.signDayCnt + " 天，未完成挑战。");
            spannable.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(15.0F)),
                    8, 8 + info.signDayCnt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff706f")),
                    8, 8 + info.signDayCnt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            descText.setText(spannable);
            // switchOn decides whether a failed challenge can be retried; onJoinClicked branches
            // on the same flag.
            joinText.setText(info.switchOn ? "重新参加挑战" : "关闭");
        }

        if (info.status == 1) {
            giftNameText.setVisibility(View.VISIBLE);
            dayLayout.setVisibility(View.GONE);
            giftNameText.setText("本期礼品：" + info.giftName);
        } else {
            giftNameText.setVisibility(View.GONE);
            dayLayout.setVisibility(View.VISIBLE);
            // The adapter is built once, so a refresh after a join or sign-in only updates its
            // current day and list.
            if (daysAdapter == null) {
                daysAdapter = new SignDaysAdapter(getActivityIn());
                dayGrid.setAdapter(daysAdapter);
            }
            // currentSignDay must be a plain integer string here, or parseInt throws.
            daysAdapter.setCurrentDay(Integer.parseInt(info.currentSignDay));
            daysAdapter.setData(info.signList);
        }
    }

    /**
     * Moves the content from a zero left margin to -dialogWidth over 200 ms to reveal the rules
     * (show true), or back again (show false), rewriting the margin on each frame. The cast in the
     * listener requires contentLayout's layout params to be RelativeLayout params. Example:
     * halfway through a show, the margin is about -240 dp in pixels.
     */
    private void animateContent(boolean show) {
        ValueAnimator anim;
        if (show) {
            anim = ValueAnimator.ofInt(0, -dialogWidth);
        } else {
            anim = ValueAnimator.ofInt(-dialogWidth, 0);
        }
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int leftMargin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                params.setMargins(leftMargin, 0, 0, 0);
                contentLayout.setLayoutParams(params);
            }
        });
        anim.start();
    }

    /**
     * Load type 10 posts the common parameters to the join URL. Type 11 adds lessonDay and posts
     * to the sign-in URL. Both responses are parsed into a fresh SignChallengeBoardInfo. Any
     * exception is printed, and the base class result is returned instead.
     */
    @Override
    public BaseObject onProcess(int loadType, int actionType, Object... objects) {
        try {
            JSONObject postObject = OnlineServices.getCommonParams();
            String url = null;
            if (10 == loadType) {
                url = OnlineServices.getJoinChallengeUrl();
            } else if (11 == loadType) {
                url = OnlineServices.getDoSignUrl();
                postObject.put("lessonDay", lessonDay);
            }
            DataAcquirer<SignChallengeBoardInfo> acquirer = new DataAcquirer<>();
            return acquirer.post(url, postObject.toString(), new SignChallengeBoardInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onProcess(loadType, actionType, objects);
    }

    /**
     * A non-null result for load type 10 or 11 becomes the current board and is re-rendered, and a
     * sign-in (11) also starts the completion animation. A null result leaves the board and views
     * as they were.
     */
    @Override
    public void onGet(int loadType, int actionType, BaseObject baseObject, Object... objects) {
        super.onGet(loadType, actionType, baseObject, objects);
        if (baseObject != null && (10 == loadType || 11 == loadType)) {
            boardInfo = (SignChallengeBoardInfo) baseObject;
            showBoardInfo(boardInfo);
            if (11 == loadType) {
                playCompleteAnimation();
            }
        }
    }

    /**
     * Plays the today-complete animation and hides it when it ends. Only then does it check the
     * board that onGet has just stored, and it starts the success animation if that board has
     * status 3.
     */
    private void playCompleteAnimation() {
        todayCompleteAnim.setVisibility(View.VISIBLE);
        todayCompleteAnim.playAnimation();
        todayCompleteAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                todayCompleteAnim.setVisibility(View.GONE);
                if (boardInfo != null && boardInfo.status == 3) {
                    successAnim.setVisibility(View.VISIBLE);
                    successAnim.playAnimation();
                }
            }
        });
    }

    /**
     * Routes taps by view id. The tip icon slides the rules panel in, and the rule close icon
     * slides it back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
            case R.id.iv_close_dialog:
                finish();
                break;
            case R.id.iv_show_sign_tip:
                animateContent(true);
                break;
            case R.id.tv_join:
                onJoinClicked();
                break;
            case R.id.iv_close_rule:
                animateContent(false);
                break;
        }
    }

    /**
     * Acts on the current board's status. Status 1 and a retryable 4 start a join (load type 10).
     * Status 2 shares when opened from a report and closes otherwise. A non-retryable 4 closes,
     * and status 3 or any other value does nothing.
     */
    private void onJoinClicked() {
        if (boardInfo.status == 1) {
            // 开始挑战
            loadData(10, 2);
        } else if (boardInfo.status == 2) {
            // 分享朋友圈
            if (fromReport) {
                shareListener.onShare();
            } else {
                finish();
            }
        } else if (boardInfo.status == 4) {
            if (boardInfo.switchOn) {
                // 重新参加挑战
                loadData(10, 2);
            } else {
                finish();
            }
        }
    }

    /**
     * Starts the sign-in load (type 11). Its response refreshes the board and plays the completion
     * animation.
     */
    public void reloadSignDay() {
        loadData(11, 2);
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    /**
     * Supplied by the opener to carry out the share when the in-progress button is used from a
     * report.
     */
    public interface OnShareListener {
        void onShare();
    }
}
