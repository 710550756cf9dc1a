/*
 * Builds a BaseKeyBoard with sixteen image keys at positions (0,0) to (3,3). The operators +, -, ×
 * and ÷ sit at positions (0,0) to (3,0). The digits 1 to 9 fill positions (0,1) to (2,3), three
 * per row, and the bottom positions hold ".", "0" and a delete button. Each image key sends its
 * label through createImageKey and dispatchKey.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.view.View;

import com.cyvorio.rc.commons.R;

public class NumberOperatorKeyBoard extends BaseKeyBoard {

    protected NumberOperatorKeyBoard(Context context) {
        super(context, 4, 4, 0, 0, 0);
    }

    @Override
    public void initKeys() {
        super.initKeys();
        // Operator keys, and the "." key, use keyboard_delete_selector as their background, while
        // digit keys use keyboard_selector.
        View addView = createImageKey("+", R.drawable.keyboard_add, R.drawable.keyboard_delete_selector);
        addKey(addView, 0, 0);
        // Each digit key sends its digit as a string. For example, position (2,1) sends "7".
        View num1View = createImageKey("1", R.drawable.keyboard_1, R.drawable.keyboard_selector);
        addKey(num1View, 0, 1);
        View num2View = createImageKey("2", R.drawable.keyboard_2, R.drawable.keyboard_selector);
        addKey(num2View, 0, 2);
        View num3View = createImageKey("3", R.drawable.keyboard_3, R.drawable.keyboard_selector);
        addKey(num3View, 0, 3);
        View subtractView = createImageKey("-", R.drawable.keyboard_subtract, R.drawable.keyboard_delete_selector);
        addKey(subtractView, 1, 0);
        View num4View = createImageKey("4", R.drawable.keyboard_4, R.drawable.keyboard_selector);
        addKey(num4View, 1, 1);
        View num5View = createImageKey("5", R.drawable.keyboard_5, R.drawable.keyboard_selector);
        addKey(num5View, 1, 2);
        View num6View = createImageKey("6", R.drawable.keyboard_6, R.drawable.keyboard_selector);
        addKey(num6View, 1, 3);
        View multiplyView = createImageKey("×", R.drawable.keyboard_multiply, R.drawable.keyboard_delete_selector);
        addKey(multiplyView, 2, 0);
        View num7View = createImageKey("7", R.drawable.keyboard_7, R.drawable.keyboard_selector);
        addKey(num7View, 2, 1);
        View num8View = createImageKey("8", R.drawable.keyboard_8, R.drawable.keyboard_selector);
        addKey(num8View, 2, 2);
        View num9View = createImageKey("9", R.drawable.keyboard_9, R.drawable.keyboard_selector);
        addKey(num9View, 2, 3);
        View divideView = createImageKey("÷", R.drawable.keyboard_divide, R.drawable.keyboard_delete_selector);
        addKey(divideView, 3, 0);
        // Sends "." as the key string.
        View pointView = createImageKey(".", R.drawable.keyboard_point, R.drawable.keyboard_delete_selector);
        addKey(pointView, 3, 1);
        View num0View = createImageKey("0", R.drawable.keyboard_0, R.drawable.keyboard_selector);
        addKey(num0View, 3, 2);
        // The last position, (3,3), holds the delete button from createDeleteButton instead of an
        // image key made here.
        View deleteKeyView = createDeleteButton();
        addKey(deleteKeyView, 3, 3);
    }
}
