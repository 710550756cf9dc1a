/*
 * Lists role-reading lines in three row kinds: finished lines, the current user's active line, and
 * another role's active line. getItemViewType picks the kind from isActive and isSelf, getView
 * dispatches to a builder for it, and each builder inflates its layout once and keeps a ViewHolder
 * in the row's tag. Active rows get changeNextListener when inflated. Finished rows place the
 * user's own line with its score on one side and other lines with nickname and avatar on the
 * other.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.hyena.framework.imageloader.base.displayer.RoundDisplayer;
import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishRoleReadQuestionView;
import com.cyvorio.rc.commons.widgets.EnglishRoleReadAnswerView;
import com.cyvorio.rc.commons.widgets.EnglishRoleReadListeningView;
import com.cyvorio.rc.commons.xutils.Utils;

public class EnglishEoleReadAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {

    protected EnglishEoleReadAdapter() {
        super(null);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1 and 2), since ListView requires
        // types from 0 to this count minus one.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        EnVoiceQuestionInfo question = getItem(position);
        if (question == null) {
            return 0;
        }
        // Inactive or null items give 0 (finished row); active items give 1 when isSelf, else 2.
        return question.isActive ? question.isSelf ? 1 : 2 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View finishView = null;
        switch (getItemViewType(position)) {
            case 0:
                finishView = getFinishView(position, convertView);
                break;
            case 1:
                finishView = getAnswerView(position, convertView, parent);
                break;
            case 2:
                finishView = getListeningView(position, convertView, parent);
                break;
            default:
                finishView = getFinishView(position, convertView);
                break;
        }
        return finishView;
    }

    private View getAnswerView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // ListView passes back only rows of the same view type here, so the tag read in the
            // else branch was set by this method.
            convertView = View.inflate(a, R.layout.question_english_role_answer_item, null);
            holder = new ViewHolder();
            // The layout's root is itself the answer view, so it is cast directly.
            holder.answerView = (EnglishRoleReadAnswerView) convertView;
            // The listener is attached only at inflation; a recycled row keeps the one it got
            // then.
            holder.answerView.setOnChangeNextListener(changeNextListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EnVoiceQuestionInfo question = getItem(position);
        holder.answerView.setData(question);

        return convertView;
    }
    /**
     * Handed to the answer and listening views when they are inflated.
     */
    private EnglishRoleReadQuestionView.OnChangeNextListener changeNextListener;

    private View getListeningView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(a, R.layout.question_english_role_read_listening_item, null);
            holder = new ViewHolder();
            holder.listeningView = (EnglishRoleReadListeningView) convertView;
            holder.listeningView.setOnChangeNextListener(changeNextListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EnVoiceQuestionInfo question = getItem(position);
        holder.listeningView.setData(question);
        return convertView;
    }

    private View getFinishView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(a, R.layout.question_english_role_read_finish_item, null);
            holder = new ViewHolder();
            holder.leftScoreView = (TextView) convertView.findViewById(R.id.tv_left_score);
            holder.leftNicknameView = (TextView) convertView.findViewById(R.id.tv_left_nickname);
            holder.leftHeadView = (ImageView) convertView.findViewById(R.id.iv_left_head);
            holder.rightNicknameView = (TextView) convertView.findViewById(R.id.tv_right_nickname);
            holder.rightHeadView = (ImageView) convertView.findViewById(R.id.iv_right_head);
            holder.englishContentView = (TextView) convertView.findViewById(R.id.tv_question_english_content);
            holder.chineseContentView = (TextView) convertView.findViewById(R.id.tv_question_chinese_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EnVoiceQuestionInfo question = getItem(position);
        // A null item leaves the row with whatever it showed before.
        if (question == null) {
            return convertView;
        }
        EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = question.voiceInfo;
        holder.chineseContentView.setText(voiceInfo.chinese);
        EnQuestionInfo.UserInfo userInfo = question.userInfo;
        // Own lines hide the left nickname and avatar and show the right ones and the left score;
        // other lines do the reverse.
        if (question.isSelf) {
            holder.leftNicknameView.setVisibility(View.GONE);
            holder.leftHeadView.setVisibility(View.GONE);
            holder.leftScoreView.setVisibility(View.VISIBLE);
            holder.rightNicknameView.setVisibility(View.VISIBLE);
            holder.rightHeadView.setVisibility(View.VISIBLE);
            holder.rightNicknameView.setText(question.nickName);
            ImageFetcher.a().a(userInfo.headPhoto, new RoundDisplayer(holder.rightHeadView), R.drawable.icon_english_voice_default_head);
        } else {
            holder.leftNicknameView.setVisibility(View.VISIBLE);
            holder.leftHeadView.setVisibility(View.VISIBLE);
            holder.leftScoreView.setVisibility(View.GONE);
            holder.rightNicknameView.setVisibility(View.GONE);
            holder.rightHeadView.setVisibility(View.GONE);
            holder.leftNicknameView.setText(question.nickName);
            ImageFetcher.a().a(userInfo.headPhoto, new RoundDisplayer(holder.leftHeadView), R.drawable.icon_english_voice_default_head);
        }
        // The score is shown only for the user's own line with a recorded answer URL, overriding
        // the visibility set above; 55 or more gets the blue background and less gets the red,
        // e.g. 54 is red. The English text then goes through Utils.highlightScores with the word
        // scores; otherwise it is shown plain.
        if (!TextUtils.isEmpty(question.answerUrl) && question.isSelf) {
            holder.leftScoreView.setText(question.score + "分");
            holder.leftScoreView.setBackgroundResource(question.score >= 55 ? R.drawable.icon_en_role_score_blue : R.drawable.icon_en_role_score_red);
            Utils.highlightScores(holder.englishContentView, voiceInfo.english, question.wordScores);
        } else {
            holder.leftScoreView.setVisibility(View.GONE);
            holder.englishContentView.setText(voiceInfo.english);
        }
        return convertView;
    }

    /**
     * One holder class serves all three kinds; only the fields of the kind that was inflated are
     * set.
     */
    private class ViewHolder {
        TextView englishContentView;
        TextView chineseContentView;
        TextView leftScoreView;
        TextView leftNicknameView;
        ImageView leftHeadView;
        TextView rightNicknameView;
        ImageView rightHeadView;
        EnglishRoleReadAnswerView answerView;
        EnglishRoleReadListeningView listeningView;
    }
}
