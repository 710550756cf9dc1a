/*
 * Displays a star count as a scrolling number. On each update it briefly swaps the static star
 * icon for a Lottie flash animation. initView inflates the layout, keeps the flash hidden and
 * starts the number at 0. setText parses the text, caps it, scrolls to it and restores the icon
 * after 600 ms.
 */
package com.cyvorio.en.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.widgets.scrollerNum.MultiScrollNumber;

public class EnStarView extends FrameLayout {
    private MultiScrollNumber starNumberView;

    private ImageView starIcon;
    private LottieAnimationView flashAnimation;

    public EnStarView(@NonNull Context context) {
        super(context);
        initView();
    }

    public EnStarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EnStarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.layout_en_star_count, this);
        starNumberView = (MultiScrollNumber) findViewById(R.id.tv_en_star);
        starIcon = (ImageView) findViewById(R.id.iv_star);
        flashAnimation = (LottieAnimationView) findViewById(R.id.lottie_flashing);

        // The flash stays hidden until setText shows it for an update.
        flashAnimation.setVisibility(INVISIBLE);
        flashAnimation.useHardwareAcceleration();

        starNumberView.setScrollVelocity(100);
        starNumberView.setTextFont("fonts/Quicksand.ttf");
        starNumberView.setNumber(0);
    }

    public void setText(String text) {
        String starText = text;
        // The text must parse as an integer, or Integer.valueOf throws. Values above 100 are
        // capped, so "250" shows 100 and "37" shows 37. Values of 100 or less, including
        // negatives, pass through unchanged.
        if (Integer.valueOf(starText) > 100) {
            starText = "100";
        }
        starNumberView.setNumber(Integer.valueOf(starText));
        starIcon.setVisibility(INVISIBLE);
        flashAnimation.setVisibility(VISIBLE);
        // Each call schedules its own restore. Calls less than 600 ms apart let the earlier
        // restore show the icon while the later flash is still due.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                starIcon.setVisibility(VISIBLE);
                flashAnimation.setVisibility(INVISIBLE);
            }
        }, 600);
    }
}
