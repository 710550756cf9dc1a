/*
 * Shows a welcome animation with a start sound and closes itself after 3.2 seconds, with sliding
 * to dismiss turned off.
 */
package com.cyvorio.en.modules;

import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.complete.AwardDialog;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

public class SplashFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.anim_play_welcome)
    private LottieAnimationView welcomeAnimView;

    private AudioServiceGraded audioService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_splash, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The audio service is looked up by name on the application context.
        audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        // Finishes the splash 3200 ms after the view is created, whether or not the animation or
        // the sound has ended.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3200);
        welcomeAnimView.useHardwareAcceleration();
        // Plays sound/start.mp3 under the AwardDialog class name as its key.
        audioService.playWithFallback(AwardDialog.class.getName(), "sound/start.mp3", false);
    }
}
