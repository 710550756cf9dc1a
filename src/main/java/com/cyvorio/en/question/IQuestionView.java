/*
 * A question view built from info and a listener, then started, stopped, reset and released.
 */
package com.cyvorio.en.question;

import android.view.View;

public interface IQuestionView<T> {

    View createView(T info, IAnswerListener mAnswerListener);
    void start();
    void stop();
    void reset();
    void release();
}
