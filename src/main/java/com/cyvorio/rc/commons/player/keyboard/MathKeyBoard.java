/*
 * Builds a BaseKeyBoard holding the four arithmetic operator image keys, placed at positions (0,0)
 * to (0,3).
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.view.View;

import com.cyvorio.rc.commons.R;

public class MathKeyBoard extends BaseKeyBoard {

    protected MathKeyBoard(Context context) {
        super(context, 2, 4, 0, 0, 0);
    }

    @Override
    public void initKeys() {
        super.initKeys();
        // Each key sends its symbol as the key string. Multiply and divide send the "×" and "÷"
        // characters, not "*" and "/".
        View addView = createImageKey("+", R.drawable.keyboard_big_add, R.drawable.keyboard_selector);
        addKey(addView, 0, 0);
        View subtractView = createImageKey("-", R.drawable.keyboard_big_subtract, R.drawable.keyboard_selector);
        addKey(subtractView, 0, 1);
        View multiplyView = createImageKey("×", R.drawable.keyboard_big_multiply, R.drawable.keyboard_selector);
        addKey(multiplyView, 0, 2);
        View divideView = createImageKey("÷", R.drawable.keyboard_big_divide, R.drawable.keyboard_selector);
        addKey(divideView, 0, 3);
    }

}
