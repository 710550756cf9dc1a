/*
 * Records a poem read aloud and shows its assessment. SpeakRecordListener stores the VoxResult
 * here, slides in a score badge through showScoreAnimation and colors the text. getAnswer turns
 * the stored result into a JSON string, and stopPlayback halts the player bus around recording.
 * When the view becomes visible again, the audio service is paused and the color notes are redrawn
 * from the stored result.
 */
package com.cyvorio.rc.commons.player.question;

import android.widget.ImageView;

import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChPoetrySpeakView extends BaseChPoetryView {

    protected QuestionTextView questionView;
    ImageView scoreImage;
    private VoiceKeyBoard voiceKeyBoard;
    VoxResult voxResult;
    private PlayerBusService playerBus;
    ChPoetryInfo poetryInfo2;
    private AudioServiceGraded audioService;

    final void showScoreAnimation(int score) {
        scoreImage.setVisibility(VISIBLE);
        scoreImage.setImageResource(getScoreDrawable(score));
        // Slides the badge in from the right by its own width, ending at translationX 0.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(scoreImage, "translationX", new float[]{scoreImage.getWidth(), 0f});
        oa1.a_(300);
        oa1.a(new Animator.AnimatorListener() {
            @Override
            public void a(Animator animator) {

            }

            @Override
            public void b(Animator animator) {

            }

            @Override
            public void c(Animator animator) {

            }

            @Override
            public void d(Animator animator) {

            }
        });

        oa1.a();
    }
    private int getScoreDrawable(int score) {
        // Score bands are 85 and up excellent, 70 to 84 good, 60 to 69 standard, and anything
        // lower fail. For example, 72 picks the good drawable.
        if (score >= 85) {
            return R.drawable.bg_vox_score_excellent;
        } else if (score >= 70 && score < 85) {
            return R.drawable.bg_vox_score_good;
        } else if (score >= 60 && score < 70) {
            return R.drawable.bg_vox_score_standard;
        } else {
            return R.drawable.bg_vox_score_fail;
        }
    }

    public void stopPlayback() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getAnswer() {
        // With no result yet the object stays empty and "{}" is returned. A JSON error is printed,
        // and keys written before it remain.
        JSONObject jo = new JSONObject();
        try {
            if (voxResult != null) {
                jo.put("audioUrl", voxResult.audioUrl);
                jo.put("colorNote", voxResult.colorNote);
                jo.put("appraise", voxResult.appraise);
                jo.put("audioScore", voxResult.overall);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public ChivoxService.VoiceState getVoiceState() {
        // Delegates to the voice keyboard, which must be set before this is called.
        return voiceKeyBoard.getState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // The pause runs 100 ms later on the UI thread, not inside the visibility callback
            // itself.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.pause();
                }
            }, 100);
            // Color notes are redrawn only when the text view, a result and the poem info all
            // exist. Any mode other than 2 passes true to the renderer.
            if (questionView != null && voxResult != null && poetryInfo2 != null) {
                QuestionRenderHelper.renderColorNote(questionView, poetryInfo2.content, poetryInfo2.mode != 2, voxResult.colorNote);
            }
        }
    }

}
