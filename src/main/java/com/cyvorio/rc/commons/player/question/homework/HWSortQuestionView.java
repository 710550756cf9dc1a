/*
 * Renders a homework sort (ordering) question: the stem, the choice items, the student's ordered
 * answer in a grid, and, depending on flags, the correct order, an earlier attempt and an
 * analysis. bindData passes the QuestionInfo fields to renderSortQuestionWithOrigin, which sizes
 * its cells by the right answers and can show the original attempt when redoTimes is positive.
 * bindRawAnswer first re-parses rawAnswer into info.answers and then calls renderSortQuestion,
 * which sizes by the choices and fills missing answers with empty wrong cells. Both paths reuse
 * the child views that init looks up, and they replace the adapters on every call. setIntercept
 * can stop touches from reaching the children.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyena.coretext.utils.Const;
import com.hyena.framework.app.widget.AccuracGridView;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.SortAnswerInfo;
import com.cyvorio.rc.commons.player.adapter.HomeworkSortChoicesAdapter;
import com.cyvorio.rc.commons.player.adapter.SortQuestionAnswerAdapter;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HWSortQuestionView  extends FrameLayout implements IHWQuestionView{

    private Context context;
    private QuestionTextView questionText;
    private AccuracGridView answerGrid;
    private AccuracGridView choicesGrid;
    private AccuracListView choicesList;
    private LinearLayout bottomAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private AccuracGridView rightAnswerGrid;
    private LinearLayout originAnswerLayout;
    private AccuracGridView originAnswerGrid;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisText;
    boolean fillAnswer = true;
    /**
     * When true, onInterceptTouchEvent claims every touch event, so the grids and list inside
     * receive none; init sets it back to false.
     */
    private boolean intercept = false;

    public HWSortQuestionView(Context context) {
        super(context);
        init(context);
    }

    public HWSortQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public void setIsFillAnswer(boolean fillAnswer){
        this.fillAnswer =fillAnswer;
    }

    /**
     * Inflates hw_question_sort straight into this FrameLayout and caches each child, so later
     * bind calls depend on these references. The three answer grids get 6 columns on large screens
     * and 3 otherwise, so 6 answer cells fill one row on a tablet and two on a phone.
     */
    protected void init(Context context) {
        this.context = context;
        setIntercept(false);
        View.inflate(this.context, R.layout.hw_question_sort, this);
        questionText = (QuestionTextView)findViewById(R.id.question_content);
        answerGrid = (AccuracGridView)findViewById(R.id.gv_answer);
        choicesGrid = (AccuracGridView) findViewById(R.id.gv_shoices);
        choicesList = (AccuracListView) findViewById(R.id.lv_shoices);
        bottomAnswerLayout = (LinearLayout)findViewById(R.id.ll_hw_bottom_answer);
        originAnswerLayout =(LinearLayout)findViewById(R.id.layout_origin_answer);
        originAnswerGrid =(AccuracGridView)findViewById(R.id.gv_origin_answer);
        rightAnswerLayout = (LinearLayout)findViewById(R.id.layout_right_answer);
        rightAnswerGrid = (AccuracGridView)findViewById(R.id.gv_right_answer);
        analysisLayout = (LinearLayout)findViewById(R.id.ll_hw_bottom_analysis);
        analysisText = (QuestionTextView)findViewById(R.id.id_analysis);
        if(Utils.isLargeScreen(getContext())){
            answerGrid.setNumColumns(6);
            originAnswerGrid.setNumColumns(6);
            rightAnswerGrid.setNumColumns(6);
        }else {
            answerGrid.setNumColumns(3);
            originAnswerGrid.setNumColumns(3);
            rightAnswerGrid.setNumColumns(3);
        }
    }
    public void setOnItemClickListener(HWAdapterClickListener listener){

    }

    /**
     * 填充数据
     */
    @Override
    public void bindData(View questionView, QuestionInfo info , String stat) {
        // info.questionType goes into the questionIndex parameter, and its only use is
        // HomeworkSortChoicesAdapter.setQuestionIndex.
        renderSortQuestionWithOrigin( questionView, info.question, stat,info.choices,info.redoTimes,info.showRightAnswer,info.rightAnswers, info.answers ,info.originAnswers,info.answerExplain, info.questionType);
    }

    /**
     * A non-empty rawAnswer overwrites info.answers on the caller's object, so later readers of
     * info see the parsed answers too. This path never shows an original-attempt section.
     */
    public void bindRawAnswer(View questionView, QuestionInfo info, String stat) {
        if(!TextUtils.isEmpty(info.rawAnswer)){
            info.answers= QuestionInfo.parseAnswers(info.rawAnswer);
        }
        renderSortQuestion( questionView, info.question, stat,info.choices,info.redoTimes,info.showRightAnswer,info.rightAnswers, info.answers ,info.originAnswers,info.answerExplain, info.questionType);
    }

    /**
     * Builds one answer cell per choice. Cell i copies answers[i] when that entry exists;
     * otherwise it gets id i+1 and is marked wrong. choices must be non-empty, and rightAnswers
     * must hold at least as many entries as choices, because both are indexed without checks.
     */
    private void renderSortQuestion(View questionView, String questionContent, String status, List<ChoiceInfo> choices,
                                    int redoTimes, boolean flag, List<AnswerInfo> rightAnswers,
                                    List<AnswerInfo> answers, List<AnswerInfo> originAnswers, String analysis,int questionIndex){
        if (questionContent != null) {
            // Strips the literal order-type marker from the stem before the text engine builds it;
            // a null stem is passed on unchanged.
            questionContent = questionContent.replace("#{\"type\":\"order\"}#", "");
        }
        questionText.getTextEnv(questionView, status, questionContent).build();
        HomeworkSortChoicesAdapter choicesAdapter = new HomeworkSortChoicesAdapter(context);
        choicesAdapter.setQuestionIndex(questionIndex);
        choicesAdapter.setChoices(choices);
        // Only the first choice decides the layout. If its text carries an image type tag, all
        // choices go into the grid; otherwise they go into the list.
        String text = choices.get(0).text;
        if(text != null && text.contains("\"type\":\"img\"")){
            choicesGrid.setVisibility(View.VISIBLE);
            choicesList.setVisibility(View.GONE);
            choicesGrid.setAdapter(choicesAdapter);
        } else{
            choicesGrid.setVisibility(View.GONE);
            choicesList.setVisibility(View.VISIBLE);
            choicesList.setAdapter(choicesAdapter);
        }
        int size = choices.size();
        List<SortAnswerInfo> answerInfos = new ArrayList<SortAnswerInfo>();
        List<SortAnswerInfo> rightAnswerInfos = new ArrayList<SortAnswerInfo>();
        for(int i=0;i<size;i++){
            SortAnswerInfo answer = new SortAnswerInfo();
            // Example: with 4 choices and 2 answers, cells 0 and 1 copy the answers, while cells 2
            // and 3 get ids 3 and 4 and isRight false.
            if(answers != null && answers.size() > i && answers.get(i) != null){
                answer.content  = answers.get(i).content;
                answer.id = answers.get(i).id;
                if(TextUtils.isEmpty(answer.content)){
                    answer.isRight = false;
                }else if(flag){
                    if(TextUtils.equals(rightAnswers.get(i).content, answer.content)){
                        answer.isRight = true;
                    }else{
                        answer.isRight = false;
                    }
                }else{
                    answer.isRight = true;
                }
            }else{
                answer.id = i+1;
                answer.isRight = false;
            }
            answerInfos.add(answer);
            //正确答案
            SortAnswerInfo rightAnswer = new SortAnswerInfo();
            // The correct-order list is built even when flag is false, but it is only attached to
            // a grid when flag is true.
            rightAnswer.content  =rightAnswers.get(i).content;
            rightAnswer.isRight = true;
            rightAnswerInfos.add(rightAnswer);
        }
        SortQuestionAnswerAdapter answerAdapter = new SortQuestionAnswerAdapter(context);
        answerAdapter.setAnswers(answerInfos);
        //显示我的作答
        originAnswerLayout.setVisibility(View.GONE);
        answerGrid.setAdapter(answerAdapter);
        rightAnswerLayout.setVisibility(View.GONE);
        bottomAnswerLayout.setVisibility(View.GONE);
        // flag turns on the right-answer grid, the analysis and the bottom area together. When
        // flag is false, all three stay hidden.
        if(flag){
            rightAnswerLayout.setVisibility(View.VISIBLE);
            SortQuestionAnswerAdapter rightAnswerAdapter = new SortQuestionAnswerAdapter(context);
            rightAnswerAdapter.setAnswers(rightAnswerInfos);
            rightAnswerGrid.setAdapter(rightAnswerAdapter);
            setAnalysis(analysis);
        }else{
            rightAnswerLayout.setVisibility(View.GONE);
        }
        if(flag){
            bottomAnswerLayout.setVisibility(View.VISIBLE);
        }else{
            bottomAnswerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes everything by rightAnswers. For each index it adds a student cell when answers is
     * non-empty and an original cell when originAnswers is non-empty and redoTimes > 0. Any
     * non-empty answer list must be at least as long as rightAnswers and hold non-null content,
     * since it is indexed and .equals is called without checks.
     */
    private void renderSortQuestionWithOrigin(View questionView, String questionContent, String status, List<ChoiceInfo> choices,
                                                      int redoTimes, boolean flag, List<AnswerInfo> rightAnswers,
                                                      List<AnswerInfo> answers, List<AnswerInfo> originAnswers, String analysis,int questionIndex){
        if (questionContent != null) {
            questionContent = questionContent.replace("#{\"type\":\"order\"}#", "");
        }
        questionText.getTextEnv(questionView, status, questionContent).build();
        HomeworkSortChoicesAdapter choicesAdapter = new HomeworkSortChoicesAdapter(context);
        choicesAdapter.setQuestionIndex(questionIndex);
        choicesAdapter.setChoices(choices);
        String text = choices.get(0).text;
        if(text != null && text.contains("\"type\":\"img\"")){
            choicesGrid.setVisibility(View.VISIBLE);
            choicesList.setVisibility(View.GONE);
            choicesGrid.setAdapter(choicesAdapter);
        } else{
            choicesGrid.setVisibility(View.GONE);
            choicesList.setVisibility(View.VISIBLE);
            choicesList.setAdapter(choicesAdapter);
        }
        int size = rightAnswers.size();
        List<SortAnswerInfo> answerInfos = new ArrayList<SortAnswerInfo>();
        List<SortAnswerInfo> originAnswerInfos = new ArrayList<SortAnswerInfo>();
        List<SortAnswerInfo> rightAnswerInfos = new ArrayList<SortAnswerInfo>();
        for(int i=0;i<size;i++){
            // An empty or null answers list leaves answerInfos empty, so answerGrid shows no cells
            // instead of blank ones.
            if(null != answers && !answers.isEmpty()) {
                //我的作答
                SortAnswerInfo answerInfo = new SortAnswerInfo();
                answerInfo.content = answers.get(i).content;
                // Correctness is marked here whether or not the right answer is shown, unlike
                // renderSortQuestion.
                answerInfo.isRight = answers.get(i).content.equals(rightAnswers.get(i).content);
                answerInfos.add(answerInfo);
            }
            if(null != originAnswers && !originAnswers.isEmpty() && redoTimes > 0) {
                //原始成绩
                SortAnswerInfo answerInfo1 = new SortAnswerInfo();
                answerInfo1.content = originAnswers.get(i).content;
                answerInfo1.isRight = originAnswers.get(i).content.equals(rightAnswers.get(i).content);
                originAnswerInfos.add(answerInfo1);
            }
            //正确答案
            SortAnswerInfo answerInfo2 = new SortAnswerInfo();
            answerInfo2.content  =rightAnswers.get(i).content;
            answerInfo2.isRight = true;
            rightAnswerInfos.add(answerInfo2);
        }
        // Despite its name, this adapter holds the student's answers (answerInfos) and goes into
        // answerGrid in both branches.
        SortQuestionAnswerAdapter rightAnswerAdapter = new SortQuestionAnswerAdapter(context);
        rightAnswerAdapter.setAnswers(answerInfos);
        //有订正次数时，显示原始成绩
        if(redoTimes>0){
            originAnswerLayout.setVisibility(View.VISIBLE);
            SortQuestionAnswerAdapter sortQuestionAnswerAdapter = new SortQuestionAnswerAdapter(context);
            sortQuestionAnswerAdapter.setAnswers(originAnswerInfos);
            answerGrid.setAdapter(rightAnswerAdapter);
            originAnswerGrid.setAdapter(sortQuestionAnswerAdapter);
        }else{
            originAnswerLayout.setVisibility(View.GONE);
            answerGrid.setAdapter(rightAnswerAdapter);
        }
        if(!flag) {
            rightAnswerLayout.setVisibility(View.GONE);
        }else {
            //正确答案
            rightAnswerLayout.setVisibility(View.VISIBLE);
            SortQuestionAnswerAdapter rightAnswerAdapter1 = new SortQuestionAnswerAdapter(context);
            rightAnswerAdapter1.setAnswers(rightAnswerInfos);
            rightAnswerGrid.setAdapter(rightAnswerAdapter1);
            setAnalysis(analysis);
        }
        // The bottom area is shown when either an original attempt or the right answer is on
        // display. Example: redoTimes 1 and flag false shows it with the origin section visible
        // and the right-answer section hidden.
        if(redoTimes > 0 || flag){
            bottomAnswerLayout.setVisibility(View.VISIBLE);
        }else{
            bottomAnswerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * An empty or null analysis hides its section. Otherwise the text is built read-only at 14dp
     * in a fixed grey.
     */
    private void setAnalysis(String text){
        if(TextUtils.isEmpty(text)){
            analysisLayout.setVisibility(View.GONE);
        }else{
            analysisLayout.setVisibility(View.VISIBLE);
            analysisText.getTextEnv(text).setEditable(false).setFontSize(Const.DP_1 * 14).setTextColor(0xff6d7887).build();
        }
    }

    public void setIntercept(boolean i){
        this.intercept = i;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the whole gesture to this view's own onTouchEvent, so children
        // never see it.
        if(intercept){
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
