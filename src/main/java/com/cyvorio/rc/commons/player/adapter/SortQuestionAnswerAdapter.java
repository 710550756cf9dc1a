/*
 * Draws a sorting answer as a numbered chain of items joined by arrows, in one of two styles. With
 * questionMode set, each item stretches to fill its row, shows its selected state and sits beside
 * a 21 dp number badge. Otherwise items are narrow and colored by whether each placed item is
 * correct, beside a 17 dp grey badge. The arrow after the last item is hidden, so the chain ends
 * with no arrow.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.SortAnswerInfo;

public class SortQuestionAnswerAdapter extends SingleTypeAdapter<SortAnswerInfo> {

    //模式分为 正常做题，做题后回显
    private boolean questionMode;

    public SortQuestionAnswerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.question_choice_sort_item, null);
            holder = new ViewHolder();
            holder.numberText = (TextView) view.findViewById(R.id.tv_number);
            holder.contentText = (TextView) view.findViewById(R.id.tv_choice_content);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SortAnswerInfo choiceInfo = getItem(i);

        // Numbers are one-based: item 0 shows 1.
        holder.numberText.setText(String.valueOf(i + 1));
        holder.contentText.setText(choiceInfo.content);
        if (questionMode) {
            holder.contentText.setBackgroundResource(R.drawable.bg_choice_sort_selector);
            holder.contentText.setSelected(choiceInfo.selected);
            // The cast assumes the content view sits in a LinearLayout; weight 1 lets it take the
            // space left in the row.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentText.getLayoutParams();
            params.weight = 1;
            holder.iconView.setImageResource(R.drawable.homework_choices_sort_arrow);
            holder.numberText.setBackgroundResource(R.drawable.bg_round_71baf9);
            // dip2px converts 21 dp to pixels for the current screen density, and width and height
            // get the same value to make a square badge.
            int size = UIUtils.dip2px(21);
            holder.numberText.getLayoutParams().width = size;
            holder.numberText.getLayoutParams().height = size;

        } else {
            // A fixed 30 dp width is used for each answer item in the result view.
            holder.contentText.getLayoutParams().width = UIUtils.dip2px(30);
            holder.contentText.setBackgroundResource(R.drawable.bg_choice_sort_answer_selector);
            // A correct item is drawn unselected with blue text and a wrong one selected with red
            // text, so the selector background can tell the two apart.
            if (!TextUtils.isEmpty(choiceInfo.content)) {
                if (choiceInfo.correct) {
                    holder.contentText.setSelected(false);
                    holder.contentText.setTextColor(mContext.getResources().getColor(R.color.color_5ebaff));
                } else {
                    holder.contentText.setSelected(true);
                    holder.contentText.setTextColor(mContext.getResources().getColor(R.color.color_ff6666));
                }
            } else {
                // An empty slot falls back to the question-mode background, unselected.
                holder.contentText.setBackgroundResource(R.drawable.bg_choice_sort_selector);
                holder.contentText.setSelected(false);
            }
            holder.iconView.setImageResource(R.drawable.homework_choices_sort_finish_arrow);
            holder.numberText.setBackgroundResource(R.drawable.bg_round_d9e2ea);
            int size = UIUtils.dip2px(17);
            holder.numberText.setTextSize(12);
            holder.numberText.getLayoutParams().width = size;
            holder.numberText.getLayoutParams().height = size;
        }

        // Visibility is set in both cases because a recycled row may have been the last one
        // before.
        if (i == getCount() - 1) {
            holder.iconView.setVisibility(View.INVISIBLE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }


        return view;
    }

    public static class ViewHolder {
        public TextView numberText;
        public TextView contentText;
        public ImageView iconView;
    }
}
