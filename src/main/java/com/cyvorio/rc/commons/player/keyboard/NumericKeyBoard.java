/*
 * Lays out a calculator-style keypad of digits, the four arithmetic operators, a decimal point, a
 * delete key and four function keys. The constructor passes the grid values up to the base
 * keyboard. buildLayout lets the base class prepare its layout first, then creates each key view
 * and places it at a fixed position with addKey.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.view.View;

import com.cyvorio.rc.commons.R;

public class NumericKeyBoard extends BaseKeyBoard {
    /**
     * The addKey calls in buildLayout use first indices 0 to 3 and second indices 0 to 4, the same
     * spans as the 4 and 5 passed here.
     */
    protected NumericKeyBoard(Context context) {
        super(context, 4, 5, 0, 0, 0);
    }

    @Override
    public void buildLayout() {
        // The base layout has to run before any addKey call. Digits get keyboard_selector as their
        // background, while the operators and the point use keyboard_delete_selector.
        super.buildLayout();

        View key;
        key = createImageKey("1", R.drawable.keyboard_1, R.drawable.keyboard_selector);
        addKey(key, 0, 0);

        key = createImageKey("2", R.drawable.keyboard_2, R.drawable.keyboard_selector);
        addKey(key, 0, 1);

        key = createImageKey("3", R.drawable.keyboard_3, R.drawable.keyboard_selector);
        addKey(key, 0, 2);

        key = createImageKey("+", R.drawable.keyboard_big_add, R.drawable.keyboard_delete_selector);
        addKey(key, 0, 3);

        // Second index 4 holds the base class's function keys and delete; function key 4 also
        // fills the slot right of 0.
        key = createFunctionKey1();
        addKey(key, 0, 4);

        key = createImageKey("4", R.drawable.keyboard_4, R.drawable.keyboard_selector);
        addKey(key, 1, 0);

        key = createImageKey("5", R.drawable.keyboard_5, R.drawable.keyboard_selector);
        addKey(key, 1, 1);

        key = createImageKey("6", R.drawable.keyboard_6, R.drawable.keyboard_selector);
        addKey(key, 1, 2);

        key = createImageKey("-",R.drawable.keyboard_big_subtract, R.drawable.keyboard_delete_selector);
        addKey(key, 1, 3);

        key = createDeleteKey();
        addKey(key, 1, 4);

        key = createImageKey("7", R.drawable.keyboard_7, R.drawable.keyboard_selector);
        addKey(key, 2, 0);

        key = createImageKey("8", R.drawable.keyboard_8, R.drawable.keyboard_selector);
        addKey(key, 2, 1);

        key = createImageKey("9", R.drawable.keyboard_9, R.drawable.keyboard_selector);
        addKey(key, 2, 2);

        key = createImageKey("×", R.drawable.keyboard_big_multiply, R.drawable.keyboard_delete_selector);
        addKey(key, 2, 3);

        key = createFunctionKey3();
        addKey(key, 2, 4);

        key = createImageKey(".", R.drawable.keyboard_point, R.drawable.keyboard_delete_selector);
        addKey(key, 3, 0);

        key = createImageKey("0", R.drawable.keyboard_0, R.drawable.keyboard_selector);
        addKey(key, 3, 1);

        key = createFunctionKey4();
        addKey(key, 3, 2);

        key = createImageKey("÷", R.drawable.keyboard_big_divide, R.drawable.keyboard_delete_selector);
        addKey(key, 3, 3);

        key = createFunctionKey5();
        addKey(key, 3, 4);
    }
}
