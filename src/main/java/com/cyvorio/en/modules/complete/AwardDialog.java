/*
 * Shows the lesson reward sequence in a dialog. createView reads the lesson day, resource path,
 * the user's coin balance and a cap on added coins from the bundle. The caller must call
 * setAwardItems and setConfirmClick before show, which starts a one-second countdown that reveals
 * items one per tick and sums their "value" into coinCount. When the countdown ends the claim
 * button appears. Clicking it flies a coin along a curve and counts the dialog tally down and the
 * balance up by the capped amount. After a delay it calls the confirm callback, opens
 * ReportFragment with the lesson arguments and finishes the dialog.
 */
package com.cyvorio.en.modules.complete;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.modules.complete.adapter.AwardDialogAdapter;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.MoveImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>任务奖励</p>
 */
public class AwardDialog extends FrameDialog implements View.OnClickListener {

    private EnTextView integralView;
    private RecyclerView awardList;
    private EnTextView startCountView;
    private EnTextView startValueView;
    private LottieAnimationView recordAnimView;
    private LottieAnimationView iconAnimView;
    @AttachViewId(R.id.iv_move_view)
    private View moveView;
    @AttachViewId(R.id.tv_target_view)
    private View targetView;
    @AttachViewId(R.id.fl_coin)
    private View coinLayout;
    @AttachViewId(R.id.tv_user_coin)
    private TextView userCoinView;

    private View getButton;
    private RelativeLayout rewardLayer;

    private AwardDialogAdapter awardAdapter;
    private SetConfirmClick confirmClick;

    /**
     * Reward rows keyed by "name", "count" and "value"; each value must parse as an int because
     * onTick adds it to coinCount. setAwardItems replaces the whole list.
     */
    private List<Map<String, String>> awardItems = new ArrayList<>();

    private String lessonDay;
    private String homeworkResourcePath;

    /**
     * Running sum of revealed item values; it may exceed maxAddCoin, in which case only maxAddCoin
     * is credited.
     */
    private int coinCount = 0;
    /**
     * Coin balance before this reward, from the "totalCoin" argument; the balance count-up starts
     * from it.
     */
    private int totalCoin;
    /**
     * Upper bound on coins credited this time, from "maxAddCoin"; compared with coinCount both
     * when the coin starts flying and when it lands.
     */
    private int maxAddCoin;

    /**
     * Runs when the flying coin lands. It hides the overlay and caps the credit: coinCount 250
     * with maxAddCoin 120 credits 120 and shows a toast. It then counts the balance up from
     * totalCoin and waits 900 ms, longer than the 600 ms count animation, before handing off.
     */
    private Animator.AnimatorListener animEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            rewardLayer.setVisibility(View.GONE);
            int addCoin = coinCount;
            if (coinCount > maxAddCoin) {
                addCoin = maxAddCoin;
                ToastUtil.showLongToast(getContext(), "\u672c\u8bfe\u5956\u52b1\u5df2\u8fbe\u5230\u4e0a\u9650");
            }
            animateCoinCount(userCoinView, totalCoin, addCoin);
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // confirmClick must be set by now; the callback runs before the report
                    // fragment is shown and the dialog finishes.
                    confirmClick.onConfirm();
                    // Only the lesson day and resource path go to the report; no coin values are
                    // passed on.
                    Bundle args = new Bundle();
                    args.putString("lesson_day", lessonDay);
                    args.putString("homework_resource_path", homeworkResourcePath);
                    ReportFragment reportFragment = BaseUIFragment.newFragment(getContext(), ReportFragment.class);
                    reportFragment.setArguments(args);
                    showFragment(reportFragment);
                    finish();
                }
            }, 900);
        }
    };
    private AudioServiceGraded audioService;

    @Override
    public View createView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.layout_award_dialog, null);
        view.findViewById(R.id.root_view);

        getButton = view.findViewById(R.id.tv_get);
        integralView = (EnTextView) view.findViewById(R.id.tv_integral);

        startCountView = (EnTextView) view.findViewById(R.id.tv_start_count);
        startValueView = (EnTextView) view.findViewById(R.id.tv_start_value);

        recordAnimView = (LottieAnimationView) view.findViewById(R.id.anim_btn_record);
        iconAnimView = (LottieAnimationView) view.findViewById(R.id.anim_btn_icon);

        awardList = (RecyclerView) view.findViewById(R.id.rv_award);

        getButton.setOnClickListener(this);

        awardList.setLayoutManager(new LinearLayoutManager(getContext()));
        awardAdapter = new AwardDialogAdapter(getContext());
        awardList.setAdapter(awardAdapter);

        // The bundle must be non-null. Missing int keys read as 0, and a maxAddCoin of 0 caps
        // every credit to nothing.
        lessonDay = bundle.getString("lesson_day");
        homeworkResourcePath = bundle.getString("homework_resource_path");
        totalCoin = bundle.getInt("totalCoin");
        maxAddCoin = bundle.getInt("maxAddCoin");

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Renders the dialog's view tree through a hardware layer, and the two Lottie views with
        // hardware acceleration, while they animate.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        recordAnimView.useHardwareAcceleration();
        iconAnimView.useHardwareAcceleration();

        getRootView().setBackgroundColor(getResources().getColor(R.color.color_B2000000));
        // The audio service is fetched here, so playAwardAudio can only run after this line.
        audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");

        playAwardAudio();
    }

    /**
     * Must be called before show, because show starts the countdown that indexes into this list.
     */
    public void setAwardItems(List<Map<String,String>> awardItems) {
        this.awardItems = awardItems;
    }

    public void startCountdown() {
        // Runs for one second per item plus one, with one-second ticks. For example, 2 items give
        // a 3000 ms timer whose ticks map to indices 2, 1 and then 0.
        new CountDownTimer(1000 * (awardItems.size() + 1), 1000) {
            @Override
            public void onTick(long l) {
                // Items are revealed from last to first. A remaining time below one second gives
                // index 0, which is skipped. The first tick can come with the whole 4000 ms left,
                // which still counts as 3.
                int index = (int) (l - 1) / 1000;
                if (index > 0){
                    String count = awardItems.get(index - 1).get("count");
                    String value = awardItems.get(index - 1).get("value");
                    // The item at the highest index, the last in the list, goes to the two
                    // featured text views; every other revealed item is appended to the list
                    // adapter.
                    if (index == awardItems.size()) {
                        startCountView.setText(count);
                        startValueView.setText(value);
                    } else {
                        awardAdapter.addItem(awardItems.get(index - 1));
                    }
                    // Every revealed item adds to the tally; a value that is not a number throws
                    // NumberFormatException here.
                    coinCount = coinCount + Integer.valueOf(value);
                    //金币数量显示
                    integralView.setText("" + coinCount);
                }
            }

            @Override
            public void onFinish() {
                // The claim button is made visible only here, after the countdown ends.
                getButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void show(BaseUIFragment baseUIFragment) {
        // The countdown starts right after the dialog is shown, so awardItems must already be set.
        super.show(baseUIFragment);

        startCountdown();
    }

    public void setConfirmClick(SetConfirmClick confirmClick) {
        this.confirmClick = confirmClick;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get:
                // Disabled at once so further taps do not start more fly animations.
                getButton.setEnabled(false);
                //金币飞入效果 & 金币数移动效果
                flyCoinAnimation(moveView, targetView);
                // Shows the balance before the reward; the count-up in animEndListener then adds
                // the credit.
                userCoinView.setText("" + totalCoin);

                // Slides the coin panel left by 130 dp over 300 ms while the coin flies.
                slideOutView(coinLayout, UIUtils.dip2px(130));
                break;
        }
    }

    /**
     * 接口回调
     */
    public interface SetConfirmClick {
        /**
         * Called once per claim from the delayed runnable in animEndListener, before
         * ReportFragment is shown.
         */
        public void onConfirm();
    }

    /**
     * 奖励音效
     */
    private void playAwardAudio() {
        // Plays the award clip under this class's name; it is called once, from onViewCreatedImpl,
        // after audioService is fetched.
        audioService.playWithFallback(AwardDialog.class.getName(), "english_audio/award.mp3", false);
    }

    private void flyCoinAnimation(final View moveView, View targetView){
        final int[] moveLocation = new int[2];
        final int[] targetLocation = new int[2];

        // Window coordinates put both positions in the decor view's space, where the overlay is
        // added.
        moveView.getLocationInWindow(moveLocation);
        targetView.getLocationInWindow(targetLocation);

        ViewGroup viewGroup = (ViewGroup) getActivityIn().getWindow().getDecorView();

        //在DecorView上添加充满整个屏幕的图层，用于放置被移动的View
        if (rewardLayer == null) {
            rewardLayer = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rewardLayer.setLayoutParams(layoutParams);
            rewardLayer.setId(Integer.MAX_VALUE);
            rewardLayer.setBackgroundResource(android.R.color.transparent);
            viewGroup.addView(rewardLayer);
        }
        // Clearing first means only the new coin is in the overlay on repeated runs.
        rewardLayer.removeAllViews();
        rewardLayer.setVisibility(View.VISIBLE);

        MoveImageView moveImageView = new MoveImageView(getContext());
        moveImageView.setImageResource(R.mipmap.icon_award_color);
        int x = moveLocation[0];
        int y = moveLocation[1];

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Centres a 30 dp box on moveView. With moveView at x=100, width 80, and 15 dp taken as 45
        // px, leftMargin is 100 + 40 - 45 = 95.
        layoutParams.leftMargin = x + moveView.getWidth() / 2 - UIUtils.dip2px(15);
        layoutParams.topMargin = y + moveView.getHeight() / 2 - UIUtils.dip2px(15);

        moveImageView.setLayoutParams(layoutParams);
        rewardLayer.addView(moveImageView);

        PointF startPointF = new PointF();
        PointF endPointF = new PointF();
        PointF controllPointF = new PointF();

        // The start point matches the margins above, so the animation begins where the coin was
        // placed.
        startPointF.x = moveLocation[0] + moveView.getWidth() / 2 - UIUtils.dip2px(15);
        startPointF.y = moveLocation[1] + moveView.getHeight() / 2 - UIUtils.dip2px(15);
        endPointF.x = targetLocation[0];
        endPointF.y = targetLocation[1];

        // A control point at the target's x and the start's y makes the coin leave sideways and
        // then curve onto the target.
        controllPointF.x = endPointF.x;
        controllPointF.y = startPointF.y;

        // Animates the property named mPointF on the coin view through the Bezier evaluator; after
        // 300 ms animEndListener starts the landing sequence.
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(moveImageView,
                "mPointF", new PointFTypeEvaluator(controllPointF), startPointF, endPointF
        );
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(animEndListener);
        objectAnimator.start();

        // The dialog tally counts down by the same capped amount the balance will gain; coinCount
        // 250 with maxAddCoin 120 leaves 130 shown.
        int addCoin = coinCount;
        if (coinCount > maxAddCoin) {
            addCoin = maxAddCoin;
        }
        animateCoinCount(integralView, coinCount, -addCoin);
    }

    /**
     * Maps the animation fraction to a point on a quadratic Bezier between the animator's start
     * and end points around a fixed control point.
     */
    public class PointFTypeEvaluator implements TypeEvaluator {
        /**
         * The same PointF is filled and returned for every frame, so a caller must use it before
         * the next evaluate.
         */
        PointF scratchPoint = new PointF();
        PointF controlPoint;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        public PointFTypeEvaluator(PointF controlPoint) {
            super();
            this.controlPoint = controlPoint;
        }

        public PointF interpolate(float t, PointF startValue, PointF endValue) {
            return quadraticBezier(startValue, endValue, controlPoint, t);
        }

        private PointF quadraticBezier(PointF p0, PointF p1, PointF p2, float t) {
            // Quadratic Bezier with p0 the start, p1 the end and p2 the control. t=0 gives p0, t=1
            // gives p1, and t=0.5 weights start, control and end by 1/4, 1/2 and 1/4.
            scratchPoint.x = (1 - t) * (1 - t) * p0.x + 2 * t * (1 - t) * p2.x + t * t * p1.x;
            scratchPoint.y = (1 - t) * (1 - t) * p0.y + 2 * t * (1 - t) * p2.y + t * t * p1.y;
            return scratchPoint;
        }
    }

    private void slideOutView(View targetView, float distance) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(targetView,"translationX", 0f, -distance);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Steps the text linearly from startCoin to startCoin+endCoin over 600 ms, where endCoin is a
     * signed delta. With start 250 and delta -120, fraction 0.5 shows 250 + (int)(-60) = 190.
     */
    private void animateCoinCount(final TextView targetView, int startCoin, final int endCoin) {
        ValueAnimator animator = ValueAnimator.ofFloat(0 , 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(600);
        final int finalStartCoin = startCoin;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int targetCoin = (int)((Float)animation.getAnimatedValue() * endCoin) + finalStartCoin;
                targetView.setText("" + targetCoin);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Writes the exact final sum at the end, whichever frames were drawn.
                targetView.setText("" + (finalStartCoin + endCoin));
            }
        });
        animator.start();
    }
}
