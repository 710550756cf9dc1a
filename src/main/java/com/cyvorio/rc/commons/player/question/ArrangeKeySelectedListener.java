/*
 * Appends each selected key to the arrange layout and, once every answer slot holds a letter,
 * reports completion (true) through the view's index listener, if one is set.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.SelectionLayout;

class ArrangeKeySelectedListener implements SelectionLayout.OnKeySelected {

    ArrangeQuestionView view;

    @Override
    public void onKeySelected(String keyboard) {
        view.arrangeLayout.addKey(keyboard);
        if (view.isAllFilled()) {
            if (view.indexChangeListener != null) {
                view.indexChangeListener.onIndexChanged(-1, 0, true);
            }
        }
    }
}
