/*
 * Result version of the English exam overview list: rows use a layout with a score area, show a
 * right or wrong icon from isCorrectAnswer, and fill in full and gained score texts. getView
 * reuses the holder kept in the row's tag, clears the question container, lets the base bindView
 * fill the row, then sets the icon and scores. Audio questions are shown with the answer filled in
 * and revealed.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.player.question.homework.HWEnAudioQuestionView;

public class EnExamResultOverviewAdapter extends EnglishExamOverviewAdapter {

    /**
     * Taken from the parent on each getView call and used for the score string lookups.
     */
    private Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        context = parent.getContext();
        EnExamResultViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, getItemLayoutId(), null);
            holder = new EnExamResultViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EnExamResultViewHolder) convertView.getTag();
        }
        // Cleared before bindView so a recycled row does not keep the previous question's views.
        holder.questionContainer.removeAllViews();
        EnQuestionInfo question = (EnQuestionInfo) getItem(position);
        bindView(holder, position, convertView, parent);

        {
            // Reset to visible because a recycled row may have had it hidden by view type 17 or
            // 30.
            holder.rightArrow.setVisibility(View.VISIBLE);
            if(question.isCorrectAnswer) {
                holder.rightArrow.setImageResource(R.drawable.homework_detail_round_right);
            } else {
                holder.rightArrow.setImageResource(R.drawable.homework_detail_round_wrong);
            }
        }
        // Types 17 and 30 hide both the icon and the score area; every other type gets its full
        // and gained score texts.
        switch (getItemViewType(position)) {
            case 17:
            case 30:{
                holder.rightArrow.setVisibility(View.GONE);
                holder.scoreContainer.setVisibility(View.GONE);
                break;
            }
            default:{
                holder.fullScoreView.setText(context.getString(R.string.hw_full_score, question.score));
                holder.gainScoreView.setText(context.getString(R.string.hw_gain_score, question.currentScore));
                break;
            }
        }
        return convertView;
    }

    @Override
    protected void setupAudioView(HWEnAudioQuestionView questionView, ViewGroup container, EnQuestionInfo question, int position) {
        questionView.setIsFillAnswer(true);
        questionView.setShowAnswer(true);
        questionView.showQuestion(container, question, position + "");
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_english_exam_result_layout;
    }

    @Override
    protected boolean isSameTypeAsPrevious(int position) {
        EnQuestionInfo question = (EnQuestionInfo) getItem(position);
        // A question with hasParent also counts as the same type as the one before it, on top of
        // the base rule.
        return super.isSameTypeAsPrevious(position) || question.hasParent;
    }

    /**
     * Adds the three score views of the result layout to the base holder's fields.
     */
    protected static class EnExamResultViewHolder extends ViewHolder {

        public EnExamResultViewHolder(View itemView) {
            super(itemView);
            scoreContainer = (LinearLayout) itemView.findViewById(R.id.score_container);
            fullScoreView = (TextView) itemView.findViewById(R.id.tv_hw_full_score);
            gainScoreView = (TextView) itemView.findViewById(R.id.tv_hw_gain_score);
        }

        LinearLayout scoreContainer;
        TextView fullScoreView;
        TextView gainScoreView;
    }

}
