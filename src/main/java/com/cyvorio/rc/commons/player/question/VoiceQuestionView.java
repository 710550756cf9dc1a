/*
 * Renders a spoken-answer question and tracks its scored recording. A builder subclass turns
 * tagged question text into blocks and keeps the audio block, so the replay and record listeners
 * can lock it while sound plays or is recorded. When a recording result arrives, RecordListener
 * stores it in voxResult, slides in a score badge, recolours the question text from the result's
 * colour notes and enables submitting; getAnswer later serialises that stored result. The
 * listeners and builder are static nested classes that reach back through a questionView field, so
 * that field must be set before any callback fires.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.LinearLayout;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYTextBlock;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.UiThreadHandler;
import com.hyena.framework.audio.bean.Song;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.QuestionService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.services.chivox.IVoiceReplayListener;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceQuestionView extends RelativeLayout implements IQuestionView<VoiceQuestionView.VoiceQuestionInfo> {

    /**
     * Metadata for the shown question; its index, type and content drive the last-question check,
     * the dialog gate and the text highlighting.
     */
    VoiceQuestionInfo questionInfo;
    protected QuestionTextView questionText;

    VoiceKeyBoard voiceKeyBoard;

    ImageView scoreImage;

    private String content;

    //作答结果
    VoxResult voxResult;

    /**
     * Set while a replay waits to finish; the next play status change resets the keyboard's voice
     * input and clears it, and a new result also clears it.
     */
    boolean replayPending;

    View recordingView;

    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * Last audio block made by VoiceBlockBuilder; it stays null until an audio tag is built, which
     * is why every listener checks it before toggling.
     */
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
     * Returns "{}" when no result has been recorded; otherwise it holds the audio URL, colour
     * notes, appraisal and overall score under fixed keys.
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

    public ChivoxService.VoiceState getVoiceState() {
        return voiceKeyBoard.getState();
    }

    /**
     * Stops whatever the shared player is playing, if the service is present; a failure to stop is
     * printed and ignored so the calling callback can carry on.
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

    /**
     * Shows the dialog only when an activity is attached and this question's type equals the
     * service's current question state; otherwise nothing happens.
     */
    final void showDialogForCurrent() {
        if (activity != null && questionInfo.type == questionService.getQuestionState()) {
            showDialog.show();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, graded audio is paused after a 100 ms delay and,
        // if a result is already held, the colour highlighting is applied again so a returning
        // view shows its earlier scoring.
        if (visibility == VISIBLE) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.pause();
                }
            }, 100);
            if (questionText != null && voxResult != null && questionInfo != null && questionInfo.content != null) {
                try {
                    // The third argument is true for every type other than 2; highlighting errors
                    // are printed and swallowed so visibility handling still completes.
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
        // The badge starts offset by its own width and animates to 0 over 300 ms; if the width is
        // still 0 because layout hasn't happened, the badge simply appears in place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(scoreImage, "translationX", new float[]{scoreImage.getWidth(), 0.0F});
        animator.setDuration(300L);
        // Every callback is empty, so this listener has no effect on the animation.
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
     * Maps the overall score to a badge: 85 and above is excellent, 70 to 84 good, 60 to 69
     * standard, anything lower fail; for example 72 fails the first test, passes the second and
     * gets the good badge.
     */
    private int getScoreDrawable(int score) {
        return score >= 85 ? R.drawable.bg_vox_score_excellent
                : score >= 70 && score < 85 ? R.drawable.bg_vox_score_good
                : score >= 60 && score < 70 ? R.drawable.bg_vox_score_standard : R.drawable.bg_vox_score_fail;
    }


    /**
     * Plain data holder for one question; the fields are public and not validated.
     */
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
     * Splits a question into single characters for stepping through; charIterator and position are
     * public cursor state left to callers.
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
                // Splitting on an empty pattern gives one piece per char of the trimmed text;
                // empty pieces are skipped, so "ab" gives [a, b] and an empty or null question
                // gives an empty list.
                String[] split = question.trim().split("");
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        charList.add(s);
                    }
                }
            }
            // The iterator is taken after the list is filled; adding to charList afterwards would
            // make the iterator throw on its next use.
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

    /**
     * Serializable answer choice; two instances are equal when they are the same object, or when
     * both share the same positive index and the same non-null text.
     */
    public static class AnswerInfo implements Serializable {
        public int answerIndex;

        public String answerText;

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                AnswerInfo ai = (AnswerInfo) o;
                // An index of 0 or less never matches, so such answers are only equal to
                // themselves.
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

    /**
     * Consumes every touch, so nothing under the view it is attached to receives it.
     */
    static class ConsumeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    static class ReplayPendingListener implements PlayStatusChangeListener {
        VoiceQuestionView questionView;

        @Override
        public void onPlayStatusChanged(Song song, int status) {
            // Any status change counts, whatever the song or status reported.
            if (questionView.replayPending) {
                questionView.voiceKeyBoard.resetVoiceInput();
                questionView.replayPending = false;
            }
        }
    }

    /**
     * Creates custom blocks for the blank, paragraph-begin and audio tags and leaves any other tag
     * to the base builder; plain text becomes colour-capable blocks so highlighting can recolour
     * them.
     */
    static class VoiceBlockBuilder extends CoreTextBlockBuilder {
        VoiceQuestionView questionView;

        @Override
        protected <T extends CYBlock> T createBlock(TextEnv env, String tag, String args) {
            CYBlock block = null;
            if ("blank".equals(tag)) {
                block = new CenteredBlankBlock(this, env, args);
            } else if ("para_begin".equals(tag)) {
                block = this.createParagraphBlock(questionView.paragraphStyle, env, args);
            } else if ("audio".equals(tag)) {
                // The audio block is initialised with the same args and published to the view;
                // with several audio tags, the last one built is the one the listeners lock.
                CoreTextBlockBuilder.EnableBoxAudioBlock boxAudioBlock =
                        new CoreTextBlockBuilder.EnableBoxAudioBlock(env, args, 1);
                boxAudioBlock.init(args, false);
                block = boxAudioBlock;
                questionView.audioBlock = boxAudioBlock;
            } else {
                block = super.createBlock(env, tag, args);
            }
            return (T) block;
        }

        @Override
        public CYTextBlock createTextBlock(TextEnv env, String params) {
            return new ColorTextBlock(env, params);
        }
    }

    static class CenteredBlankBlock extends BlankBlock {
        final VoiceBlockBuilder outer;

        CenteredBlankBlock(VoiceBlockBuilder voiceQuestionView$3, TextEnv env, String args) {
            super(env, args);
            this.outer = voiceQuestionView$3;
        }

        @Override
        public void setX(int x) {
            // a block that takes the whole line is centred when placed at the line start
            if (this.getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) {
                if (x == 0) {
                    // Only a line-monopolising block placed at x 0 is moved: page width 600 and
                    // block width 200 give x = 200, while any other position is left untouched.
                    x = (this.getTextEnv().getPageWidth() - this.getWidth()) / 2;
                }
            }

            super.setX(x);
        }
    }

    /**
     * Disables the audio block for the length of a replay and re-enables it when the replay ends
     * or fails, so it can't be started mid-replay.
     */
    static class ReplayLockListener implements IVoiceReplayListener {
        VoiceQuestionView questionView;

        @Override
        public void onReplayStart() {
            if (questionView.audioBlock != null) {
                questionView.audioBlock.setEnabled(false);
            }
        }

        @Override
        public void onReplayEnd() {
            if (questionView.audioBlock != null) {
                questionView.audioBlock.setEnabled(true);
            }
        }

        @Override
        public void onReplayError() {
            if (questionView.audioBlock != null) {
                questionView.audioBlock.setEnabled(true);
            }
        }
    }

    /**
     * Drives the view through a recording: start stops other playback and locks the audio block,
     * stop and cancel unlock it, and a result stores and displays the score.
     */
    static class RecordListener implements IVoiceRecordListener {
        VoiceQuestionView questionView;

        @Override
        public void onRecordStart() {
            questionView.bindKeyBoard();
            // The recording indicator shows only when this view is the service's current question
            // and the keyboard is actually recording, so other question views keep it hidden.
            if (questionView.questionInfo.index == questionView.questionService.getCurrentQuestion()
                    && questionView.voiceKeyBoard.getState() == ChivoxService.VoiceState.RECORDING) {
                questionView.recordingView.setVisibility(View.VISIBLE);
            } else {
                questionView.recordingView.setVisibility(View.GONE);
            }
            if (questionView.audioBlock != null) {
                questionView.audioBlock.setEnabled(false);
            }
        }

        @Override
        public void onRecordStop() {
            questionView.recordingView.setVisibility(View.GONE);
            if (questionView.audioBlock != null) {
                questionView.audioBlock.setEnabled(true);
            }
        }

        @Override
        public void onResult(VoxResult result) {

            // Locks on the class, so result handling is serialised across all instances, not only
            // this view.
            synchronized (VoiceQuestionView.class) {
                questionView.voxResult = result;
                questionView.replayPending = false;

                questionView.showScoreAnimation(questionView.voxResult.overall);

                try {
                    QuestionRenderHelper.highlightAnswerText(questionView.questionText, questionView.questionInfo.content, questionView.questionInfo.type == 2 ? false : true, questionView.voxResult.colorNote);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                questionView.recordingView.setVisibility(View.GONE);

                questionView.submitView.setEnabled(true);
                // The submit button's parent must be a LinearLayout or this cast throws; its
                // background is set to white once a result exists.
                LinearLayout layout = (LinearLayout) questionView.submitView.getParent();

                layout.setBackgroundColor(questionView.getResources().getColor(R.color.color_white_100));

                // The dialog is considered only when this question's index equals the service's
                // question count.
                if (questionView.questionInfo.index == questionView.questionService.getQuestionCount()) {
                    questionView.showDialogForCurrent();
                }

                if (questionView.audioBlock != null) {
                    questionView.audioBlock.setEnabled(true);
                }
            }
        }

        @Override
        public void onRecordCancel() {
            questionView.recordingView.setVisibility(View.GONE);
            // Cancelling disables submit and hides the badge, but voxResult keeps any earlier
            // result, so getAnswer still returns it.
            questionView.submitView.setEnabled(false);
            questionView.scoreImage.setVisibility(View.INVISIBLE);

            if (questionView.audioBlock != null) {
                questionView.audioBlock.setEnabled(true);
            }
        }

        @Override
        public void onRecordError() {
            // An error only stops playback; the indicator and the audio block lock are left as
            // they were.
            questionView.bindKeyBoard();
        }
    }
}
