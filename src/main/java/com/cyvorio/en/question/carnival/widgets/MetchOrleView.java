/*
 * Runs a staged opponent-matching screen built from Lottie animations and two slanted panels. It
 * starts in the searching state. `setPlayers` loads both avatars and, after 3 s, switches to the
 * found state. Two seconds later a flash plays, and its end slides the left and right panels
 * apart. When the left slide ends, the start animation plays; its end hides the whole view,
 * restores the searching state and panel positions, and calls `onMatchStarted`. All timing runs
 * through `postDelayed` and animator listeners on the UI thread, so each stage triggers the next.
 */
package com.cyvorio.en.question.carnival.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.imageloader.base.displayer.RoundDisplayer;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.utils.ViewUtil;

public class MetchOrleView extends RelativeLayout implements View.OnClickListener {
    /**
     * Passed to every Lottie view's `setScale`, so each composition is drawn at half its authored
     * size.
     */
    private static final float SCALE = 0.5f;
    private LottieAnimationView matchingImageAnim;
    private LottieAnimationView matchingTextAnim;
    private LottieAnimationView findingAnim;
    private LottieAnimationView flashingAnim;
    private LottieAnimationView moveLineAnim;
    private LottieAnimationView vsAnim;
    private LottieAnimationView startAnim;
    private View leftContent;
    private View rightContent;
    private TrapezoidView leftTrapezoid;
    private TrapezoidView rightTrapezoid;
    private View animLayout;
    private RelativeLayout lottieLayout;
    private View faxianView;
    private View duishouView;
    private TextView leftNicknameView;
    private TextView rightNicknameView;
    private String leftName;
    private ImageView leftHead;
    private ImageView rightHead;
    /**
     * Shared by the background trapezoids, both content panels and the slide distance, so the
     * panels move exactly one panel width off their start.
     */
    private int trapezoidWidth;
    private OnMetchListener metchListener;

    public MetchOrleView(Context context) {
        super(context, null);
        initViews();
    }

    public MetchOrleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The layout must be inflated before any `findViewById`. `initAnimations` must run before
     * `setUI(0)`, which starts and hides the Lottie views. Example: a 1080 px wide screen at
     * density 3 gives 540 + 120 = 660 px.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_match_orle_view, this);
        initAnimations();
        int screenWidth = ViewUtil.getRealWidth(getContext());
        trapezoidWidth = screenWidth / 2 + UIUtils.dip2px(40f);
        leftTrapezoid = findViewById(R.id.left_trigonview);
        // `true` selects the left-hand shape, whose slanted edge is on the right; `false` gives
        // the mirror image.
        leftTrapezoid.setMode(true);
        rightTrapezoid = findViewById(R.id.right_trigonview);
        rightTrapezoid.setMode(false);
        animLayout = findViewById(R.id.layout_anim);
        TrapezoidView leftTrapezoidBg = findViewById(R.id.left_trigonview_bg);
        TrapezoidView rightTrapezoidBg = findViewById(R.id.right_trigonview_bg);
        leftTrapezoidBg.setMode(true);
        rightTrapezoidBg.setMode(false);
        leftTrapezoidBg.getLayoutParams().width = trapezoidWidth;
        rightTrapezoidBg.getLayoutParams().width = trapezoidWidth;
        leftContent = findViewById(R.id.rl_left_content);
        leftContent.getLayoutParams().width = trapezoidWidth;
        rightContent = findViewById(R.id.rl_right_content);
        rightContent.getLayoutParams().width = trapezoidWidth;
        findViewById(R.id.iv_back).setOnClickListener(this);

        leftNicknameView = findViewById(R.id.tv_left_nickname);
        rightNicknameView = findViewById(R.id.tv_right_nickname);
        faxianView = findViewById(R.id.iv_faxian);
        duishouView = findViewById(R.id.iv_duishou);
        leftHead = findViewById(R.id.iv_left_head);
        rightHead = findViewById(R.id.iv_right_head);
        lottieLayout = findViewById(R.id.layout_lottie);
        // Leaves the view in the searching state until `setPlayers` is called.
        setUI(0);
    }

    private void initAnimations() {
        int screenWidth = ViewUtil.getRealWidth(getContext());
        matchingImageAnim = findViewById(R.id.anim_img_matching);
        matchingImageAnim.useHardwareAcceleration();
        matchingImageAnim.setScale(SCALE);

        matchingTextAnim = findViewById(R.id.lottie_matching_text);
        matchingTextAnim.useHardwareAcceleration();
        matchingTextAnim.setScale(SCALE);


        findingAnim = findViewById(R.id.lottie_finding);
        findingAnim.useHardwareAcceleration();
        findingAnim.setScale(SCALE);

        flashingAnim = findViewById(R.id.lottie_flashing);
        flashingAnim.setScale(SCALE);
        flashingAnim.getLayoutParams().width = screenWidth;
        // Keeps the 340:1624 height-to-width ratio at full screen width; 1080 px wide gives
        // 1080*340/1624 ≈ 226 px.
        flashingAnim.getLayoutParams().height = (int) (screenWidth * 340f / 1624);
        flashingAnim.useHardwareAcceleration();
        // The end of the flash is what moves the sequence on to the panel slide.
        flashingAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flashingAnim.setVisibility(GONE);
                slideOutContent();
            }
        });


        moveLineAnim = findViewById(R.id.lottie_move_line);
        moveLineAnim.useHardwareAcceleration();
        moveLineAnim.setScale(SCALE);
        moveLineAnim.getLayoutParams().width = screenWidth;
        moveLineAnim.getLayoutParams().height = (int) (screenWidth * 500f / 1334);

        vsAnim = findViewById(R.id.lottie_vs);
        vsAnim.useHardwareAcceleration();
        vsAnim.setScale(SCALE);

        startAnim = findViewById(R.id.lottie_start);
        startAnim.setScale(SCALE);
        startAnim.useHardwareAcceleration();
        // The end of the start animation puts every stage back to its initial state, so the same
        // instance can run another match after it is shown again.
        startAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottieLayout.setVisibility(GONE);
                setVisibility(GONE);
                // `vsAnim` was hidden during the slide and is made visible again for the next run.
                vsAnim.setVisibility(VISIBLE);
                leftContent.setTranslationX(0f);
                rightContent.setTranslationX(0f);
                setUI(0);
                if (metchListener != null) {
                    metchListener.onMatchStarted();
                }
            }
        });
    }

    /**
     * The avatars load asynchronously with a 3 dp white round border and a fallback mipmap. The
     * right nickname shows at once, while the left one is only stored and shown in state 1. State
     * 1 follows 3000 ms after this call.
     */
    public void setPlayers(String leftName, String leftAvatarUrl, String rightName, String rightAvatarUrl) {
        this.leftName = leftName;
        ImageFetcher.getInstance().loadImage(leftAvatarUrl,
                new RoundDisplayer(leftHead,
                        Integer.valueOf(Color.parseColor("#ffffff")), UIUtils.dip2px(3f)),
                R.mipmap.bg_play_drag_male);
        ImageFetcher.getInstance().loadImage(rightAvatarUrl,
                new RoundDisplayer(rightHead,
                        Integer.valueOf(Color.parseColor("#ffffff")), UIUtils.dip2px(3f)),
                R.mipmap.bg_play_drag_male);
        rightNicknameView.setText(rightName);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setUI(1);
            }
        }, 3000);
    }

    /**
     * Only 0 (searching) and 1 (found) are handled; any other value changes nothing.
     */
    public void setUI(int state) {
        if (state == 0) {
            //匹配中
            matchingTextAnim.setVisibility(VISIBLE);
            matchingTextAnim.playAnimation();
            faxianView.setVisibility(GONE);
            duishouView.setVisibility(GONE);
            // INVISIBLE rather than GONE keeps the left avatar's space in the layout while it is
            // hidden.
            leftHead.setVisibility(INVISIBLE);
            matchingImageAnim.playAnimation();
            matchingImageAnim.setVisibility(VISIBLE);
            leftNicknameView.setVisibility(GONE);
            findingAnim.setVisibility(VISIBLE);
            animLayout.setVisibility(VISIBLE);
            leftTrapezoid.setVisibility(GONE);
            rightTrapezoid.setVisibility(GONE);
            flashingAnim.setVisibility(GONE);
        } else if (state == 1) {
            //匹配结束
            matchingTextAnim.cancelAnimation();
            matchingTextAnim.setVisibility(GONE);
            faxianView.setVisibility(VISIBLE);
            duishouView.setVisibility(VISIBLE);
            leftHead.setVisibility(VISIBLE);
            matchingImageAnim.cancelAnimation();
            matchingImageAnim.setVisibility(GONE);
            leftNicknameView.setText(leftName);
            leftNicknameView.setVisibility(VISIBLE);
            findingAnim.setVisibility(GONE);
            // Two seconds after the found state appears, the flash starts, and its listener then
            // drives the slide.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    flashingAnim.setVisibility(VISIBLE);
                    flashingAnim.playAnimation();
                }
            }, 2000);
        }
    }

    /**
     * Swaps the searching layer for the two trapezoids, then moves the panels apart over 500 ms.
     * Only the left animator has a listener; both share the same duration, so they finish together
     * and a single listener is enough to start the next stage.
     */
    private void slideOutContent() {
        animLayout.setVisibility(GONE);
        leftTrapezoid.setVisibility(VISIBLE);
        rightTrapezoid.setVisibility(VISIBLE);
        moveLineAnim.cancelAnimation();
        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(leftContent, "translationX", 0, -trapezoidWidth);
        leftAnimator.setDuration(500);
        leftAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                vsAnim.cancelAnimation();
                vsAnim.setVisibility(GONE);
                lottieLayout.setVisibility(VISIBLE);
                startAnim.playAnimation();
            }
        });
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(rightContent, "translationX", 0, trapezoidWidth);
        rightAnimator.setDuration(500);
        leftAnimator.start();
        rightAnimator.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            if (metchListener != null) {
                metchListener.onBackClicked();
            }
        }
    }

    public void setOnMetchListener(OnMetchListener metchListener) {
        this.metchListener = metchListener;
    }

    /**
     * `onBackClicked` fires from the back button at any stage; `onMatchStarted` fires only once
     * the start animation ends.
     */
    public interface OnMetchListener {
        void onBackClicked();

        void onMatchStarted();
    }
}
