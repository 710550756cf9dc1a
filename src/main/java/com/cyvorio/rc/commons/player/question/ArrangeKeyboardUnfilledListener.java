/*
 * On a keyboard change, reports the answer as incomplete (false) to the view's index listener
 * while any slot is still empty.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.SelectionLayout;

class ArrangeKeyboardUnfilledListener implements SelectionLayout.OnKeyboardChange {

    ArrangeQuestionView view;

    @Override
    public void onKeyboardChange(String keyboard) {
        if (!view.isAllFilled() && view.indexChangeListener != null) {
            view.indexChangeListener.onIndexChanged(-1, 0, false);
        }
    }
}
