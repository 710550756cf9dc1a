/*
 * One integer answer value, passed to IAnswerListener.onAnswer.
 */
package com.cyvorio.en.question;

public class AnswerData {

    public int value;

    public AnswerData(){

    }

    public AnswerData(int value){
        this.value = value;
    }
}
