/*
 * Lists the sub-questions of an English reading item, inflating either a choice layout or a judge
 * layout for each question and binding it either normally or, in answer mode, with its answer
 * shown. getItemViewType picks the layout from questionType. getView reuses rows of that layout
 * and casts the found question view to the matching concrete class. Every row is bound under a key
 * built from pageKey and its position, and setPageKey and setAnswerMode change what later getView
 * calls produce.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.homework.HWChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWJudgeQuestionView;
import com.cyvorio.rc.commons.player.question.homework.IHWQuestionView;

public class HomeworkEnglishReadAdapter extends SingleTypeAdapter<QuestionInfo> {

    /**
     * Part of each row's binding key, so rows on different pages get distinct keys.
     */
    private String pageKey;
    /**
     * View type ids; they must stay within 0 to getViewTypeCount() - 1 (here 0 and 1) for the list
     * to recycle rows by type.
     */
    private final int choiceType = 0;
    private final int judgeType = 1;
    private boolean answerMode;

    public HomeworkEnglishReadAdapter(Context context, String pageKey) {
        super(context);
        this.pageKey = pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // Rows are recycled only within their own view type, so a reused view already has the
        // layout this position needs.
        if (view == null) {
            holder = new ViewHolder();
            switch (type) {
                case choiceType:
                    view = View.inflate(mContext, R.layout.item_homework_englishchinese_read_subitem_choice, null);
                    break;
                case judgeType:
                    view = View.inflate(mContext, R.layout.item_homework_englishchinese_read_subitem_judge, null);
                    break;
                default:
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // These lookups run on every call, for new and recycled rows alike, so the holder fields
        // are refreshed each time rather than cached.
        holder.indexText = (TextView) view.findViewById(R.id.tv_index);
        holder.questionView = (IHWQuestionView) view.findViewById(R.id.questionView);

        if (holder.questionView != null) {
            if (answerMode) {
                QuestionInfo info = getItem(position);
                // The casts rely on getItemViewType: types 1 and 24 inflate the choice layout, and
                // types 5, 27 and 75 inflate the judge layout. Other types use the judge layout
                // and are bound as outside answer mode.
                if (info.questionType == 1 || info.questionType == 24) {
                    HWChoiceQuestionView choiceQuestionView = (HWChoiceQuestionView) holder.questionView;
                    // With pageKey p3 and position 2 the key is english_read_sub_item_p3_2.
                    choiceQuestionView.showAnswer(parent, info, "english_read_sub_item_" + pageKey + "_" + position);
                } else if (info.questionType == 5 || info.questionType == 27 || info.questionType == 75) {
                    HWJudgeQuestionView judgeQuestionView = (HWJudgeQuestionView) holder.questionView;
                    judgeQuestionView.showAnswer(parent, info, "english_read_sub_item_" + pageKey + "_" + position);
                } else {
                    holder.questionView.bindData(parent, info, "english_read_sub_item_" + pageKey + "_" + position);
                }
            } else {
                holder.questionView.bindData(parent, getItem(position), "english_read_sub_item_" + pageKey + "_" + position);
            }
        }
        if (holder.indexText != null) {
            // The index shown is one-based: position 0 shows (1).
            holder.indexText.setText("(" + (position + 1) + ")");
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 and 24 map to the choice layout; 5, 27, 75 and every other type fall through to
        // the judge layout, so both judge returns give the same result.
        if (1 == getItem(position).questionType || 24 == getItem(position).questionType) {
            return choiceType;
        } else if (5 == getItem(position).questionType || 27 == getItem(position).questionType
                || 75 == getItem(position).questionType) {
            return judgeType;
        }
        return judgeType;
    }

    private static final class ViewHolder {
        TextView indexText;
        IHWQuestionView questionView;
    }

    /**
     * Only rows bound after this call use the new mode; rows already on screen keep their old
     * binding until they are bound again.
     */
    public void setAnswerMode(boolean answerMode) {
        this.answerMode = answerMode;
    }
}
