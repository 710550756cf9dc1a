/*
 * Shows a reward card with a word and a rounded image, then animates the card into a bag icon and
 * closes itself. onCreateImpl reads the arguments into fields, and onViewCreatedImpl binds those
 * fields to views, plays a sound and listens for the end of the Lottie shine animation. When the
 * shine ends, the bag slides up and back down while flyCardToBag shrinks the card and moves it
 * toward the bag. The end of the bag animation calls finish().
 */
package com.cyvorio.en.modules.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.annotation.SystemService;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.question.play.PlayQuestionFragment;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;

public class GetCardFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.tv_card)
    private EnTextView cardText;
    @AttachViewId(R.id.iv_card)
    private ImageView cardImage;
    @AttachViewId(R.id.layout_card)
    private FrameLayout cardLayout;
    @AttachViewId(R.id.tv_content)
    private TextView contentText;
    @AttachViewId(R.id.iv_card_bag)
    private ImageView bagImage;
    @AttachViewId(R.id.anim_shine)
    private LottieAnimationView shineAnimation;

    @SystemService("srv_bg_audio_graded")
    private AudioServiceGraded audioService;

    private String cardWord;
    private String cardImageUrl;

    /**
     * Stays true when the argument is absent, so the card gets the yellow background unless a
     * caller passes false.
     */
    private boolean perfectCard = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Without arguments, the word and image URL stay null and perfectCard keeps its default.
        if (getArguments() != null) {
            cardWord = getArguments().getString("card_word");
            cardImageUrl = getArguments().getString("card_image");
            perfectCard = getArguments().getBoolean("card_perfect",true);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_get_card_shine, null);
        // Renders the inflated tree into a hardware layer while the scale and translation
        // animations run on its children.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        cardText.setText(cardWord);
        shineAnimation.useHardwareAcceleration();
        // Rounds the image corners by 8dp converted to pixels and passes R.mipmap.icon_default_img
        // as the default image.
        ImageFetcher.getInstance().loadImage(cardImageUrl, new RoundedBitmapDisplayer(cardImage, UIUtils.dip2px(8.0F)), R.mipmap.icon_default_img);
        // All later steps run from this listener, so the card stays in place until the Lottie
        // animation reports its end.
        shineAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shineAnimation.setVisibility(View.GONE);
                bagImage.setVisibility(View.VISIBLE);

                AnimatorSet set = new AnimatorSet();
                // The five values are evenly spaced keyframes over 1400 ms. The bag rises from
                // 44dp below its place during the first quarter of progress, holds through the
                // middle half, and sinks back during the last quarter.
                ObjectAnimator oa = ObjectAnimator.ofFloat(bagImage, "translationY",
                        UIUtils.dip2px(44.0F), 0.0F, 0.0F, 0.0F, UIUtils.dip2px(44.0F));
                set.setDuration(1400);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bagImage.setVisibility(View.GONE);
                        // Closing waits for the 1400 ms bag animation rather than the 800 ms card
                        // flight, so the card is already hidden when the fragment finishes.
                        finish();
                    }
                });
                set.play(oa);
                set.start();
                // Starts right after the bag animation, so the two run together.
                flyCardToBag(cardLayout);
                contentText.setVisibility(View.GONE);
            }
        });
        cardLayout.setBackgroundResource(perfectCard ? R.drawable.bg_corner_20_ffd800 : R.drawable.bg_corner_20_ffffff);
        playCardAudio();
    }

    /**
     * 卡片飞入背包
     */
    public void flyCardToBag(final View view) {
        // Runs translation and scale together for 800 ms. Scaling to 0.05 leaves the card at 5
        // percent of its size, shrinking about the view's pivot.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator oaX = ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 0.05f);
        ObjectAnimator oaY = ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 0.05f);
        set.setDuration(800);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });


        // The offset comes from positions at call time. For example, bag x 600, card x 100 and bag
        // measured height 80 give 600 - 100 - 80 - 40 = 380 px.
        float translateX = (bagImage.getX() - view.getX() - bagImage.getMeasuredHeight() - bagImage.getMeasuredHeight() / 2);
        // Subtracts two and a half bag heights plus 2dp in pixels. For example, bag y 900, card y
        // 300 and height 80 give 900 - 300 - 200, minus the 2dp.
        float translateY = (bagImage.getY() - view.getY() - bagImage.getMeasuredHeight() - bagImage.getMeasuredHeight() - bagImage.getMeasuredHeight() / 2 - UIUtils.dip2px(2.0F));

        ObjectAnimator oaTranslateX = ObjectAnimator.ofFloat(view, "translationX", 0.0F, translateX);
        ObjectAnimator oaTranslateY = ObjectAnimator.ofFloat(view, "translationY", 0.0F, translateY);
        set.setDuration(800);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                view.setVisibility(View.GONE);
            }
        });
        set.play(oaTranslateX).with(oaTranslateY).with(oaX).with(oaY);
        set.start();
    }


    /**
     * 播放获得卡片时的语音
     */
    private void playCardAudio() {
        // Plays the bundled card sound through the graded background audio service, passing the
        // play-question fragment's class name as the first argument.
        audioService.playWithFallback(PlayQuestionFragment.class.getName(), "english_audio/card.mp3", false);
    }


}
