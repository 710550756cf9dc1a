/*
 * Passes each keyboard-change event to the held selection layout, which switches to the named
 * keyboard.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.SelectionLayout;

class ArrangeKeyboardChangeListener implements SelectionLayout.OnKeyboardChange {

    SelectionLayout layout;

    @Override
    public void onKeyboardChange(String keyboard) {
        layout.switchKeyboard(keyboard);
    }
}
