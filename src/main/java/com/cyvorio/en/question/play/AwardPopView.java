/*
 * Shows the reward pop-up after a correct answer: each call to showAward starts a Lottie animation
 * and a sound. It then either shows the all-combo image for the final award or renders the combo
 * count as one or two digit icons. The child views are looked up once in initViews, which every
 * constructor runs, so showAward can be called repeatedly on the same view.
 */
package com.cyvorio.en.question.play;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.en.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

public class AwardPopView extends RelativeLayout {
    private View awesomeLayout;
    private LottieAnimationView awesomeAnim;
    private ImageView tenLevelIcon;
    private ImageView numLevelIcon;

    private View awardCountLayout;

    public AwardPopView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public AwardPopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AwardPopView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_award_pop_view, this);
        awesomeLayout = findViewById(R.id.ll_awesome);
        awesomeAnim = (LottieAnimationView) findViewById(R.id.iv_awesome);
        tenLevelIcon = (ImageView) findViewById(R.id.iv_ten_level);
        numLevelIcon = (ImageView) findViewById(R.id.iv_num_level);

        awardCountLayout = findViewById(R.id.ll_award_count);
    }

    /**
     * curAwardIndex is zero-based and maxAward is the total number of awards, so index maxAward -
     * 1 counts as the last one. showCount only matters for awards before the last.
     */
    public void showAward(int curAwardIndex, int maxAward, boolean showCount) {
        awesomeAnim.useHardwareAcceleration();
        awesomeAnim.playAnimation();
        ((AudioServiceGraded) getContext().getSystemService("srv_bg_audio_graded"))
                .playWithFallback(AwardPopView.class.getName(), "english_audio/awesome.mp3", false);

        // 最后一次奖励显示全部连击
        if (curAwardIndex == maxAward - 1) {
            awesomeAnim.setImageDrawable(getResources().getDrawable(R.mipmap.play_award_all_combo));
            awardCountLayout.setVisibility(GONE);
        } else {
            awesomeLayout.setVisibility(VISIBLE);
            int count = curAwardIndex + 1;
            if (count < 10) {
                // Resources.getIdentifier finds the mipmap by name at run time, so each digit
                // needs an icon named play_award_icon_ plus that digit. It returns 0 when no such
                // resource exists.
                int identifier = getContext().getResources().getIdentifier("play_award_icon_" + count, "mipmap", getContext().getPackageName());
                numLevelIcon.setImageResource(identifier);
                tenLevelIcon.setVisibility(GONE);
            } else {
                // Counts of 10 or more are split into digits. For example, index 11 gives count
                // 12, ones digit 2 and tens digit 1, shown as two icons with the tens icon made
                // visible.
                int num = count % 10;
                int identifier = getContext().getResources().getIdentifier("play_award_icon_" + num, "mipmap",
                        getContext().getPackageName());
                numLevelIcon.setImageResource(identifier);

                int topNum = count / 10;
                int tenIdentifier = getContext().getResources().getIdentifier("play_award_icon_" + topNum, "mipmap", getContext().getPackageName());
                tenLevelIcon.setVisibility(VISIBLE);
                tenLevelIcon.setImageResource(tenIdentifier);
            }

            // The count layout appears only when showCount is set and the count is at least 2, so
            // a first award with a count of 1 never shows it.
            if (showCount) {
                if (count == 1) {
                    awardCountLayout.setVisibility(GONE);
                } else {
                    awardCountLayout.setVisibility(VISIBLE);
                }
            } else {
                awardCountLayout.setVisibility(GONE);
            }
        }
    }

}
