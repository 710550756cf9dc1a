/*
 * English letter keyboard made of a vertical container: a divider, two letter rows, a third row
 * with shift plus nine more keys, and a bottom row with "123", space and delete. Letter keys send
 * their current text, so the shift key, by changing each key's case in place, changes what gets
 * typed. The "123" key swaps the container out for a digit keyboard that is created on first use,
 * receives the same listener and any colour set, and swaps back through its change callback. The
 * class keeps its own listener field and overrides both dispatchKey and setKeyDownListener, so
 * every key in this view reports to keyDownListener2.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.coretext.utils.Const;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

public class NewEnglishKeyBoardView extends KeyBoardView {

    /**
     * Built by createThirdRow and createBottomRow and added by addRowsToContainer; null before
     * initView runs.
     */
    protected LinearLayout bottomRow, thirdRow;
    /**
     * Child 0 is the divider and children 1 to 4 are the rows. setDividerColor depends on the
     * divider staying first.
     */
    protected LinearLayout container;
    /**
     * Placed after shift in the third row, not in the bottom row. Its nine keys plus shift fill
     * that row's weight sum of 10.
     */
    protected static char[] bottomLetters = {'z', 'x', 'c', 'v', 'b', 'n', 'm', '-', '\''};
    /**
     * Read by index: entry 0 labels the key that switches to digits, and entry 1 labels the space
     * key.
     */
    protected static String[] specialKeyLabels = {"123", "空 格"};
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private EnDigitalKeyBoardView digitalKeyBoard;
    /**
     * Starts false, so letters first appear lowercase. Only the shift key flips it.
     */
    private boolean uppercase;
    private char[] firstRowLetters = {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
    private char[] secondRowLetters = {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};
    /**
     * The only listener this view dispatches to. The base class's keyDownListener is never set
     * here, so the inherited getKeyDownListener returns null for this view.
     */
    private KeyDownListener keyDownListener2;
    /**
     * Integer.MAX_VALUE marks "no colour set". The digit keyboard is recoloured only when this has
     * been changed by setBackgroundColor.
     */
    private int backgroundColor = Integer.MAX_VALUE;

    public NewEnglishKeyBoardView(Context context) {
        super(context);
        initView();
    }

    public NewEnglishKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this. The rows must be created before addRowsToContainer adds them,
     * or addView would receive null rows.
     */
    protected void initView() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.parseColor("#fbfbfb"));
        container.setPadding(0, 0, 0, UIUtils.dip2px(3.5f));
        View dividerView = new View(getContext());
        dividerView.setBackgroundColor(Color.parseColor("#e1e5e9"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(1f));
        dividerParams.setMargins(0, 0, 0, UIUtils.dip2px(3.5f));
        container.addView(dividerView, dividerParams);
        createLetterRows();
        addRowsToContainer();
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every key has weight 1 against a weight sum of 10. The first row's 10 keys fill the width.
     * The second row's 9 keys fill nine tenths of it and, centred, leave half a key of space at
     * each end.
     */
    protected void createLetterRows() {
        firstRow = new LinearLayout(getContext());
        firstRow.setPadding(UIUtils.dip2px(1f), 0, UIUtils.dip2px(1f), 0);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setWeightSum(10);
        firstRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < firstRowLetters.length; i++) {
            char c = firstRowLetters[i];
            View view = createKeyButton(c);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.dip2px(1f), 0, UIUtils.dip2px(1f), 0);
            params.weight = 1;
            firstRow.addView(view, params);
        }

        secondRow = new LinearLayout(getContext());
        secondRow.setPadding(UIUtils.dip2px(1f), 0, UIUtils.dip2px(1f), 0);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setWeightSum(10);
        secondRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < secondRowLetters.length; i++) {
            char c = secondRowLetters[i];
            View view = createKeyButton(c);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.dip2px(1f), 0, UIUtils.dip2px(1f), 0);
            params.weight = 1;
            secondRow.addView(view, params);
        }

        createThirdRow();

        createBottomRow();
    }

    /**
     * Shift takes weight 1 and the nine bottomLetters keys take 1 each, for 10 in total.
     */
    protected void createThirdRow() {
        thirdRow = new LinearLayout(getContext());
        thirdRow.setPadding(UIUtils.dip2px(1f), 0, UIUtils.dip2px(1f), 0);
        thirdRow.setWeightSum(10);
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        thirdRow.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams shiftParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        shiftParams.weight = 1;
        shiftParams.setMargins(UIUtils.dip2px(1f), 0, UIUtils.dip2px(1f), 0);
        View shiftView = createShiftKey();
        thirdRow.addView(shiftView, shiftParams);
        for (int i = 0; i < bottomLetters.length; i++) {
            char c = bottomLetters[i];
            View view = createKeyButton(c);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.dip2px(1f), 0, UIUtils.dip2px(1f), 0);
            params.weight = 1;
            thirdRow.addView(view, params);
        }
    }

    /**
     * The divider was already added in initView, so the rows follow it. Every row after the first
     * gets a 5 dp top margin.
     */
    protected void addRowsToContainer() {
        LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(firstRow, firstRowParams);
        LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondRowParams.setMargins(0, UIUtils.dip2px(5), 0, 0);
        container.addView(secondRow, secondRowParams);
        LinearLayout.LayoutParams thirdRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        thirdRowParams.setMargins(0, UIUtils.dip2px(5), 0, 0);
        container.addView(thirdRow, thirdRowParams);
        LinearLayout.LayoutParams bottomRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomRowParams.setMargins(0, UIUtils.dip2px(5), 0, 0);
        container.addView(bottomRow, bottomRowParams);
    }

    protected void createBottomRow() {
        bottomRow = new LinearLayout(getContext());
        // Weights 3 + 14 + 3 add up to 20, so the "123" and delete keys each take 15% of the width
        // and space takes 70%.
        bottomRow.setWeightSum(20);
        bottomRow.setPadding(UIUtils.dip2px(1f), 0, UIUtils.dip2px(1f), 0);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setGravity(Gravity.CENTER);
        // The "123" key swaps the letter panel for the digit keyboard; switching back restores the letters.
        View specialKey = createSpecialKey(specialKeyLabels[0], new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first press and reused on later ones, so its state lasts between
                // switches.
                if (digitalKeyBoard == null) {
                    digitalKeyBoard = new EnDigitalKeyBoardView(getContext());
                }
                // A colour is copied only when setBackgroundColor was called. It is applied to
                // both the background and the divider of the digit keyboard.
                if (backgroundColor != Integer.MAX_VALUE) {
                    digitalKeyBoard.setBackgroundColor(backgroundColor);
                    digitalKeyBoard.setDividerColor(backgroundColor);
                }
                // Reassigned on every press, so a listener set after the first switch still
                // reaches the digit keyboard.
                digitalKeyBoard.setKeyDownListener(keyDownListener2);
                // The switch type is ignored: any change request puts the letter container back.
                digitalKeyBoard.setOnKeyBoardChangeListener(new EnDigitalKeyBoardView.OnChangeKeyBoardListener() {
                    @Override
                    public void onChangeKeyBoard(int type) {
                        removeView(digitalKeyBoard);
                        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        requestLayout();
                    }
                });
                // The letters are removed before the digit view is added, so only one panel is in
                // this FrameLayout at a time.
                removeView(container);
                addView(digitalKeyBoard.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                requestLayout();
            }
        });
        LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        numParams.setMargins(UIUtils.dip2px(1f), 0, UIUtils.dip2px(2f), 0);
        numParams.weight = 3;
        bottomRow.addView(specialKey, numParams);
        View spaceKey = createSpecialKey(specialKeyLabels[1], new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey(" ");
            }
        });
        // Replaces the delete-style background that createSpecialKey gave the space key.
        spaceKey.setBackgroundResource(R.drawable.keyboard_selector);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        spaceParams.setMargins(UIUtils.dip2px(2f), 0, UIUtils.dip2px(2f), 0);
        spaceParams.weight = 14;
        bottomRow.addView(spaceKey, spaceParams);
        // Fixed height of 45 × Const.DP_1, while every other key wraps its content.
        LinearLayout.LayoutParams deleteKeyParams = new LinearLayout.LayoutParams(0, Const.DP_1 * 45);
        deleteKeyParams.weight = 3;
        deleteKeyParams.setMargins(UIUtils.dip2px(2f), 0, UIUtils.dip2px(1f), 0);
        View delView = createDeleteKey();
        bottomRow.addView(delView, deleteKeyParams);
    }

    @Override
    protected View createKeyButton(char label) {
        TextView textView = new TextView(getContext());
        Typeface typeface = TypefaceUtils.getCyTypeface();
        textView.setTypeface(typeface);
        textView.setText(label + "");
        textView.setTextSize(20f);
        int textColor = Color.parseColor("#728ca3");
        textView.setTextColor(textColor);
        textView.setBackgroundResource(R.drawable.keyboard_en_selector);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey(textView.getText() + "");
            }
        });
        return textView;
    }

    protected View createSpecialKey(String label, OnClickListener listener) {
        TextView textView = new TextView(getContext());
        textView.getPaint().setFakeBoldText(true);
        textView.setText(label);
        textView.setTextSize(18f);
        int textColor = Color.parseColor("#728ca3");
        textView.setTextColor(textColor);
        textView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(listener);
        return textView;
    }

    /**
     * Sets the first character to the case of the uppercase flag rather than flipping it.
     * Characters with no case, such as '-' and '\'', stay as they are.
     */
    private void toggleCase(TextView tv) {
        String text = tv.getText().toString();
        char c = text.charAt(0);
        if (uppercase) {
            c = Character.toUpperCase(c);
        } else {
            c = Character.toLowerCase(c);
        }
        tv.setText(c + "");
    }

    /**
     * The key's selected state mirrors the uppercase flag. It changes every row except the bottom
     * one.
     */
    protected View createShiftKey() {
        final ImageView shiftKey = new ImageView(getContext());
        shiftKey.setSelected(uppercase);
        shiftKey.setBackgroundResource(R.drawable.keyboard_en_selector);
        shiftKey.setImageResource(R.drawable.keyboard_uppercase_selector_en);
        shiftKey.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        shiftKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uppercase = !uppercase;
                shiftKey.setSelected(uppercase);
                // No type check is needed here, because every child of the first row comes from
                // createKeyButton and is a TextView.
                for (int i = 0; i < firstRow.getChildCount(); i++) {
                    TextView textView = (TextView) firstRow.getChildAt(i);
                    toggleCase(textView);
                }
                for (int i = 0; i < secondRow.getChildCount(); i++) {
                    if (secondRow.getChildAt(i) instanceof TextView) {
                        TextView textView = (TextView) secondRow.getChildAt(i);
                        toggleCase(textView);
                    }
                }
                // The instanceof test skips the shift ImageView at the start of this row.
                for (int i = 0; i < thirdRow.getChildCount(); i++) {
                    if (thirdRow.getChildAt(i) instanceof TextView) {
                        TextView textView = (TextView) thirdRow.getChildAt(i);
                        toggleCase(textView);
                    }
                }
            }
        });
        return shiftKey;
    }

    @Override
    protected View createDeleteKey() {
        ImageView imageView = new ImageView(getContext());
        imageView.setTag("del");
        imageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        imageView.setImageResource(R.drawable.keyboard_del_selector);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey("del");
            }
        });
        return imageView;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void dispatchKey(String key) {
        if (keyDownListener2 != null) {
            String newKey;
            newKey = key;
            if ("del".equals(key)) {
                newKey = "delete";
            }
            keyDownListener2.onKeyDown(newKey);
        }
    }

    @Override
    public void setKeyDownListener(KeyDownListener listener) {
        this.keyDownListener2 = listener;
    }

    @Override
    protected View createImageKey(final String key, int imageSrid, int bgSrid) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(imageSrid);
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

    @Override
    public void setBackgroundColor(int color) {
        if (container != null) {
            container.setBackgroundColor(color);
            backgroundColor = color;
        }
    }

    /**
     * Recolours child 0 of the container, which is the divider added first in initView.
     */
    public void setDividerColor(int color) {
        if (container != null && container.getChildCount() > 0) {
            container.getChildAt(0).setBackgroundColor(color);
        }
    }
}
