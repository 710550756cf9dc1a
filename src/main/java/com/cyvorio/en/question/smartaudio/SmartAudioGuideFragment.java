/*
 * Plays a one-shot guide that moves a robot image onto a target rectangle given in the arguments
 * and then closes itself. When the yellow-light Lottie view finishes, it hides and animateToTarget
 * scales and translates the robot over 500 ms. The end of that translation hides the text and
 * shows the blue-light Lottie, which onViewCreatedImpl places near the target. playFinishAnimation
 * then finishes the fragment 1500 ms later.
 */
package com.cyvorio.en.question.smartaudio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;

public class SmartAudioGuideFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.lottie_robot)
    private ImageView robotImage;
    @AttachViewId(R.id.tv_content)
    private View contentView;
    @AttachViewId(R.id.lottie_yellow_light)
    private LottieAnimationView yellowLightView;
    @AttachViewId(R.id.lottie_blue_light)
    private LottieAnimationView blueLightView;
    /**
     * Target bounds read as ints from the arguments and compared against the robot's window
     * position; all stay 0 when no arguments are given.
     */
    private float targetWidth;
    private float targetHeight;
    private float targetX;
    private float targetY;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            targetWidth = getArguments().getInt("target_width");
            targetHeight = getArguments().getInt("target_height");
            targetX = getArguments().getInt("target_x");
            targetY = getArguments().getInt("target_y");
        }
        LogUtil.log("guide", "targetWidth:" + targetWidth + ",targetHeight:" + targetHeight + ",targetX:" + targetX + ",targetY:" + targetY);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View layout = View.inflate(getActivity(), R.layout.smart_audio_guide, null);
        layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return layout;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        yellowLightView.useHardwareAcceleration();
        yellowLightView.setScale(0.5f);
        yellowLightView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                yellowLightView.setVisibility(View.GONE);
                animateToTarget(robotImage);
            }
        });
        blueLightView.useHardwareAcceleration();
        blueLightView.setScale(0.5f);
        // The blue light's top margin is targetY and its final left margin is 25 dp left of
        // targetX, replacing the first leftMargin value.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) blueLightView.getLayoutParams();
        layoutParams.leftMargin = (int) targetX;
        layoutParams.topMargin = (int) targetY;

        layoutParams.leftMargin = (int) (targetX - UIUtils.dip2px(25.0f));

    }

    public void animateToTarget(View view) {
        // Scales the measured size to the target size; for example, a 200 px wide view and a 100
        // px target give 0.5.
        float scaleX = targetWidth / view.getMeasuredWidth();
        float scaleY = targetHeight / view.getMeasuredHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1, scaleX);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1, scaleY);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Moves the view by the gap between the target and its own window position, each offset by
        // half a size; getMeasuredWidth() / 2 is integer division. Example: width 200, targetWidth
        // 100, targetX 300 and window x 50 give (300 - 100) - (50 - 50) = 200.
        float translateX = (targetX - view.getMeasuredWidth() / 2) - (xy[0] - targetWidth / 2);
        float translateY = (targetY - view.getMeasuredHeight() / 2) - (xy[1] - targetHeight / 2);
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", 0, translateX);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view, "translationY", 0, translateY);
        animatorSet.setDuration(500);
        // Only the end of the X translation triggers the finish step; all four animators share the
        // set's 500 ms duration.
        translationXAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                contentView.setVisibility(View.GONE);
                playFinishAnimation();
            }
        });
        animatorSet.play(translationXAnim).with(translationYAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.start();
    }

    private void playFinishAnimation() {
        blueLightView.setVisibility(View.VISIBLE);
        blueLightView.playAnimation();
        // Leaves 1500 ms for the blue light to play before closing.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
}
