/*
 * Abstract base for a question view built on a QuestionTextView, whose BlankFocusListener records
 * the editable that last took focus.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.blocks.ICYEditable;
import com.hyena.coretext.event.CYFocusEventListener;
import com.cyvorio.base.coretext.QuestionTextView;

public abstract class DegenerationQuestionView implements IQuestionView<DegenerationQuestionView.DegenerationQuestionInfo> {

    QuestionTextView textView;
    ICYEditable editable;

    public static class DegenerationQuestionInfo {

    }

    public static class DegenerateAnswerStatus {

        public String answer;
        public boolean correct;

    }

    static class BlankFocusListener
        implements CYFocusEventListener
    {
        DegenerationQuestionView view;

        /**
         * On gaining focus, stores the editable that textView's a returns for the tab id; losing
         * focus keeps the previous one.
         */
        @Override
        public void a(boolean focused, int tabId)
        {
            if (focused) {
                this.view.editable = this.view.textView.a(tabId);
            }
        }

        @Override
        public void a(int tabId) {}
    }
}
