/*
 * A voice question view that keeps its keyboard, activity, player, evaluation result and question
 * data in public fields. bindKeyBoard gives the record listener, activity and question to the
 * voice keyboard. Recording events then reach this view's empty hooks through a listener such as
 * BaseVoiceRecordListener. The answer is the evaluation result as JSON. getBuilder returns null,
 * so this view supplies no text builder.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVoiceView extends RelativeLayout implements IQuestionView<VoiceQuestionView.VoiceQuestionInfo> {

    public VoiceKeyBoard voiceKeyBoard;
    public Activity activity;
    public PlayerBusService playerBusService;
    public VoxResult voxResult;
    public View micButton;
    public IVoiceRecordListener voiceRecordListener;
    public AudioServiceGraded audioService;
    public VoiceQuestionView.VoiceQuestionInfo questionInfo;

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }


    @Override
    public void setAnswer(String answer) {

    }

    /**
     * Needs voxResult to be set. With none, the first put dereferences null and throws before any
     * JSON is built.
     */
    @Override
    public String getAnswer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("audioUrl", voxResult.audioUrl);
            jsonObject.put("colorNote", voxResult.colorNote);
            jsonObject.put("appraise", voxResult.appraise);
            jsonObject.put("audioScore", voxResult.overall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * voiceKeyBoard, voiceRecordListener, activity and questionInfo must all be assigned before
     * this is called.
     */
    public void bindKeyBoard() {
        voiceKeyBoard.setVoiceRecordListener(voiceRecordListener);
        voiceKeyBoard.setActivity(activity);
        voiceKeyBoard.setData(questionInfo);
    }


    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {

    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    public ChivoxService.VoiceState getVoiceState() {
        return voiceKeyBoard.getState();
    }

    /**
     * Only stops the player; unlike AudioReadView, it does not pause the graded audio service.
     */
    public void stopAudio() {
        if(playerBusService != null){
            try {
                playerBusService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hooks called by BaseVoiceRecordListener after its own handling; each is empty here.
     */
    public void onRecordStart() {

    }

    public void onRecordStop() {

    }

    public void showResult(VoxResult voxResult) {

    }

    public void onRecordFailed() {

    }

    public void onRecordFinish() {

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
            // audioService is paused 100 ms after the view becomes visible, so it must be set by
            // then or the posted task throws.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.pause();
                }
            }, 100);
        }
    }

    protected BaseVoiceView() {
        super(null);
    }

    public static class QuestionStatus {

    }
}
