/*
 * Holds the shared state of a sudoku question: the paragraph style, the text view with its
 * editable cells, the index listener and the focused editable. SudokuFocusListener,
 * SudokuKeyListener and SudokuBlockBuilder read and update these fields.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.io.Serializable;

public class SudokuQuestionView implements IQuestionView<SudokuQuestionView.SudokuQuestionInfo> {
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    QuestionTextView questionView;

    IndexChangeListener indexChangeListener;

    ICYEditable currentEditable;


    @Override
    public boolean isIndexAvailable(int index) {

        // Every index is treated as available.
        return true;
    }

    public static class SudokuQuestionInfo {

    }

    /**
     * The answer for one position.
     */
    public static class AnswerInfo implements Serializable {
        public int position;
        public String answer;

        @Override
        public boolean equals(Object o) {
            // Two distinct instances are equal only when the position is above 0, the positions
            // match and the answers are equal non-null strings. For example, position 0 never
            // equals another instance.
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
