/*
 * Lists the choices of a sorting question as editable, tappable rows and turns taps into key
 * presses. getView tags each row layout with its position and registers the adapter as its click
 * listener. onClick reads that position back and passes the choice's id to the KeyDownListener.
 * setSelectedPosition and clearSelection write the selected flag on the items and redraw, and
 * getView colors each row from that flag.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.xutils.StringUtils;

public class SortQuestionChoicesAdapter extends SingleTypeAdapter<ChoiceInfo> implements View.OnClickListener {

    private int questionIndex;
    private IKeyBoardView.KeyDownListener keyDownListener;

    /**
     * Passes a null context to the base class; getView then takes the context from the parent view
     * whenever mContext is null.
     */
    protected SortQuestionChoicesAdapter() {
        super(null);
    }

    public void setKeyDownListener(IKeyBoardView.KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        Context context = mContext != null ? mContext : viewGroup.getContext();
        if (view == null) {
            view = View.inflate(context, R.layout.question_choice_item, null);
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.question_choice_item);
            holder.choiceText = (TextView) view.findViewById(R.id.choice);
            holder.detailView = (QuestionTextView) view.findViewById(R.id.choice_detail);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ChoiceInfo choiceInfo = getItem(i);
        // This position tag is what onClick later casts back to an Integer.
        holder.itemLayout.setTag(i);

        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.itemLayout.setOnClickListener(this);
        // The view's tag holds the choice text last built into it, so the rich text is rebuilt
        // only when a recycled row now shows different text.
        if (holder.detailView.getTag() == null || !holder.detailView.getTag().equals(choiceInfo.text)) {
            holder.detailView.getBuilder(StringUtils.formatChoiceText(questionIndex, choiceInfo.text)).setTag(i + "").setEditable(true).build();
            holder.detailView.setTag(choiceInfo.text);
        }
        holder.choiceText.setText(choiceInfo.id);
        // Selected rows get white id text and all others blue; both branches set state, so a
        // recycled row drops its old highlight.
        if (choiceInfo.selected) {
            holder.itemLayout.setSelected(true);
            holder.choiceText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.itemLayout.setSelected(false);
            holder.choiceText.setTextColor(context.getResources().getColor(R.color.color_5ebaff));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (keyDownListener != null) {
            Object tag = v.getTag();
            // The tag is the Integer set in getView; only row layouts registered there call this
            // listener.
            int position = (Integer) tag;
            ChoiceInfo eventChoiceInfo = getItem(position);
            keyDownListener.onKeyDown(eventChoiceInfo.id);
        }
    }

    //设置选中位置
    public void setSelectedPosition(int position) {
        // Exactly the item at position is marked; a position outside 0 to count-1 leaves every
        // item unselected.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).selected = i == position;
        }
        notifyDataSetChanged();
    }

    //清除全部选中状态
    public void clearSelection() {
        // Resets every item, then redraws so all rows lose their highlight.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).selected = false;
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        public LinearLayout itemLayout;
        public TextView choiceText;
        public QuestionTextView detailView;
    }
}
