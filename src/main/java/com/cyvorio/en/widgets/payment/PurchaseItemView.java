/*
 * Builds one selectable product card as a vertical, centred LinearLayout of four TextViews,
 * stacked in creation order: tag, days, current price and struck-through original price. All four
 * sit on one rounded GradientDrawable owned by the view, so a selection change only restyles its
 * stroke. The setters add the unit or currency sign and hide the tag and original price when their
 * text is empty.
 */
package com.cyvorio.en.widgets.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One product card of the purchase page: tag, days, current price and struck-through original
 * price. The selected card gets a highlighted border.
 */
public class PurchaseItemView extends LinearLayout {
    private final TextView tagView;
    private final TextView daysView;
    private final TextView priceView;
    private final TextView originPriceView;
    /**
     * Kept as a field so setItemSelected can change the stroke of the same drawable later.
     */
    private final GradientDrawable background = new GradientDrawable();

    public PurchaseItemView(Context context) {
        this(context, null);
    }

    public PurchaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(8 * density);
        background.setColor(Color.WHITE);
        setBackground(background);
        tagView = addText(12, 0xffff7a45);
        daysView = addText(16, 0xff4a546d);
        priceView = addText(22, 0xffff5a5f);
        originPriceView = addText(12, 0xffbbbed5);
        // OR-ing the strike-through flag onto the current flags keeps the flags the paint already
        // has.
        originPriceView.getPaint().setFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Gives the card its initial 1 dp border; without this call it has no border until the
        // first selection change.
        setItemSelected(false);
    }

    private TextView addText(int sizeSp, int color) {
        TextView text = new TextView(getContext());
        text.setTextSize(sizeSp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setPurchaseDays(String days) {
        daysView.setText(days + "天");
    }

    public void setPurchaseCurrentPrice(String price) {
        priceView.setText("¥" + price);
    }

    public void setPurchaseTag(String tag) {
        tagView.setText(tag);
        // INVISIBLE rather than GONE keeps the row's space, so cards with and without a tag line
        // up.
        tagView.setVisibility(TextUtils.isEmpty(tag) ? INVISIBLE : VISIBLE);
    }

    public void setPurchaseOriginPrice(String originPrice) {
        originPriceView.setText("¥" + originPrice);
        originPriceView.setVisibility(TextUtils.isEmpty(originPrice) ? INVISIBLE : VISIBLE);
    }

    public void setItemSelected(boolean selected) {
        setSelected(selected);
        float density = getResources().getDisplayMetrics().density;
        // Width is 3 dp when selected and 1 dp otherwise, truncated to whole pixels: at density
        // 1.5 that is 4 px and 1 px.
        background.setStroke((int) ((selected ? 3 : 1) * density), selected ? 0xffff7a45 : 0xffe5e9f2);
    }
}
