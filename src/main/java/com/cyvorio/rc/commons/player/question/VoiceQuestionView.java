package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.QuestionService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View for a spoken-answer question. It keeps the latest evaluation result and reports it as the
 * answer.
 */
public class VoiceQuestionView extends RelativeLayout implements IQuestionView<VoiceQuestionView.VoiceQuestionInfo> {

    VoiceQuestionInfo questionInfo;
    protected QuestionTextView questionText;

    VoiceKeyBoard voiceKeyBoard;

    ImageView scoreImage;

    private String content;

    //作答结果
    VoxResult voxResult;

    boolean replayPending;

    View recordingView;

    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    CoreTextBlockBuilder.EnableBoxAudioBlock audioBlock;

    View submitView;

    private CYSinglePageView.Builder pageBuilder;

    private IQuestionView.IndexChangeListener indexChangeListener;

    private IQuestionView.NextClickListener nextClickListener;

    QuestionService questionService;

    private AudioServiceGraded audioService;

    private PlayerBusService playerBusService;
    private Activity activity;

    private ShowDialog showDialog;

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return pageBuilder;
    }

    @Override
    public void setAnswer(String info) {

    }

    /**
     * Returns a JSON object string, or "{}" while no result exists yet. A JSONException is
     * printed, and the keys already put are still returned.
     */
    @Override
    public String getAnswer() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (voxResult != null) {
                jsonObject.put("audioUrl", voxResult.audioUrl);
                jsonObject.put("colorNote", voxResult.colorNote);
                jsonObject.put("appraise", voxResult.appraise);
                // The overall score is stored under "audioScore".
                jsonObject.put("audioScore", voxResult.overall);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        nextClickListener = listener;
    }

    /**
     * voiceKeyBoard must already be assigned, or this throws.
     */
    public ChivoxService.VoiceState getVoiceState() {
        return voiceKeyBoard.getState();
    }

    /**
     * Stops playback on the player bus. A failure is printed and swallowed, so the recording
     * callbacks that call this carry on.
     */
    public void bindKeyBoard() {
        if (playerBusService != null) {
            try {
                playerBusService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void showDialogForCurrent() {
        // Shows the dialog only when an activity is set and this question's type equals the
        // service's current question state. questionInfo and questionService must be non-null.
        if (activity != null && questionInfo.type == questionService.getQuestionState()) {
            showDialog.show();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // The pause runs 100 ms later on the UI thread, not during the visibility change.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.pause();
                }
            }, 100);
            // Re-applies the result colouring when the window is visible again, but only once a
            // result exists. Type 2 passes false to the highlighter.
            if (questionText != null && voxResult != null && questionInfo != null && questionInfo.content != null) {
                try {
                    QuestionRenderHelper.highlightAnswerText(questionText, questionInfo.content, questionInfo.type != 2, voxResult.colorNote);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // slides the score badge in from the right
    final void showScoreAnimation(int score) {
        scoreImage.setVisibility(VISIBLE);
        scoreImage.setImageResource(getScoreDrawable(score));
        // The badge starts offset by its own width and slides to 0 in 300 ms. If it has no width
        // yet, it just appears.
        ObjectAnimator animator = ObjectAnimator.ofFloat(scoreImage, "translationX", new float[]{scoreImage.getWidth(), 0.0F});
        animator.setDuration(300L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * 85 and up is excellent, 70 to 84 good, 60 to 69 standard, and anything lower, including
     * negatives, fail. For example, 69 gives standard and 59 gives fail.
     */
    private int getScoreDrawable(int score) {
        return score >= 85 ? R.drawable.bg_vox_score_excellent
                : score >= 70 && score < 85 ? R.drawable.bg_vox_score_good
                : score >= 60 && score < 70 ? R.drawable.bg_vox_score_standard : R.drawable.bg_vox_score_fail;
    }


    public static class VoiceQuestionInfo {
        public String title;

        public String tip;

        public int index;

        public int type;

        //题干
        public String content;

        public String answer;
    }

    /**
     * Splits the question into single characters and keeps the pinyin label.
     */
    public static class QuestionStatus {

        private String text;

        private String label;

        public List<String> charList;

        public Iterator<String> charIterator;

        public int position = 0;

        public QuestionStatus(String question, String pinyin) {
            charList = new ArrayList<String>();
            if (!TextUtils.isEmpty(question)) {
                // Empty pieces are dropped, so " ab " gives ["a", "b"]. Splitting is per UTF-16
                // unit, so a surrogate pair becomes two entries.
                String[] split = question.trim().split("");
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        charList.add(s);
                    }
                }
            }
            // The iterator is created once over the list, so the list must not change after
            // construction. A null or empty question gives an empty list.
            charIterator = charList.iterator();
            label = pinyin;
            text = question;
        }
    }

    protected VoiceQuestionView() {
        super(null);
    }

    public interface ShowDialog {
        void show();
    }

    public static class AnswerInfo implements Serializable {
        public int answerIndex;

        public String answerText;

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                AnswerInfo ai = (AnswerInfo) o;
                if (answerIndex > 0 && answerIndex == ai.answerIndex) {
                    if (answerText != null && answerText.equals(ai.answerText)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

}
