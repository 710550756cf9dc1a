package com.cyvorio.en.question.play;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

/**
 * Common state of one listening question. The play info sets questionNumber (its place) and
 * isFirst (first of its kind: the guide audio plays first and the view waits for its end before
 * its own audio); the fragment fills fromPractive (practice: one chance, no combo count shown),
 * lastAnswer (combo carried over) and questionCount (award total); the view fills answered,
 * ability (score: +3 right, 1 wrong) and isRight (1 right, -1 wrong), which are submitted with
 * questionId and questionNumber.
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
}
