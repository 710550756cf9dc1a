/*
 * Returns the question text view's editables ordered by tab id, so callers walk the blanks in tab
 * order.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.QuestionTextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SortedQuestionTextView extends QuestionTextView {

    @Override
    public List<ICYEditable> findEditableList() {
        List<ICYEditable> editables = super.findEditableList();
        // Sorts the list obtained from the parent in place, ascending by tab id: ids 3, 1, 2 come
        // back as 1, 2, 3.
        Collections.sort(editables, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByTabId((ICYEditable) lhs, (ICYEditable) rhs);
            }

            public int compareByTabId(ICYEditable lhs, ICYEditable rhs) {
                return lhs.getTabId() - rhs.getTabId();
            }
        });

        return editables;
    }

    protected SortedQuestionTextView() {
        super(null);
    }

}
