/*
 * Plain data holder for one recording-quality check, with a public field per issue and a toString
 * that lists every field by name and value. Eight fields are ints and four are booleans.
 */
package com.cyvorio.rc.commons.services.voxeval;

import java.io.Serializable;

/**
 * 评测结果包中的录音质量检查（audioCheck）。数值项大于 0、布尔项为 true 表示存在该问题。
 */
public class AudioCheck implements Serializable {
    public int volume;
    public int clipping;
    public int cut;
    public int noise;
    public int lowVolume;
    public int farFromMic;
    public int severeProblem;
    public int otherSevereProblem;
    public boolean minorProblem;
    public boolean tooShort;
    public boolean emptyAudio;
    public boolean silent;

    @Override
    public String toString() {
        // Prints all twelve fields in declaration order, each as name=value.
        return "AudioCheck{" +
                "volume=" + volume +
                ", clipping=" + clipping +
                ", cut=" + cut +
                ", noise=" + noise +
                ", lowVolume=" + lowVolume +
                ", farFromMic=" + farFromMic +
                ", severeProblem=" + severeProblem +
                ", otherSevereProblem=" + otherSevereProblem +
                ", minorProblem=" + minorProblem +
                ", tooShort=" + tooShort +
                ", emptyAudio=" + emptyAudio +
                ", silent=" + silent +
                '}';
    }
}
