/*
 * Carries one parsed speech-evaluation result, filled in place by the score utilities. colorNote
 * holds either a digit string or JSON array text, depending on which utility filled it.
 */
package com.cyvorio.rc.commons.services.voxeval;

import com.hyena.framework.bean.KeyValuePair;

import java.io.Serializable;
import java.util.List;

/**
 * 用来组合所有解析成功的语音评测结果。
 */
public class VoxResult implements Serializable {
    public String audioUrl; //语音地址
    public String result; //原始评测结果包

    public int overall; //该字评分
    public String colorNote; //该句上单字评分组合 （例：1小011奖）
    public String appraise; //该句整体评论（例：11,90,80: 总分，完整度，标准度）
    public int integrity; //完整度
    public List<KeyValuePair> wordScores; //单字分数详情 (对应colorNote)
    public VoxEvalService.VoxType type; //评测类型
    public String recordId; //该句语音录音ID
    public AudioCheck audioCheck;

    @Override
    public String toString() {
        // Leaves out integrity, wordScores, type and audioCheck, so those fields do not appear in
        // log output that uses this method.
        return "VoxResult{" +
                "audioUrl='" + audioUrl + '\'' +
                ", result=" + result +
                ", overall=" + overall +
                ", colorNote=" + colorNote +
                ", appraise=" + appraise +
                ", recordId=" + recordId +
                '}';
    }
}
