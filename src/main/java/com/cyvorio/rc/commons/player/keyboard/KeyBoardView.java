/*
 * Abstract FrameLayout base for keyboards that returns itself as the keyboard view. It supplies
 * factories for text keys, image keys and a delete key. Every click from these keys goes through
 * dispatchKey to a single KeyDownListener. The delete key sends "del", which dispatchKey renames
 * to "delete" before the listener sees it. Subclasses lay the keys out.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;

public abstract class KeyBoardView extends FrameLayout implements IKeyBoardView {

    protected KeyDownListener keyDownListener;
    /**
     * Matched with keyLabels by index: entry i in both arrays describes key i, from 0 to 13, so
     * the two must keep the same length and order.
     */
    protected int[] keyDrawables = new int[]{R.drawable.keyboard_0, R.drawable.keyboard_1, R.drawable.keyboard_2,
            R.drawable.keyboard_3, R.drawable.keyboard_4, R.drawable.keyboard_5, R.drawable.keyboard_6,
            R.drawable.keyboard_7, R.drawable.keyboard_8, R.drawable.keyboard_9, R.drawable.keyboard_10,
            R.drawable.keyboard_11, R.drawable.keyboard_12, R.drawable.keyboard_13};
    protected String[] keyLabels = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};

    protected KeyBoardView(Context context) {
        super(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setKeyDownListener(KeyDownListener listener) {
        this.keyDownListener = listener;
    }

    /**
     * The click sends the TextView's current text, not the original label, so any later change to
     * the text changes the key that gets sent.
     */
    protected View createKeyButton(char label) {
        TextView textView = new TextView(getContext());
        textView.setText(label + "");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
        int textColor = Color.parseColor("#4c4c4c");
        textView.setTextColor(textColor);
        textView.setBackgroundResource(R.drawable.keyboard_selector);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey(textView.getText() + "");
            }
        });
        return textView;
    }

    /**
     * The click listener sits on the wrapping RelativeLayout, not on the ImageView. The key string
     * is also kept as the image's tag.
     */
    protected View createImageKey(final String key, int imageSrid, int bgSrid) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(imageSrid);
        imageView.setTag(key);
        imageView.setBackgroundResource(bgSrid);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey(key);
            }
        });
        return layout;
    }

    /**
     * Sends "del", which reaches the listener as "delete".
     */
    protected View createDeleteKey() {
        ImageView imageView = new ImageView(getContext());
        imageView.setTag("del");
        imageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        imageView.setImageResource(R.drawable.keyboard_del_selector);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey("del");
            }
        });
        return imageView;
    }

    /**
     * With no listener set, the key is dropped. "del" becomes "delete"; every other key passes
     * through unchanged.
     */
    protected void dispatchKey(String key) {
        if (keyDownListener != null) {
            String newKey;
            newKey = key;
            if ("del".equals(key)) {
                newKey = "delete";
            }
            keyDownListener.onKeyDown(newKey);
        }
    }

    public KeyDownListener getKeyDownListener() {
        return keyDownListener;
    }

}
