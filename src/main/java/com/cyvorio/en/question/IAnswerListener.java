/*
 * Receives an answer from a question view, either as a value or as a drag.
 */
package com.cyvorio.en.question;

import android.support.annotation.Nullable;

import com.cyvorio.en.question.play.DragInfo;

public interface IAnswerListener {

    void onAnswer(@Nullable AnswerData answer);

    void onDragAnswer(DragInfo answer);
}
