/*
 * Greets the stored user by nickname and offers a tap-to-start animation. Tapping the idle
 * animation swaps it for the press animation. When that animation ends, the homework home screen
 * is told to show its guide, and this page closes itself.
 */
package com.cyvorio.en.modules.login;

import android.animation.Animator;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ViewUtil;

public class LoginStartFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.start_title)
    private TextView titleView;
    @AttachViewId(R.id.anim_play_origin)
    private LottieAnimationView originAnimView;
    @AttachViewId(R.id.anim_play_press)
    private LottieAnimationView pressAnimView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View groupView = View.inflate(getActivity(), R.layout.fragment_login_start, null);
        return groupView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        originAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExitAnimation();
            }
        });
        ViewUtil.hideSoftInput(getActivity());
        showStartTitle();
    }

    private void showStartTitle() {
        // The nickname comes from the login service's current user, which LoginSetUserNameFragment
        // updates before opening this page; a null nickname would show as the text "null".
        String username = ((LoginService)getUIFragmentHelper().getService("login_srv")).getUser().nickName;
        String showText = username + "小朋友，认识你太高兴了！\n让我们击个掌，开始旅行吧~";
        // indexOf finds the first occurrence of the three-character phrase, even if it falls
        // inside the nickname, and the span covers exactly those three characters.
        int startIndex = showText.indexOf("击个掌");
        SpannableString spanStr = new SpannableString(showText);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff706f)), startIndex, startIndex + 3, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        titleView.setText(spanStr);

        originAnimView.useHardwareAcceleration();
        pressAnimView.useHardwareAcceleration();
    }

    /**
     * The idle animation is hidden so it cannot be tapped again while the press animation plays.
     */
    private void startExitAnimation() {
        originAnimView.setVisibility(View.GONE);
        pressAnimView.setVisibility(View.VISIBLE);
        // The listener's only action is in onAnimationEnd; the other callbacks do nothing.
        pressAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Tells the home screen to show its guide, then closes this page.
                notifyStartDone();
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        pressAnimView.playAnimation();
    }

    private void notifyStartDone() {
        Bundle data = new Bundle();
        data.putString(EnActionUtils.friendAction, EnActionUtils.mainHomeGuideShow);
        notifyFriendsDataChange(data);
    }

    /**
     * Limits the guide notification to the homework home screen.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{MainHomeworkFragment.class};
    }
}
