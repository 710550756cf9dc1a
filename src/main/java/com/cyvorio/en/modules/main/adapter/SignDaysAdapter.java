/*
 * Draws the day cells of a sign-in grid, where item i is day i + 1 and an Integer value of 1 marks
 * that day as signed. Days after currentDay use the not-started style whatever their value. Signed
 * days up to currentDay show the signed background with the number in the small label, and other
 * days use the unsigned style. The today label appears only on currentDay, and setCurrentDay does
 * not refresh the list.
 */
package com.cyvorio.en.modules.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.en.R;

public class SignDaysAdapter extends SingleTypeAdapter<Integer> {

    private Context context;
    private int currentDay;

    public SignDaysAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder h;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_sign_dialog_day_item, null);
            h = new ViewHolder();
            h.dayLarge = (TextView) convertView.findViewById(R.id.tv_day_large);
            h.daySmall = (TextView) convertView.findViewById(R.id.tv_day_small);
            h.todayText = (TextView) convertView.findViewById(R.id.tv_today);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // Unboxed to int, so a null item throws NullPointerException.
        int item1 = getItem(i);
        // Example with currentDay 3: day 4 onward is not started even if its value is 1, day 2
        // with value 1 is signed, and day 3 gets the today label.
        if (i + 1 > currentDay) {
            h.dayLarge.setText((i + 1) + "");
            h.dayLarge.setBackgroundResource(R.drawable.sign_day_unstart_bg);
            h.dayLarge.setTextColor(Color.parseColor("#d7d6d6"));
            h.daySmall.setVisibility(View.GONE);
        } else if (item1 == 1) {
            h.dayLarge.setText("");
            h.dayLarge.setBackgroundResource(R.drawable.sign_has_signd);
            h.daySmall.setVisibility(View.VISIBLE);
            h.daySmall.setText((i + 1) + "");
        } else {
            h.dayLarge.setText((i + 1) + "");
            h.dayLarge.setBackgroundResource(R.drawable.sign_day_unsign_bg);
            h.dayLarge.setTextColor(Color.parseColor("#8f94a1"));
            h.daySmall.setVisibility(View.GONE);
        }
        
        // INVISIBLE rather than GONE keeps the label's space, so every cell keeps the same height.
        h.todayText.setVisibility((i + 1) == currentDay ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    public class ViewHolder {
        public TextView dayLarge;
        public TextView daySmall;
        public TextView todayText;
    }
}
