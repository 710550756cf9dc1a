/*
 * A question view for reading text aloud. It renders question text, plays a tip mp3 through the
 * player bus service, animates a tip icon while the tip plays, and keeps the oral evaluation
 * result. Listener classes in this package hold a reference to it: they write voxResult and call
 * playTipAudio, setAnimating and showScoreAnimation. Its answer is a JSON object built from the
 * evaluation result. Losing window visibility stops the player, and detaching also unregisters the
 * play-status listener.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioReadView extends RelativeLayout implements IQuestionView<AudioReadView.AudioReadQuestionInfo> {
    /**
     * Read by AudioReadBlockBuilder when it builds a para_begin block.
     */
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    protected QuestionTextView questionText;
    ImageView tipImage;
    AudioReadQuestionInfo questionInfo;
    private String answerText;
    private IndexChangeListener indexChangeListener;
    private NextClickListener nextClickListener;

    private VoiceKeyBoard voiceKeyBoard;
    private Activity activity;
    private AudioServiceGraded audioService;
    private PlayerBusService playerBusService;

    /**
     * Null until a recording result arrives; AudioReadVoiceRecordListener assigns it.
     */
    VoxResult voxResult;

    private CYSinglePageView.Builder builder;

    private AnimationDrawable animDrawable;
    private ImageView animImage;
    View micButton;
    /**
     * Local copy of the tip mp3, filled on first need by playTipAudio or AudioReadTipFileThread.
     */
    File tipFile;

    private PlayStatusChangeListener playStatusListener;
    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void setAnswer(String answer) {

    }

    /**
     * With no result yet, returns the empty object "{}". Otherwise it returns four keys: audioUrl,
     * colorNote, appraise and audioScore. A JSON error is logged, and whatever was already put is
     * still returned.
     */
    @Override
    public String getAnswer() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (voxResult != null) {
                jsonObject.put("audioUrl", voxResult.audioUrl);
                jsonObject.put("colorNote", voxResult.colorNote);
                jsonObject.put("appraise", voxResult.appraise);
                jsonObject.put("audioScore", voxResult.overall);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Stops the animation, then the player, then unregisters the play-status listener. A failing
     * stop is logged and does not block the unregister.
     */
    public void release() {
        setAnimating(false);
        if(playerBusService!=null){
            try {
                playerBusService.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
            playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
        }

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * Delegates to voiceKeyBoard, which must already be assigned.
     */
    public ChivoxService.VoiceState getVoiceState() {
        return voiceKeyBoard.getState();
    }

    /**
     * Stops the player, then pauses the graded audio service. Both are skipped when there is no
     * player bus service, and a throwing stop skips the pause.
     */
    public void stopAudio() {
        if(playerBusService != null){
            try {
                playerBusService.stop();
                audioService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
            // The graded service is paused 100 ms later through the UI thread handler, so
            // audioService must be set by then.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.pause();
                }
            }, 100);

            // On becoming visible, reapplies the result's colorNote to the question text. Type 2
            // passes false as the flag and any other type passes true, as in the record listener.
            if (questionText != null && voxResult != null && questionInfo != null && questionInfo.text != null) {
                QuestionRenderHelper.highlightAnswerText(questionText, questionInfo.text, questionInfo.type != 2, voxResult.colorNote);
            }
        }else{
            // Any visibility other than VISIBLE stops the player.
            if (playerBusService != null) {
                try {
                    playerBusService.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing while the oral evaluation service is recording, so the tip never plays over a
     * recording.
     */
    final void playTipAudio() {
        if (!OralEvalServiceHelper.getInstance().getService(activity).isRecording()) {
            try {
                // The tip mp3 is copied from assets to tipFile once, and later calls reuse the
                // copy. Any failure is logged, the copy is removed and the tip is not played.
                if (!tipFile.exists()) {
                    tipFile.createNewFile();
                    FileUtils.writeToFile(getContext().getAssets().open("sound/audio_read_tip.mp3"), tipFile);
                }
                playerBusService.play(new Song(false, "", tipFile.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                tipFile.delete();
            }
        }
    }


    /**
     * With no animation drawable this does nothing. Starting leaves an already running animation
     * alone. Stopping resets animImage to a fixed static frame.
     */
    void setAnimating(boolean animating) {
        if (animating) {
            if (animDrawable != null) {
                animImage.setImageDrawable(animDrawable);
                if (!animDrawable.isRunning ()) {
                    animDrawable.start ();
                }
            }
        } else {
            if (animDrawable != null) {
                if (animDrawable.isRunning ()) {
                    animDrawable.stop ();
                }
                animImage.setImageResource(R.drawable.audio_read_3);
            }
        }
    }

    /**
     * Shows the badge for the score and animates its translationX from its own width to 0. If the
     * badge is not yet laid out, its width is 0 and no slide is seen. The animator callbacks are
     * empty.
     */
    void showScoreAnimation(int score) {
        tipImage.setVisibility(VISIBLE);
        tipImage.setImageResource(getScoreImage(score));
        ObjectAnimator animator = ObjectAnimator.ofFloat(tipImage, "translationX", tipImage.getWidth(), 0);
        animator.a_(300);
        animator.a(new Animator.AnimatorListener() {
            @Override
            public void a(Animator animation) {

            }

            @Override
            public void b(Animator animation) {

            }

            @Override
            public void c(Animator animation) {

            }

            @Override
            public void d(Animator animation) {

            }
        });
        animator.a();
    }

    /**
     * Four bands: 85 and up, 70 to 84, 60 to 69, and anything lower, including negatives. For
     * example, 72 fails the first test and matches the second, so it gives the good badge.
     */
    private int getScoreImage(int score) {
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing here stops audio and unregisters the play-status listener once the view leaves
        // the window.
        release();
    }

    protected AudioReadView() {
        super(null);
    }
    
    /**
     * text is what highlightAnswerText colors. type is compared with 2 to choose that call's
     * boolean flag.
     */
    public static class AudioReadQuestionInfo {
        public String text;
        public int type;
    }
}
