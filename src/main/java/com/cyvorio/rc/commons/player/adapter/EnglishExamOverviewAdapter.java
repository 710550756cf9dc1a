/*
 * Builds the rows of an overview list of English exam questions. For each position getView reuses
 * or inflates a row, clears its question container, and bindView picks a question view from the
 * item's questionType. bindView then sets the number, an optional section header for the reading
 * types 37 to 40, and a finished or unfinished label. Several helpers compare an item with the one
 * before it, so how a row looks depends on its neighbour's type and hasAnalysis flag. The isResult
 * flag switches rows into result mode, and taps on some question views report the row position to
 * clickCallback.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.homework.ExamEssayReadOverviewView;
import com.cyvorio.rc.commons.player.question.homework.ExamResultSentenceReadOverviewView;
import com.cyvorio.rc.commons.player.question.homework.HWChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWEnAudioQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWEnglishReadQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWExamSituationView;
import com.cyvorio.rc.commons.player.question.homework.HWJudgeQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWMatchQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWSortQuestionView;
import com.cyvorio.rc.commons.player.question.homework.HWordReadingQuestionView;

import java.util.Arrays;

public class EnglishExamOverviewAdapter extends SingleTypeAdapter<QuestionInfo> {
    /**
     * When true, rows are in result mode: the right arrow and the finish label are hidden, word
     * reading views get setIsResult(true), and getStatusType returns 1.
     */
    protected boolean isResult;

    /**
     * Caches a row's child views once, when the row is inflated, so rebinding a recycled row needs
     * no findViewById lookups.
     */
    protected static class ViewHolder {
        LinearLayout questionContainer;
        TextView finishStatus;
        TextView questionType;
        ImageView rightArrow;
        View divider;
        TextView questionIndex;

        public ViewHolder(View convertView) {
            questionContainer = (LinearLayout) convertView.findViewById(R.id.id_question_container);
            finishStatus = (TextView) convertView.findViewById(R.id.tv_hw_finish_status);
            questionType = (TextView) convertView.findViewById(R.id.tv_hw_question_type);
            rightArrow = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
            divider = convertView.findViewById(R.id.view_english_exam_divider);
            questionIndex = (TextView) convertView.findViewById(R.id.id_question_index);
        }
    }

    protected EnglishExamOverviewAdapter() {
        super(null);
    }

    /**
     * Returns the largest entry in QuestionInfo.typeOrder plus one, because getItemViewType
     * returns questionType itself and Android needs every view type to lie between 0 and count
     * minus 1. If the largest entry is 40, the count is 41. Arrays.sort reorders the static array
     * in place, so other readers of typeOrder see it sorted afterwards.
     */
    @Override
    public int getViewTypeCount() {
        int[] typeOrder = QuestionInfo.typeOrder;
        Arrays.sort(typeOrder);
        return typeOrder[typeOrder.length-1]+1;
    }

    /**
     * Uses the raw questionType as the view type, so rows are recycled only between items with an
     * equal questionType. Every questionType must lie inside the range that getViewTypeCount
     * allows.
     */
    @Override
    public int getItemViewType(int position) {
        QuestionInfo questionInfo = getItem(position);
        return questionInfo.questionType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, getItemLayoutId(), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the question view added on its last bind. bindView creates a
        // new one each time, so the container is cleared first to keep views from piling up.
        holder.questionContainer.removeAllViews();
        bindView(holder, position, convertView, parent);
        return convertView;
    }


    /**
     * Layout inflated for each new row. A subclass may return another layout if it has all six ids
     * that ViewHolder looks up.
     */
    protected int getItemLayoutId(){
        return R.layout.item_english_exam_layout;
    }


    /**
     * 绑定视图
     */
    protected void bindView(final ViewHolder holder, final int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        // Every item must be an EnQuestionInfo, or this cast throws ClassCastException.
        EnQuestionInfo questionInfo = (EnQuestionInfo) getItem(position);
        // Child questions keep the number slot but hide it; INVISIBLE keeps its width, so the
        // question content still lines up with numbered rows.
        if(questionInfo.hasParent){
            holder.questionIndex.setVisibility(View.INVISIBLE);
        }else{
            holder.questionIndex.setVisibility(View.VISIBLE);
        }
        holder.questionIndex.setText(questionInfo.paperQuestionNo + ". ");

        // Each bind creates a fresh question view for the type and passes the position as a
        // string. Types not listed here leave the container empty. For types 18 to 20 and 37 to
        // 40, updateVisibility runs afterwards and overrides the hasParent choice made above.
        switch (type) {
            case 1:
            case 24:
                HWChoiceQuestionView single = new HWChoiceQuestionView(context);
                single.bindRawAnswer(parent, questionInfo, position+"");
                holder.questionContainer.addView(single);
                break;
            case 5:
            case 27:
            case 75:
                HWJudgeQuestionView judge = new HWJudgeQuestionView(context);
                judge.bindRawAnswer(parent, questionInfo, position+"");
                holder.questionContainer.addView(judge);
                break;
            case 11:
            case 26:
            case 71:
                HWMatchQuestionView hwMatchQuestionView = new HWMatchQuestionView(context);
                hwMatchQuestionView.bindRawAnswer(parent, questionInfo, position + "");
                // Match and sort views get setIntercept(true) and a plain click listener that
                // reports the row position to clickCallback, if one is set.
                hwMatchQuestionView.setIntercept(true);
                hwMatchQuestionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickCallback != null){
                            clickCallback.onQuestionClick(position);
                        }
                    }
                });
                holder.questionContainer.addView(hwMatchQuestionView);
                break;
            case 16:
            case 25:
                HWSortQuestionView hwSortQuestionView = new HWSortQuestionView(context);
                hwSortQuestionView.setLayoutParams(new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
                hwSortQuestionView.bindRawAnswer(parent, questionInfo, position+"");
                hwSortQuestionView.setIntercept(true);
                hwSortQuestionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickCallback != null){
                            clickCallback.onQuestionClick(position);
                        }
                    }
                });
                holder.questionContainer.addView(hwSortQuestionView);
                break;
            case 17:
            case 30:
                HWEnglishReadQuestionView hwTalkQuestionView = new HWEnglishReadQuestionView(context);
                hwTalkQuestionView.setLayoutParams(new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
                hwTalkQuestionView.bindRawAnswer(parent, questionInfo, position+"");
                // For these reading types, a tap on any inner item and a tap on the row's right
                // arrow both report the row position, not the inner item index.
                hwTalkQuestionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long id) {
                        if(clickCallback != null){
                            clickCallback.onQuestionClick(position);
                        }
                    }
                });
                holder.rightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickCallback != null){
                            clickCallback.onQuestionClick(position);
                        }
                    }
                });
                holder.questionContainer.addView(hwTalkQuestionView);
                break;
            case 18:
            case 19:
            case 20:
                HWEnAudioQuestionView audioQuestionView = new HWEnAudioQuestionView(context);
                setupAudioView(audioQuestionView,parent,questionInfo,position);
                holder.questionContainer.addView(audioQuestionView);
                updateVisibility(holder.questionIndex, position);
                break;
            case 37:
                HWordReadingQuestionView hwordReadingQuestionView = new HWordReadingQuestionView(context);
                hwordReadingQuestionView.setIsResult(isResult);
                // getStatusType turns result mode and the item text into 1, 2 or 3, which is
                // passed on as a string such as "3".
                hwordReadingQuestionView.bindData(parent,questionInfo, String.valueOf(getStatusType(questionInfo)));
                holder.questionContainer.addView(hwordReadingQuestionView);
                updateVisibility(holder.questionIndex, position);
                break;
            case 38:
                ExamResultSentenceReadOverviewView resultSentenceReadOverviewView = new ExamResultSentenceReadOverviewView(context);
                resultSentenceReadOverviewView.bindData(parent,questionInfo, String.valueOf(getStatusType(questionInfo)));
                holder.questionContainer.addView(resultSentenceReadOverviewView);
                updateVisibility(holder.questionIndex, position);
                break;
            case 39:
                ExamEssayReadOverviewView examEssayReadOverviewView = new ExamEssayReadOverviewView(context);
                examEssayReadOverviewView.bindData(parent,questionInfo, String.valueOf(getStatusType(questionInfo)));
                holder.questionContainer.addView(examEssayReadOverviewView);
                updateVisibility(holder.questionIndex, position);
                break;
            case 40:
                HWExamSituationView hwExamSituationView = new HWExamSituationView(context);
                hwExamSituationView.bindData(parent,questionInfo,String.valueOf(getStatusType(questionInfo)));
                holder.questionContainer.addView(hwExamSituationView);
                updateVisibility(holder.questionIndex, position);
                break;
        }

        // The arrow shows only outside result mode.
        holder.rightArrow.setVisibility(isResult ? View.GONE : View.VISIBLE);

        // A header and divider appear only on the first row of a run of reading types 37 to 40.
        // For example, types 37, 37, 38 get headers at positions 0 and 2.
        if(isTypeChanged(position) && isReadingType(position)){
            holder.questionType.setVisibility(View.VISIBLE);
            holder.questionType.setText(getTypeTitleRes(questionInfo.questionType));
            holder.divider.setVisibility(View.VISIBLE);
        }else{
            holder.questionType.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        // This block runs after the header block, so when the finish label shows, its hiding of
        // the divider wins. Example: hasAnalysis false, false, true, true labels position 0 as
        // unfinished and position 2 as finished; true, false labels only position 0.
        if(!isResult && isFirstFinished(position)){
            holder.finishStatus.setVisibility(View.VISIBLE);
            holder.finishStatus.setText(questionInfo.hasAnalysis ? "已完成题目" : "未完成题目");
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.finishStatus.setVisibility(View.GONE);
        }
    }

    /**
     * 填充音频类型的view
     */
    protected void setupAudioView(HWEnAudioQuestionView audioQuestionView, ViewGroup parent, EnQuestionInfo questionInfo,int position){
        // Answer filling is on only for items with hasAnalysis, and editing is always off in this
        // overview.
        if(!questionInfo.hasAnalysis){
            audioQuestionView.setIsFillAnswer(false);
        }else{
            audioQuestionView.setIsFillAnswer(true);
        }
        audioQuestionView.setEditable(false);
        audioQuestionView.bindRawAnswer(parent, questionInfo, position+"");
    }


    /**
     * Hides the view, keeping its space, when the item continues a run of the same questionType,
     * so a run of audio or reading items shows its number only once.
     */
    protected void updateVisibility(View view,int position){
        if(isSameTypeAsPrevious(position)){
            view.setVisibility(View.INVISIBLE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Position 0 has no predecessor, so it never counts as the same type.
     */
    protected boolean isSameTypeAsPrevious(int position){
        if(position > 0){
            EnQuestionInfo questionInfo1 = (EnQuestionInfo) getItem(position);
            EnQuestionInfo questionInfo2 = (EnQuestionInfo) getItem(position - 1);
            if(questionInfo1.questionType == questionInfo2.questionType){
                return true;
            }
        }
        return false;
    }


    /**
     * 获取题目的做题状态
     */
    protected int getStatusType(QuestionInfo originQuestionInfo){
        EnQuestionInfo enQuestionInfo = (EnQuestionInfo) originQuestionInfo;
        if(isResult){
            return 1;
        }else{
            if(TextUtils.isEmpty(enQuestionInfo.text)){
                return 2;
            }else{
                return 3;
            }
        }
    }



    /**
     * 在第一题以及第一个已完成的题目前加上完成状态文字
     */
    protected boolean isFirstFinished(int position){
        // Position 0 always gets the label. Later positions get it only where the previous item
        // lacks hasAnalysis and this one has it; a switch from finished back to unfinished gives
        // no label. A null item at either position gives false.
        if(position == 0){
            return true;
        }else{
            QuestionInfo questionInfo1 = getItem(position);
            QuestionInfo questionInfo2 = getItem(position - 1);
            if(questionInfo1 == null || questionInfo2 == null){
                return false;
            }
            if(!((EnQuestionInfo)questionInfo2).hasAnalysis && ((EnQuestionInfo)questionInfo1).hasAnalysis){
                return true;
            }
            return false;
        }
    }


    /**
     * Unlike isFirstFinished, there is no null check, so both items must exist.
     */
    protected boolean isTypeChanged(int position){
        if(position == 0){
            return true;
        }else{
            QuestionInfo questionInfo1 = getItem(position);
            QuestionInfo questionInfo2 = getItem(position - 1);
            return questionInfo2.questionType != questionInfo1.questionType;
        }
    }


    /**
     * These four types are the ones getTypeTitleRes has titles for.
     */
    protected boolean isReadingType(int position){
        QuestionInfo questionInfo = getItem(position);
        return questionInfo.questionType == 37 ||
                questionInfo.questionType == 38 ||
                questionInfo.questionType == 39 ||
                questionInfo.questionType == 40;
    }


    /**
     * Any other type falls back to the word-reading title, though bindView asks only for types 37
     * to 40.
     */
    protected int getTypeTitleRes(int questionType){
        int resId = R.string.hw_word_reading;
        switch (questionType){
            case 37:
                resId = R.string.hw_word_reading;
                break;
            case 38:
                resId = R.string.hw_sentence_follow;
                break;
            case 39:
                resId = R.string.hw_article_reading;
                break;
            case 40:
                resId = R.string.hw_situation;
                break;
        }
        return resId;
    }


    /**
     * Receives the row position when a match, sort or reading row, or the arrow of a reading row,
     * is tapped.
     */
    public interface OnClickCallback{
        public void onQuestionClick(int position);
    }

    /**
     * While this is null, taps are ignored, since every click path checks it first.
     */
    protected OnClickCallback clickCallback;
}
