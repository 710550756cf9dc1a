/*
 * Keyboard view that keeps the base key handling and plays a click sound after each dispatched
 * key.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.view.View;

import com.hyena.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

public class SudokuKeyBoardView extends KeyBoardView {

    private AudioServiceGraded audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");

    @Override
    public View getView() {
        return this;
    }

    protected SudokuKeyBoardView() {
        super(null);
    }


    @Override
    protected void dispatchKey(String key) {
        // The click sound starts only after the base dispatch has returned.
        super.dispatchKey(key);
        audioService.playWithFallback("", "music/button_click_new.mp3", false);
    }
}
