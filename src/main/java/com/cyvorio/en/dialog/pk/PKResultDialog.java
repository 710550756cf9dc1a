/*
 * Shows the outcome of a PK match and animates the ticket reward. bindData fills both players'
 * avatars, names, scores and the win or lose art from a PKResultInfo, then wires the confirm area.
 * When tickets are held, a click flies a ticket image to the ticket icon. Otherwise the click
 * offers a 150-coin exchange, which is requested through loadData; onProcess builds the exchange
 * URL from its first argument and fetches it, and onGet replays the same flight when tickets come
 * back. After the flight, a star Lottie animation plays, the overlay is removed, and only then is
 * the caller's confirm listener invoked.
 */
package com.cyvorio.en.dialog.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.imageloader.base.displayer.RoundDisplayer;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineExchangePkTicketInfo;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.rc.commons.widgets.MoveImageView;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;

public class PKResultDialog extends FrameDialog {
    private View rootLayout;
    private View loseIcon;
    private LottieAnimationView winAnimView;

    private ImageView myPhoto;
    private TextView myName;
    private TextView myRateNum;
    private TextView myTimeNum;
    private TextView myRateLabel;
    private LinearLayout myTimeLayout;

    private ImageView enemyPhoto;
    private TextView enemyName;
    private TextView enemyRateNum;
    private TextView enemyTimeNum;
    private TextView enemyRateLabel;
    private LinearLayout enemyTimeLayout;

    private TextView pkIntegral;
    private TextView pkIcon;
    private ImageView ticketIcon;
    /**
     * A full-size overlay created lazily in playTicketAnimation and attached to the activity's
     * decor view. It is set back to null after the star animation, so the next flight builds a new
     * one.
     */
    private RelativeLayout animLayout;
    /**
     * Where the flying ticket starts; ticketIcon is where it lands.
     */
    private View moveTicketIcon;

    private View confirmLayout;
    private View backView;
    private LottieAnimationView starAnimView;
    /**
     * This is not attached to any view. It is called once the star animation that follows the
     * ticket flight ends.
     */
    protected View.OnClickListener confirmListener;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Dims everything behind the dialog content with a semi-transparent backdrop colour.
        getRootView().setBackgroundColor(getResources().getColor(R.color.color_B2000000));
    }

    @Override
    public View createView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_pk_result, null);
        rootLayout = view.findViewById(R.id.root_layout);
        loseIcon = view.findViewById(R.id.iv_result_lose);
        winAnimView = (LottieAnimationView) view.findViewById(R.id.iv_result_win);
        // Both Lottie views are drawn at half their composition size.
        winAnimView.useHardwareAcceleration();
        winAnimView.setScale(0.5f);
        starAnimView = (LottieAnimationView) view.findViewById(R.id.lottie_star);
        starAnimView.useHardwareAcceleration();
        starAnimView.setScale(0.5f);

        myPhoto = (ImageView) view.findViewById(R.id.iv_photo_me);
        myName = (TextView) view.findViewById(R.id.tv_name_me);
        myRateLabel = (TextView) view.findViewById(R.id.tv_rate_me);
        myRateNum = (TextView) view.findViewById(R.id.tv_rate_num_me);
        myTimeNum = (TextView) view.findViewById(R.id.tv_time_num_me);
        myTimeLayout = (LinearLayout) view.findViewById(R.id.layout_time_me);

        enemyPhoto = (ImageView) view.findViewById(R.id.iv_photo_enmy);
        enemyName = (TextView) view.findViewById(R.id.tv_name_enmy);
        enemyRateLabel = (TextView) view.findViewById(R.id.tv_rate_enmy);
        enemyRateNum = (TextView) view.findViewById(R.id.tv_rate_num_enmy);
        enemyTimeNum = (TextView) view.findViewById(R.id.tv_time_num_enmy);
        enemyTimeLayout = (LinearLayout) view.findViewById(R.id.layout_time_enmy);

        pkIntegral = (TextView) view.findViewById(R.id.tv_pk_integral);
        pkIcon = (TextView) view.findViewById(R.id.tv_pk_icon);

        ticketIcon = (ImageView) view.findViewById(R.id.iv_pk_ticket);
        confirmLayout = view.findViewById(R.id.layout_confirm);
        backView = view.findViewById(R.id.tv_back);
        moveTicketIcon = view.findViewById(R.id.iv_move_ticket);

        return view;
    }

    /**
     * Must run after createView, since every view field it touches is assigned there. The info
     * object is captured by the confirm click handler and read again at click time.
     */
    public void bindData(final PKResultInfo info, View.OnClickListener backListener, View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;

        // Both avatars are drawn round with a white border 3dp wide.
        ImageFetcher.getInstance().loadImage(info.myPhotoUrl, new RoundDisplayer(myPhoto, Integer.valueOf(Color.parseColor("#ffffff")), UIUtils.dip2px(3f)), R.mipmap.bg_play_drag_male);
        ImageFetcher.getInstance().loadImage(info.enemyPhotoUrl, new RoundDisplayer(enemyPhoto, Integer.valueOf(Color.parseColor("#ffffff")), UIUtils.dip2px(3f)), R.mipmap.bg_play_drag_male);

        myName.setText(info.myName);
        enemyName.setText(info.enemyName);

        // Exactly one of the static lose icon and the win animation is visible.
        if (info.isWin) {
            loseIcon.setVisibility(View.GONE);
            winAnimView.setVisibility(View.VISIBLE);
        } else {
            loseIcon.setVisibility(View.VISIBLE);
            winAnimView.setVisibility(View.GONE);
        }

        // Type "1" shows accuracy and time, so a rate of "85" is displayed as "85%" under the
        // accuracy label. Any other type, including null, hides both time rows and shows the raw
        // rate values under the HP label.
        if (TextUtils.equals(info.resultType, "1")) {
            myTimeLayout.setVisibility(View.VISIBLE);
            enemyTimeLayout.setVisibility(View.VISIBLE);
            myTimeNum.setText(info.myTime);
            enemyTimeNum.setText(info.enemyTime);
            myRateNum.setText(info.myRate + "%");
            enemyRateNum.setText(info.enemyRate + "%");
            myRateLabel.setText("正确率");
            enemyRateLabel.setText("正确率");
        } else {
            myTimeLayout.setVisibility(View.GONE);
            enemyTimeLayout.setVisibility(View.GONE);
            myRateNum.setText(info.myRate);
            enemyRateNum.setText(info.enemyRate);
            myRateLabel.setText("血量");
            enemyRateLabel.setText("血量");
        }
        // An integral of 20 is shown as "+20"; the same prefix is used for the icon value.
        pkIntegral.setText("+" + info.integral);
        pkIcon.setText("+" + info.pkIconValue);

        // The confirm area is hidden only when there are no tickets and too few coins to buy one.
        // For example, the default ticketCount of -1 with 120 coins hides it, while 150 coins
        // shows it. That threshold matches the price in the exchange dialog.
        if (info.ticketCount <= 0 && info.coinCount < 150) {
            confirmLayout.setVisibility(View.GONE);
        } else {
            confirmLayout.setVisibility(View.VISIBLE);
            ticketIcon.setImageResource(R.mipmap.icon_pk_result_ticket_exchange);
        }

        // The listener is attached even when the area is hidden. With tickets it goes straight to
        // the flight animation; without them it opens the exchange prompt and logs an analytics
        // event.
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.ticketCount > 0) {
                    playTicketAnimation(moveTicketIcon, ticketIcon);
                } else {
                    showExchangeDialog(info.exchangeTicketId);
                    UMengUtils.onEvent("carnival_ticket_show");
                }
            }
        });
        backView.setOnClickListener(backListener);
    }

    /**
     * 显示兑换弹框
     */
    private void showExchangeDialog(final String ticketId) {
        // Button id 0 is treated as the exchange choice and starts the request with the ticket id.
        // Every button, including cancel, dismisses the prompt.
        CommonDialog commonDialog = DialogUtils.showCommonDialog(getContext(), "使用 贝壳 x150", "兑换一张PK券?", "兑换", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(com.cyvorio.rc.commons.xutils.FrameDialog frameDialog, int btnId) {
                if (btnId == 0) {
                    //执行兑换操作
                    loadData(0, 2, ticketId);
                    UMengUtils.onEvent("carnival_ticket_exchange");
                }
                frameDialog.dismiss();
            }
        });
        ImageSpan imageSpan = new ImageSpan(getContext(), R.mipmap.icon_pk_result_coin);
        SpannableString spannableString = new SpannableString("使用 贝壳 x150");
        // 用贝壳图标替换“贝壳”两字
        spannableString.setSpan(imageSpan, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The plain title passed above is replaced by a span version. In that version, characters
        // 3 and 4 (indices 3 to 5, end exclusive) are drawn as the coin image.
        commonDialog.setTitleText(spannableString);
        commonDialog.setSubTitleStyle(19, Color.parseColor("#4a546d"), true);
        commonDialog.show(this);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // objects[0] must be the ticket id String; any other type fails the cast.
        String url = OnlineServices.getExchangePkTicketUrl((String) objects[0]);
        DataAcquirer<OnlineExchangePkTicketInfo> acquirer = new DataAcquirer<>();
        return acquirer.get(url, new OnlineExchangePkTicketInfo());
    }

    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... objects) {
        super.onGet(action, type, baseObject, objects);
        // A null result, or a result with zero exchanged tickets, leaves the dialog unchanged with
        // no animation.
        if (baseObject != null) {
            OnlineExchangePkTicketInfo ticketInfo = (OnlineExchangePkTicketInfo) baseObject;
            if (ticketInfo.pkExchangeTickets > 0) {
                playTicketAnimation(moveTicketIcon, ticketIcon);
            }
        }
    }

    /**
     * PK券飞入的动画
     */
    private void playTicketAnimation(View startView, View endView) {
        // Each array is filled with window x and y, the top-left corners of the start and end
        // views.
        int offset[] = new int[2];
        int endLocation[] = new int[2];
        startView.getLocationInWindow(offset);
        endView.getLocationInWindow(endLocation);
        ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        if (animLayout == null) {
            animLayout = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            animLayout.setLayoutParams(params);
            animLayout.setId(Integer.MAX_VALUE);
            animLayout.setBackgroundResource(android.R.color.transparent);
            viewGroup.addView(animLayout);
        }
        // Clears any image left by an earlier flight before adding a new one, which matters when
        // the overlay is reused.
        animLayout.removeAllViews();
        animLayout.setVisibility(View.VISIBLE);
        MoveImageView moveImage = new MoveImageView(getContext());
        moveImage.setImageResource(R.mipmap.icon_pk_result_ticket_select);
        int x = offset[0];
        int y = offset[1];
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The margins centre an image 30dp wide on the start view. Example: x 100, width 60, 15dp
        // = 45px gives a left margin of 100 + 30 - 45 = 85.
        layoutParams.leftMargin = x + startView.getWidth() / 2 - UIUtils.dip2px(15f);
        layoutParams.topMargin = y + startView.getHeight() / 2 - UIUtils.dip2px(15f);
        moveImage.setLayoutParams(layoutParams);
        animLayout.addView(moveImage);
        PointF startPoint = new PointF();
        PointF endPoint = new PointF();
        PointF mPointF = new PointF();

        // The start point repeats the margin calculation, so the first animated frame matches
        // where the image was placed.
        startPoint.x = offset[0] + startView.getWidth() / 2 - UIUtils.dip2px(15f);
        startPoint.y = offset[1] + startView.getHeight() / 2 - UIUtils.dip2px(15f);
        // The end point is the target's top-left corner, not its centre.
        endPoint.x = endLocation[0];
        endPoint.y = endLocation[1];

        // With the control point at (start.x, end.y), the path leaves the start heading vertically
        // and arrives at the end moving horizontally.
        mPointF.x = startPoint.x;
        mPointF.y = endPoint.y;

        // ObjectAnimator reaches the property named "mPointF" through its setter on MoveImageView
        // and passes the curve point for each frame.
        ObjectAnimator animator = ObjectAnimator.ofObject(moveImage, "mPointF", new PointFTypeEvaluator(mPointF), startPoint, endPoint);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // When the flight ends, the listener starts the star animation and the cleanup that
        // follows it.
        animator.addListener(animEndListener);
        animator.start();
    }

    /**
     * This runs once per finished flight. The star listener it adds removes itself when it fires,
     * so repeated flights do not stack listeners.
     */
    private Animator.AnimatorListener animEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            starAnimView.setVisibility(View.VISIBLE);
            starAnimView.playAnimation();
            // The target icon switches to the same image that was flying, so the ticket appears to
            // have landed.
            ticketIcon.setImageResource(R.mipmap.icon_pk_result_ticket_select);
            // The overlay is only hidden here; it is detached from the decor view after the stars
            // finish.
            animLayout.setVisibility(View.GONE);
            starAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    starAnimView.removeAnimatorListener(this);
                    // The activity and its window may be gone by the time the stars finish. In
                    // that case animLayout keeps its reference and is not detached.
                    if (getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null) {
                        ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
                        viewGroup.removeView(animLayout);
                        animLayout = null;
                    }
                    // The caller's handler receives confirmLayout as the clicked view, even though
                    // no click occurred.
                    if (confirmListener != null) {
                        confirmListener.onClick(confirmLayout);
                    }
                }
            });
        }
    };

    /**
     * Evaluates a quadratic Bézier curve through a fixed control point. It returns one shared
     * PointF that is overwritten on every call, so each value must be used before the next frame.
     */
    public class PointFTypeEvaluator implements TypeEvaluator {

        PointF result = new PointF();
        PointF controlPoint;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        public PointFTypeEvaluator(PointF controlPoint) {
            this.controlPoint = controlPoint;
        }

        /**
         * t is the animator fraction after the accelerate-decelerate interpolator.
         */
        public PointF interpolate(float t, PointF startValue, PointF endValue) {
            return computeBezier(startValue, endValue, controlPoint, t);
        }

        /**
         * 二次贝塞尔曲线
         */
        private PointF computeBezier(PointF start, PointF end, PointF control, float t) {
            // Example: start (0,0), control (0,100), end (100,100) at t = 0.5 gives x = 0 + 0 + 25
            // = 25 and y = 0 + 50 + 25 = 75.
            result.x = (1 - t) * (1 - t) * start.x + 2 * t * (1 - t) * control.x + t * t * end.x;
            result.y = (1 - t) * (1 - t) * start.y + 2 * t * (1 - t) * control.y + t * t * end.y;
            return result;
        }
    }

    /**
     * A plain field holder filled by the caller before bindData is called.
     */
    public static class PKResultInfo {
        public String myPhotoUrl;
        public String enemyPhotoUrl;
        public String myName;
        public String enemyName;
        public String enemyRate;
        public String enemyTime;
        public String myTime;
        public String myRate;
        public String resultType; // "1"=正确率和用时，其他=血量
        /**
         * The default of -1 counts as holding no tickets, so the confirm area then depends on
         * coinCount reaching 150.
         */
        public int ticketCount = -1; // <=0时兑换
        public int coinCount;
        /**
         * Defaults to a win, so the lose icon shows only when this is set to false.
         */
        public boolean isWin = true;
        public int integral;
        public int pkIconValue;
        public String exchangeTicketId;
    }
}
