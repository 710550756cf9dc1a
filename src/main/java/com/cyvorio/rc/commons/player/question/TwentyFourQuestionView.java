/*
 * Holds the shared state of a twenty-four point question: the paragraph style, the question text
 * view, the keyboard, the edited block and the stack of entered numbers. TwentyFourKeyListener and
 * TwentyFourBlockBuilder read and update these fields.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.TwentyFourPointKeyBoardView;

import java.io.Serializable;
import java.util.Stack;

public class TwentyFourQuestionView implements IQuestionView<TwentyFourQuestionView.TwentyFourQuestionInfo>{
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    QuestionTextView questionView;

    TwentyFourPointKeyBoardView keyBoardView ;

    ICYEditable currentEditable;

    /**
     * The key listener clears and refills this stack on every press in keyboard order, so the top
     * is the last number in the keyboard's list.
     */
    Stack<String> numberStack;

    public static class TwentyFourQuestionInfo {

    }

    public static class AnswerInfo implements Serializable {
        public int position;
        public String answer;

        @Override
        public boolean equals(Object o) {
            // Two distinct instances are equal only when the position is above 0, the positions
            // match and the answers are equal non-null strings.
            if (this != o) {
                AnswerInfo pair = (AnswerInfo) o;
                if (position > 0 && position == pair.position && answer != null &&
                        answer.equals(pair.answer)) {
                    return true;
                }
                return false;
            }
            return true;
        }
    }
}
