/*
 * Forwards every focus change of a blank to the view's index listener, whether focus was gained or
 * lost.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.coretext.event.CYFocusEventListener;

/**
 * 焦点监听
 */
class SolveFocusListener implements CYFocusEventListener {

    SolveQuestionView solveView;

    @Override
    public void a(boolean focus, int tabId) {
        if (solveView.indexChangeListener != null) {
            // tabId becomes a zero-based index by subtracting 1, and the same tabId is excluded
            // when checking that the other blanks are filled.
            solveView.indexChangeListener.onIndexChanged(tabId - 1, solveView.baseStage, solveView.isOtherBlanksFilled(tabId));
        }
    }

    @Override
    public void a(int i) {

    }
}
