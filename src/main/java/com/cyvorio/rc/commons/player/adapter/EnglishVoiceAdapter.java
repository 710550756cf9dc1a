/*
 * Binds the rows of an English voice practice list as four row kinds. Items with itemCount 5 or 8
 * use the match layouts and the rest use the plain ones; within each pair, isMine picks the
 * recording row over the text row. Text rows show the Chinese and English sentence, dim unfinished
 * rows unless they come first or right after a finished one, and add a score icon or score text
 * once packName is set. Recording rows pass record state changes to the parent list when it is an
 * EnglishVoiceQuestionView. isExam and showScore are handed to the recording views, and isExam
 * also changes how finished plain text rows are marked.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishVoiceQuestionView;
import com.cyvorio.rc.commons.widgets.EnglishMatchVoiceSubView;
import com.cyvorio.rc.commons.widgets.EnglishVoiceSubView;
import com.cyvorio.rc.commons.xutils.Utils;

public class EnglishVoiceAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {
    /**
     * Passed to each recording row on bind; isExam also decides whether finished plain text rows
     * show a score icon or just the finished icon.
     */
    private boolean isExam;
    private boolean showScore;

    protected EnglishVoiceAdapter() {
        super(null);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Null items map to 1. For example, itemCount 8 with isMine gives 3, and itemCount 3 without
     * isMine gives 0.
     */
    @Override
    public int getItemViewType(int i) {
        EnVoiceQuestionInfo questionInfo = getItem(i);
        return questionInfo != null ? ((questionInfo.itemCount == 5 || questionInfo.itemCount == 8) ? (questionInfo.isMine ? 3 : 2) : (questionInfo.isMine ? 1 : 0)) : 1;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup parent) {
        // Types 0 to 3 each have a builder. A recycled view from the list has the same type, so
        // the holder class in its tag matches.
        int type = getItemViewType(i);
        View convertView = null;
        switch (type) {
            case 0:
                convertView = getVoiceTextView(i, view);
                break;
            case 1:
                convertView = getVoiceResponseView(i, view, parent);
                break;
            case 2:
                convertView = getMatchTextView(i, view);
                break;
            case 3:
                convertView = getMatchVoiceView(i, view, parent);
                break;
            default:
                convertView = getVoiceTextView(i, view);
                break;
        }

        return convertView;
    }

    private View getVoiceResponseView(final int i, View view, final ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.question_english_voice_response_item, null);
            viewHolder = new ViewHolder();
            viewHolder.voiceView = (EnglishVoiceSubView) view;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The record listener is replaced on every bind, so it always targets the current parent.
        // isExam is set before setData and showScore after it, then the index and total count.
        EnVoiceQuestionInfo questionInfo = getItem(i);
        viewHolder.voiceView.setIsExam(isExam);
        viewHolder.voiceView.setData(questionInfo);
        viewHolder.voiceView.setIsShowScore(showScore);
        viewHolder.voiceView.setPosition(i, getCount());
        viewHolder.voiceView.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onRecordStateChanged(int state) {
                if (parent instanceof EnglishVoiceQuestionView) {
                    ((EnglishVoiceQuestionView) parent).notifyItemPlayed(state, false);
                }
            }
        });
        return view;
    }

    private View getVoiceTextView(final int i, View view) {
        final ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.question_english_voice_text_item, null);
            viewHolder = new ViewHolder();
            viewHolder.englishText = (TextView) view.findViewById(R.id.tv_question_english_content);
            viewHolder.chineseText = (TextView) view.findViewById(R.id.tv_question_chinese_content);
            viewHolder.scoreIcon = (ImageView) view.findViewById(R.id.iv_score);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        EnVoiceQuestionInfo voiceQuestionInfo = getItem(i);
        if (voiceQuestionInfo != null) {
            EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = voiceQuestionInfo.voiceInfo;

            viewHolder.chineseText.setText(voiceInfo.chineseText);
            viewHolder.englishText.setText(voiceInfo.englishRead);
            // An empty packName means the item is not finished: the score icon is hidden, and the
            // text is dimmed to 0.4 unless the row is first or the row before has packName.
            // Example: packName set, empty, empty gives alpha 1, 1 and 0.4. Each branch sets
            // alpha, because recycled rows keep their last value.
            if (TextUtils.isEmpty(voiceQuestionInfo.packName)) {
                viewHolder.scoreIcon.setVisibility(View.GONE);
                //未完成
                if (i > 0) {
                    EnVoiceQuestionInfo pre = getItem(i - 1);
                    if (!TextUtils.isEmpty(pre.packName)) {
                        viewHolder.chineseText.setAlpha(1.0f);
                        viewHolder.englishText.setAlpha(1.0f);
                    } else {
                        viewHolder.chineseText.setAlpha(0.4f);
                        viewHolder.englishText.setAlpha(0.4f);
                    }
                } else {
                    viewHolder.chineseText.setAlpha(1.0f);
                    viewHolder.englishText.setAlpha(1.0f);
                }

            } else {
                viewHolder.chineseText.setAlpha(1.0f);
                viewHolder.englishText.setAlpha(1.0f);
                viewHolder.scoreIcon.setVisibility(View.VISIBLE);
                // In exam mode a finished item only gets the finished icon and keeps plain text.
                // Otherwise questionGroup is read as a score: above 90 gives good, above 80 fine,
                // 55 or more pass, and anything lower unpass. So 90 gives fine and 55 gives pass.
                if (isExam) {
                    viewHolder.scoreIcon.setImageResource(R.drawable.icon_en_record_finished);
                } else {
                    //已经读完了
                    if (voiceQuestionInfo.questionGroup > 90) {
                        viewHolder.scoreIcon.setImageResource(R.drawable.icon_voice_score_good);
                    } else if (voiceQuestionInfo.questionGroup > 80) {
                        viewHolder.scoreIcon.setImageResource(R.drawable.icon_voice_score_fine);
                    } else if (voiceQuestionInfo.questionGroup >= 55) {
                        viewHolder.scoreIcon.setImageResource(R.drawable.icon_voice_score_pass);
                    } else {
                        viewHolder.scoreIcon.setImageResource(R.drawable.icon_voice_score_unpass);
                    }
                    // Runs after setText above, so the highlighted version replaces the plain
                    // englishRead; it receives the sentence and the item's role.
                    Utils.highlightScores(viewHolder.englishText, voiceInfo.englishRead, voiceQuestionInfo.role);

                }
            }
        }

        return view;
    }

    private View getMatchVoiceView(final int i, View view, final ViewGroup parent) {
        MatchViewHolder matchViewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.question_english_match_voice_response_item, null);
            matchViewHolder = new MatchViewHolder();
            matchViewHolder.voiceView = (EnglishMatchVoiceSubView) view;
            view.setTag(matchViewHolder);
        } else {
            matchViewHolder = (MatchViewHolder) view.getTag();
        }

        EnVoiceQuestionInfo questionInfo = getItem(i);
        matchViewHolder.voiceView.setIsExam(isExam);
        matchViewHolder.voiceView.setData(questionInfo);
        matchViewHolder.voiceView.setIndex(i);
        matchViewHolder.voiceView.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onRecordStateChanged(int state) {
                if (parent instanceof EnglishVoiceQuestionView) {
                    ((EnglishVoiceQuestionView) parent).notifyItemPlayed(state, false);
                }
            }
        });

        // When the list has only one item, the voice control sits 48dp down instead of 8dp.
        if (getCount() == 1) {
            matchViewHolder.voiceView.setVoiceControlMarginTop(UIUtils.dip2px(48f));
        } else {
            matchViewHolder.voiceView.setVoiceControlMarginTop(UIUtils.dip2px(8f));
        }
        return view;
    }


    private View getMatchTextView(int i, View view) {
        MatchViewHolder matchViewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.question_english_match_voice_text_item, null);
            matchViewHolder = new MatchViewHolder();
            matchViewHolder.englishText = (TextView) view.findViewById(R.id.tv_question_english_content);
            matchViewHolder.chineseText = (TextView) view.findViewById(R.id.tv_question_chinese_content);
            matchViewHolder.scoreIcon = (ImageView) view.findViewById(R.id.iv_match_score);
            matchViewHolder.scoreText = (TextView) view.findViewById(R.id.tv_match_voice_score);
            view.setTag(matchViewHolder);
        } else {
            matchViewHolder = (MatchViewHolder) view.getTag();
        }

        EnVoiceQuestionInfo voiceQuestionInfo = getItem(i);
        if (voiceQuestionInfo != null) {
            EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = voiceQuestionInfo.voiceInfo;
            matchViewHolder.chineseText.setText(voiceInfo.chineseText);
            matchViewHolder.englishText.setText(voiceInfo.englishRead);
            // Same finish and dimming rule as getVoiceTextView, but the score icon and text are
            // INVISIBLE rather than GONE, so they keep their space in the row.
            if (TextUtils.isEmpty(voiceQuestionInfo.packName)) {
                matchViewHolder.scoreIcon.setVisibility(View.INVISIBLE);
                matchViewHolder.scoreText.setVisibility(View.INVISIBLE);
                //未完成
                if (i > 0) {
                    EnVoiceQuestionInfo pre = getItem(i - 1);
                    if (!TextUtils.isEmpty(pre.packName)) {
                        matchViewHolder.chineseText.setAlpha(1.0f);
                        matchViewHolder.englishText.setAlpha(1.0f);
                    } else {
                        matchViewHolder.chineseText.setAlpha(0.4f);
                        matchViewHolder.englishText.setAlpha(0.4f);
                    }
                } else {
                    matchViewHolder.chineseText.setAlpha(1.0f);
                    matchViewHolder.englishText.setAlpha(1.0f);
                }
            } else {
                matchViewHolder.chineseText.setAlpha(1.0f);
                matchViewHolder.englishText.setAlpha(1.0f);
                matchViewHolder.scoreIcon.setVisibility(View.VISIBLE);
                // Scores below 55 get the red tag and all others the blue one, so 54 is red and 55
                // is blue; the number itself fills the en_match_score string. Unlike the plain
                // text row, highlighting runs whether or not isExam is set.
                matchViewHolder.scoreIcon.setImageResource(voiceQuestionInfo.questionGroup < 55 ? R.drawable.eng_match_voice_score_tag_red : R.drawable.eng_match_voice_score_tag_blue);
                matchViewHolder.scoreText.setVisibility(View.VISIBLE);
                matchViewHolder.scoreText.setText(context.getString(R.string.en_match_score, voiceQuestionInfo.questionGroup));
                Utils.highlightScores(matchViewHolder.englishText, voiceInfo.englishRead, voiceQuestionInfo.role);
            }
        }

        return view;
    }

    /**
     * Text rows fill the three view fields, and recording rows fill only voiceView.
     */
    private class ViewHolder {
        TextView englishText;
        TextView chineseText;
        ImageView scoreIcon;
        EnglishVoiceSubView voiceView;
    }

    /**
     * Match text rows fill the four view fields, and match recording rows fill only voiceView.
     */
    private class MatchViewHolder {
        TextView englishText;
        TextView chineseText;
        ImageView scoreIcon;
        TextView scoreText;
        EnglishMatchVoiceSubView voiceView;
    }

    /**
     * Reports recording state changes from sub views. Both this adapter and EnglishOralExamAdapter
     * pass the state unchanged to their parent list's notifyItemPlayed, with false as the second
     * argument.
     */
    public interface RecordStateListener {
        void onRecordStateChanged(int state);
    }
}
