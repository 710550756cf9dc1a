/*
 * Declares match-question data: an empty info class and an AnswerInfo whose equality needs the
 * same positive blankIndex and equal non-null text.
 */
package com.cyvorio.rc.commons.player.question;

import java.io.Serializable;

public class MatchQuestionView implements IQuestionView<MatchQuestionView.MatchQuestionInfo> {

    public static class MatchQuestionInfo {

    }

    public static class AnswerInfo implements Serializable {
        public int blankIndex;
        public String answerText;

        @Override
        public boolean equals(Object obj) {
            boolean isEquals = true;
            // The same reference is always equal; otherwise a null argument throws a
            // NullPointerException, and a non-AnswerInfo argument throws a ClassCastException.
            if (this != obj) {
                AnswerInfo others = (AnswerInfo) obj;
                // For example, {1,"a"} equals {1,"a"}, but {0,"a"} only equals itself.
                if (blankIndex <= 0 || blankIndex != others.blankIndex
                        || answerText == null || !answerText.equals(others.answerText)) {
                    isEquals = false;
                }
            }
            return isEquals;
        }
    }
}
