/*
 * Voice-answer keyboard built on the voice evaluation keyboard. setData picks the evaluation type,
 * report type and time limit for a question and passes them to setVoxData. Recording and replay
 * callbacks from the base class are forwarded to optional listeners. getState maps the internal
 * state to the voice state that callers use. setActivity has to run before setData, because the
 * question service is only looked up there.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.QuestionService;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.chivox.IVoiceReplayListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

/**
 * 语音输入键盘。
 */
public class VoiceKeyBoard extends VoxEvalKeyBoard {

    private Activity activity;
    private QuestionService questionService;

    private IVoiceRecordListener recordListener;
    private IVoiceReplayListener replayListener;
    /**
     * Time limits in milliseconds: 199000 for sentences and 19000 for word questions.
     */
    private final long sentenceTimeout = 199 * 1000;
    private final long wordTimeout = 19 * 1000;

    protected VoiceKeyBoard(Context context) {
        super(context);
    }

    public VoiceKeyBoard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setVoiceRecordListener(IVoiceRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setVoiceReplayListener(IVoiceReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    /**
     * When info.type equals the service's question status, no evaluation type is set and the
     * report type becomes en_sent_child. Otherwise index 22 scores a word with the shorter limit,
     * while 49 and any other index score a sentence. The negated useChivox flag is passed on, so
     * indices 22 and 49 send true, and the status match and other indices send false.
     */
    public void setData(VoiceQuestionView.VoiceQuestionInfo info) {
        boolean useChivox = false;
        VoxEvalService.VoxType type = null;
        VoxEvalService.VoxType reportType = VoxEvalService.VoxType.en_lines_score;
        long timeConfig = sentenceTimeout;
        if (info.type == questionService.getQuestionStatus()) {
            reportType = VoxEvalService.VoxType.en_sent_child;
            useChivox = true;
        } else {
            if (info.index == 22) {
                type = VoxEvalService.VoxType.cn_word_score;
                timeConfig = wordTimeout;
                setWordQuestion(info.content);
            } else if (info.index == 49) {
                type = VoxEvalService.VoxType.cn_sent_score;
            } else {
                type = VoxEvalService.VoxType.cn_sent_score;
                useChivox = true;
            }
        }
        setVoxData(type, reportType, info.content, info.answer, info.title, info.index, !useChivox, false, timeConfig);
    }

    public void setShowDialog(ShowDialog showDialog) {

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Looks the question service up from this activity by name; a null activity throws here.
        questionService = (QuestionService)this.activity.getSystemService("com.cyvorio.questionType");
    }

    /**
     * Listeners hear that recording stopped before the evaluator stops, and then the state returns
     * to READY.
     */
    public void resetVoiceInput() {
        onRecordStop();
        voxEvaluator.stopRecord();
        setState(VoxEvalKeyBoard.VoxState.READY);
    }

    public ChivoxService.VoiceState getState() {
        ChivoxService.VoiceState voiceState;
        // READY with a stored result reports RESULT, so a finished evaluation is told apart from a
        // fresh start. Unknown states fall back to START.
        if (voxState == VoxState.READY && evalResult != null) {
            voiceState = ChivoxService.VoiceState.RESULT;
        } else {
            switch (voxState) {
                case READY:
                    voiceState = ChivoxService.VoiceState.START;
                    break;
                case RECORDING:
                    voiceState = ChivoxService.VoiceState.RECORDING;
                    break;
                case REPLAY:
                    voiceState = ChivoxService.VoiceState.REPEAT;
                    break;
                default:
                    voiceState = ChivoxService.VoiceState.START;
                    break;
            }
        }
        return voiceState;
    }

    /**
     * True only while the evaluator is replaying.
     */
    public boolean isReplayEnabled() {
        return voxEvaluator.isReplaying();
    }

    public void cancelVoice() {
        voxEvaluator.release();
    }

    /**
     * Record callbacks are forwarded only when a listener is set; otherwise they are dropped.
     */
    @Override
    public void onRecordStart() {
        if (recordListener != null) {
            recordListener.onRecordStart();
        }
    }

    @Override
    public void onRecordStop() {
        if (recordListener != null) {
            recordListener.onRecordStop();
        }
    }

    @Override
    public void onResult(VoxResult voxResult) {
        if (recordListener != null) {
            recordListener.onResult(voxResult);
        }
    }

    @Override
    public void onRecordCancel() {
        if (recordListener != null) {
            recordListener.onRecordCancel();
        }
    }

    @Override
    public void onRecordError() {
        if (recordListener != null) {
            recordListener.onRecordError();
        }
    }

    @Override
    public void handleReplayStart() {
        // The base replay handling runs before the listener is told.
        super.handleReplayStart();
        if (replayListener != null) {
            replayListener.onReplayStart();
        }
    }

    @Override
    public void handleReplayStop() {
        super.handleReplayStop();
        if (replayListener != null) {
            replayListener.onReplayStop();
        }
    }

    @Override
    public void handleReplayComplete() {
        super.handleReplayComplete();
        if (replayListener != null) {
            replayListener.onReplayComplete();
        }
    }

    public interface ShowDialog {
    }

    public interface OnDialogCancel {
    }

}
