/*
 * EditText that applies the Quicksand typeface loaded through EnTypefaceUtils. Every constructor
 * applies it after super, so it replaces any typeface chosen by XML attributes or styles.
 */
package com.cyvorio.en.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cyvorio.en.base.utils.EnTypefaceUtils;

@SuppressLint("AppCompatCustomView")
public class EnEditText extends EditText {

    public EnEditText(Context context) {
        super(context);
        setTextTypeface();
    }

    public EnEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextTypeface();
    }

    public EnEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextTypeface();
    }

    /**
     * Callers can invoke this again to put the font back after another setTypeface call.
     */
    public void setTextTypeface() {
        setTypeface(EnTypefaceUtils.loadTypeface("fonts/Quicksand.ttf"));
    }
}
