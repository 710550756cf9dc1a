package com.cyvorio.en.question.play;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

/**
 * Common state of one listening question. The play info sets questionNumber (its place) and
 * isFirst (first of its kind, shows the guide); the fragment fills fromPractive, lastAnswer (combo
 * carried over) and questionCount; the view fills answered, ability (score: +3 right, 1 wrong)
 * and isRight (1 right, -1 wrong), which are submitted with questionId and questionNumber. The
 * other fields are per-view playback and combo state.
 */
public class BaseQusetionInfo extends BaseObject implements Serializable {
    public int questionId;
    public int questionNumber;
    public boolean isFirst;
    public boolean answered;
    public int ability;
    public int isRight;
    public boolean fromPractive;
    public int lastAnswer;
    public int questionCount;

    public int comboCount;
    public int count;
    public int rightStreak;
    public int awardLevel;
    public int awardType;
    public int awardCount;
    public int totalCount;
    public boolean singleChance;
    public boolean retry;
    public boolean redoMode;
    public boolean muteAward;
    public boolean deferAudio;
    public boolean replay;
    public boolean autoPlay;
    public boolean skipAutoPlay;
    public boolean waitingForPlayEnd;
    public boolean finished;
}
