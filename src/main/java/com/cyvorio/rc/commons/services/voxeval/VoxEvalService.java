/*
 * Declares the speech-evaluation service: setup, recording against a reference given as a RefText,
 * a text or a sample, stopping, replay, state queries and release. Results reach callers through
 * the listener passed to each start call.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.content.Context;

import com.chivox.cube.pattern.RefText;
import com.hyena.framework.service.BaseService;

public interface VoxEvalService extends BaseService {

    public void setRecordLimit(int timeLength);

    public void setRefTime(long refTime);

    public void initialize(Context context);

    public void startReplay(Context context, VoxEvalReplayListener listener);

    public void startRecordWithRef(Context context, VoxEvalService.VoxType type, long wId, RefText refText, VoxEvalRecordListener recordListener);

    public void startRecordWithText(Context context, VoxType type, long wId, String refText, VoxEvalRecordListener recordListener);

    public void startRecordWithSample(Context context, VoxType type, String refText, VoxEvalRecordListener recordListener);

    public void setAudioPath(String path);

    public boolean isSupported();

    public void stopRecord();

    public void release();

    public boolean isRecording();

    public boolean isReplaying();

    /**
     * The score utilities branch on some of these constants, including en_pred_score,
     * cn_word_score and en_lines_score; the other types take their default paths.
     */
    public enum VoxType {
        en_word_score, en_sent_score,
        cn_word_score, cn_sent_score,
        cn_pho_score, cn_sent_raw,
        en_strn_exam, en_pred_score,
        en_word_child, en_sent_child,
        en_line_score, en_para_score,
        cn_line_score, en_lines_score,
        cn_para_score, cn_phrase_score
    }

}
