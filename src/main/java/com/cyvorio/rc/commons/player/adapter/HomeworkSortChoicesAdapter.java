/*
 * Shows the choices of a sorting question as read-only rows, each with its id in a small centered
 * label and its text rendered by a QuestionTextView at 15 dp. The text passes through
 * StringUtils.formatChoiceText together with questionIndex, so setQuestionIndex should be called
 * before the rows are bound.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyena.coretext.utils.Const;
import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.xutils.StringUtils;

public class HomeworkSortChoicesAdapter extends SingleTypeAdapter<ChoiceInfo> {

    private int questionIndex;

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public HomeworkSortChoicesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.hw_question_choice_item, null);
            holder = new ViewHolder();
            holder.choiceText = (TextView) view.findViewById(R.id.choice);
            holder.detailView = (QuestionTextView) view.findViewById(R.id.choice_detail);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ChoiceInfo info = getItem(i);
        // The row position becomes the builder tag as a string, so position 3 becomes "3"; editing
        // is turned off because these rows only display choices.
        holder.detailView.getBuilder(StringUtils.formatChoiceText(questionIndex, info.text)).setTag(i + "").setTextSize(15 * Const.DP_1).setEditable(false).build();
        holder.choiceText.setText(info.id);
        // Keeps the id label at least 12 dp wide and centered, whatever the length of the id.
        holder.choiceText.setMinWidth(UIUtils.dip2px(12));
        holder.choiceText.setGravity(Gravity.CENTER);
        return view;
    }

    class ViewHolder {
        public TextView choiceText;
        public QuestionTextView detailView;
    }
}
