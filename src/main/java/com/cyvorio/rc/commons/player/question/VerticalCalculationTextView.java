/*
 * Question text view for vertical calculations that returns its tab editables sorted ascending by
 * tab id.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.QuestionTextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class VerticalCalculationTextView extends QuestionTextView {
    protected VerticalCalculationTextView() {
        super(null);
    }

    /** Returns the editables ordered by tab id. */
    @Override
    public List<ICYEditable> getTabEditableList() {
        List<ICYEditable> editables = super.getTabEditableList();

        // The sort runs on every call, in place on the list the base class returns.
        Collections.sort(editables, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTabId((ICYEditable) o1, (ICYEditable) o2);
            }

            public int compareTabId(ICYEditable o1, ICYEditable o2) {
                // Subtraction gives a negative, zero or positive result. For example, tab ids 2
                // and 5 give -3, so tab 2 sorts first.
                return o1.getTabId() - o2.getTabId();
            }
        });

        return editables;
    }
}
