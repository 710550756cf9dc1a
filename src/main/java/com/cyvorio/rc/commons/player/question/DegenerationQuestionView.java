package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.QuestionTextView;

public abstract class DegenerationQuestionView implements IQuestionView<DegenerationQuestionView.DegenerationQuestionInfo> {

    QuestionTextView textView;
    /**
     * The block that last gained focus in textView. Losing focus does not clear it.
     */
    ICYEditable editable;

    public static class DegenerationQuestionInfo {

    }

    public static class DegenerateAnswerStatus {

        public String answer;
        public boolean correct;

    }
}
