/*
 * Holds the shared state of a vertical calculation question: the paragraph style, the question
 * text view with its editables, the index listener and the focused editable.
 * VerticalCalculationFocusListener updates the focused editable and calls isFilledExcept to learn
 * whether the editable being focused is the only empty one left.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;

import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.io.Serializable;
import java.util.List;

public class VerticalCalculationQuestionView implements IQuestionView<VerticalCalculationQuestionView.VerticalCalculationQuestionInfo> {
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    QuestionTextView questionView;

    IndexChangeListener indexChangeListener;

    ICYEditable currentEditable;

    public static class VerticalCalculationQuestionInfo {

    }

    /** Returns true when every editable except the one with the given tab id has text. */
    final boolean isFilledExcept(int index) {
        // A null editable list counts as filled, and so does an empty one.
        List<ICYEditable> editables = questionView.getEditableList();
        if (editables != null) {
                for (int i = 0; i < editables.size(); ++i) {
                    ICYEditable editable = editables.get(i);
                    if (TextUtils.isEmpty(editable.getText())) {
                        // Only the editable with the given tab id may be empty. For example, with
                        // tabs 1 and 3 empty and index 3, the result is false because of tab 1.
                        if (editable.getTabId() == index) {
                            continue;
                        }
                        return false;
                    }
                }
        }
        return true;
    }

    public static class AnswerInfo implements Serializable {
        public int position;
        public String answer;

        @Override
        public boolean equals(Object o) {
            // Two distinct instances are equal only when the position is above 0, the positions
            // match and the answers are equal non-null strings.
            if (this != o) {
                VerticalCalculationQuestionView.AnswerInfo pair = (VerticalCalculationQuestionView.AnswerInfo) o;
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
