/*
 * Renders one step of a stepped question with a row of up to four choice buttons. setBtns counts
 * which of the options A–D have a positive entry in the question's choiceInfo and shows two, three
 * or four of the buttons, labelled in A–D order. It gives the button whose label equals
 * selectedAnswer the "choose" drawable and white text, falling back to the leftmost button. A
 * click on any of the four buttons passes its label, together with the current questionIndex and
 * itemIndex, to the ItemClickListener registered through setBtnListener.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.StepQuestionInfo;

import java.util.ArrayList;
import java.util.List;

public class ProblemSolvingView extends LinearLayout implements View.OnClickListener{

    //阶段文字
    private TextView stageText;
    //第几道题文字
    private TextView indexText;
    //选择题按钮容器
    private LinearLayout choiceItems;
    //选择题按钮（左）
    private TextView btn1;
    //选择题按钮（中）
    private TextView btn2;
    //选择题按钮（中）
    private TextView btn3;
    //选择题按钮（右）
    private TextView btn4;
    //按钮点击监听
    private ItemClickListener itemClickListener;
    //当前选择的答案
    private String selectedAnswer="";





    private ImageView rightIcon;
    private View dividerLine;
    /**
     * questionIndex and itemIndex are reported as they stand with every click; itemIndex starts at
     * -1.
     */
    private int questionIndex=0;
    private LinearLayout questionContainer;
    private int itemIndex=-1;



    /**
     * Receives the tapped button's label as setBtns wrote it (one of "A" to "D"), plus the
     * question index and the item index.
     */
    public interface ItemClickListener{
        void onItemClick(String selectedItem,int questionIndex,int indexInContainer);
    }

    /**
     * Delegates with a defStyleAttr of 0.
     */
    public ProblemSolvingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProblemSolvingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout to this view, so the returned view
        // is this and the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_problrm_solvint_single, this);
        stageText = (TextView) view.findViewById(R.id.id_stage_tv);
        indexText =  (TextView) view.findViewById(R.id.id_question_index);
        choiceItems = (LinearLayout) view.findViewById(R.id.id_choice_items);
        rightIcon = (ImageView) view.findViewById(R.id.iv_icon_right);
        btn1 = (TextView) view.findViewById(R.id.id_btn_1);
        btn2 = (TextView) view.findViewById(R.id.id_btn_2);
        btn3 = (TextView) view.findViewById(R.id.id_btn_3);
        btn4 = (TextView) view.findViewById(R.id.id_btn_4);
        dividerLine = view.findViewById(R.id.id_line_divider);
        // All four buttons share this view's onClick, which checks the id only to filter, not to
        // decide what to report.
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        questionContainer= (LinearLayout) view.findViewById(R.id.id_question_container);
    }


    /**
     * 统计choiceInfo中选项总条数
     */
    private int countChoices(StepQuestionInfo questionInfo) {
        int choiceCount=0;
        if (questionInfo!=null&&questionInfo.choiceInfo!=null){
            Integer answer1 = questionInfo.choiceInfo.get("A");
            if (answer1!=null&&answer1>0) {
                choiceCount++;
            }
            Integer answer2 = questionInfo.choiceInfo.get("B");
            if (answer2!=null&&answer2>0) {
                choiceCount++;
            }
            Integer answer3 = questionInfo.choiceInfo.get("C");
            if (answer3!=null&&answer3>0) {
                choiceCount++;
            }
            Integer answer4 = questionInfo.choiceInfo.get("D");
            if (answer4!=null&&answer4>0) {
                choiceCount++;
            }
        }
        return choiceCount;
    }

    /**
     * 为按钮设置内容
     */
    private void setBtns(StepQuestionInfo questionInfo) {
        String[] answers = {"A", "B", "C", "D"};
        int choiceCount = countChoices(questionInfo);
        switch (choiceCount) {
            case 0:
                choiceItems.setVisibility(GONE);
                break;
            // Only the outer buttons are used, so the pair gets the left and right end drawables.
            case 2:
                choiceItems.setVisibility(VISIBLE);
                btn1.setVisibility(VISIBLE);
                btn2.setVisibility(GONE);
                btn3.setVisibility(GONE);
                btn4.setVisibility(VISIBLE);
                List<String> choices = new ArrayList<>();
                // Applies the same filter countChoices used, so choices holds exactly two letters
                // and both gets below are in range.
                for (int i = 0; i < answers.length; i++) {
                    if (questionInfo.choiceInfo.get(answers[i]) != null && questionInfo.choiceInfo.get(answers[i]) > 0) {
                        choices.add(answers[i]);
                    }
                }
                // Example: with A and C present, "A" goes on btn1 and "C" on btn4; a
                // selectedAnswer of "C" then fills the right end.
                btn1.setText(choices.get(0));
                btn4.setText(choices.get(1));
                // Highlight rule shared by every case: the button whose label equals
                // selectedAnswer gets its choose drawable and white text, and the rest get their
                // plain drawable and color_44cdfc text. A selectedAnswer that matches no shown
                // button (e.g. "B" when only A and C are shown) highlights btn1, as an empty one
                // does.
                if (!TextUtils.isEmpty(selectedAnswer)){
                    if (selectedAnswer.equals(btn1.getText().toString())) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }else if(selectedAnswer.equals(btn4.getText().toString())){
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        btn4.setTextColor(getResources().getColor(R.color.white));
                    }else {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }
                }else {
                    // With no selection the first option is shown as chosen, the same look as the
                    // unmatched fallback.
                    btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    btn1.setTextColor(getResources().getColor(R.color.white));
                    btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                }

                break;
            // Three options skip btn3, which keeps btn4 as the right end and btn2 as the single
            // middle button.
            case 3:
                choiceItems.setVisibility(VISIBLE);
                btn1.setVisibility(VISIBLE);
                btn2.setVisibility(VISIBLE);
                btn3.setVisibility(GONE);
                btn4.setVisibility(VISIBLE);
                List<String> choices2 = new ArrayList<>();
                // Same filter as countChoices, giving exactly three letters for btn1, btn2 and
                // btn4.
                for (int i = 0; i < answers.length; i++) {
                    if (questionInfo.choiceInfo.get(answers[i]) != null && questionInfo.choiceInfo.get(answers[i]) > 0) {
                        choices2.add(answers[i]);
                    }
                }
                // Example: with A, B and D present, btn1 reads "A", btn2 "B" and btn4 "D". With C
                // present instead of D, btn4 reads "C".
                btn1.setText(choices2.get(0));
                btn2.setText(choices2.get(1));
                btn4.setText(choices2.get(2));
                if (!TextUtils.isEmpty(selectedAnswer)){
                    if (selectedAnswer.equals(btn1.getText().toString())) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }else  if (selectedAnswer.equals(btn2.getText().toString())) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        btn2.setTextColor(getResources().getColor(R.color.white));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }else  if (selectedAnswer.equals(btn4.getText().toString())) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        btn4.setTextColor(getResources().getColor(R.color.white));
                    }else {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }
                }else {
                    btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    btn1.setTextColor(getResources().getColor(R.color.white));
                    btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                }
                break;
            case 4:
                choiceItems.setVisibility(VISIBLE);
                btn1.setVisibility(VISIBLE);
                btn2.setVisibility(VISIBLE);
                btn3.setVisibility(VISIBLE);
                btn4.setVisibility(VISIBLE);
                List<String> choices3 = new ArrayList<>();
                for (int i = 0; i < answers.length; i++) {
                    // No null check is needed here: a count of 4 means all four keys hold non-null
                    // positive values, so unboxing cannot fail.
                    if (questionInfo.choiceInfo.get(answers[i]) > 0) {
                        choices3.add(answers[i]);
                    }
                }
                // With every option present the labels are always A, B, C, D from left to right.
                btn1.setText(choices3.get(0));
                btn2.setText(choices3.get(1));
                btn3.setText(choices3.get(2));
                btn4.setText(choices3.get(3));
                // btn2 and btn3 both use middle drawables; only their selected or unselected
                // variant differs.
                if (!TextUtils.isEmpty(selectedAnswer)){

                    if (selectedAnswer.equals(btn1.getText().toString())) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }else  if (selectedAnswer.equals(btn2.getText().toString())) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        btn2.setTextColor(getResources().getColor(R.color.white));
                        btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }else  if (selectedAnswer.equals(btn3.getText().toString())) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn3.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        btn3.setTextColor(getResources().getColor(R.color.white));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }else  if (selectedAnswer.equals(btn4.getText().toString())) {
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        btn1.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        btn4.setTextColor(getResources().getColor(R.color.white));
                    }else{
                        btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        btn1.setTextColor(getResources().getColor(R.color.white));
                        btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }
                }else {
                    btn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    btn1.setTextColor(getResources().getColor(R.color.white));
                    btn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    btn2.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    btn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    btn3.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    btn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    btn4.setTextColor(getResources().getColor(R.color.color_44cdfc));
                }
                break;
            // Reached only for a count of 1, since countChoices returns 0 to 4.
            default:
                choiceItems.setVisibility(GONE);
                break;
        }


    }


    @Override
    public void onClick(View v) {
        // Filters to the four choice buttons and reads the label from the tapped TextView.
        // Selection state and backgrounds are not changed here, and the listener is called without
        // a check, so it must be set before a button can be tapped.
        if (v.getId()==R.id.id_btn_1||v.getId()==R.id.id_btn_2||v.getId()==R.id.id_btn_3||v.getId()==R.id.id_btn_4){
                itemClickListener.onItemClick(((TextView)v).getText().toString(),questionIndex,itemIndex);
        }

    }


    /**
     * Replaces any previous listener; only one is kept.
     */
    public void setBtnListener(ItemClickListener btnListener) {
        this.itemClickListener=btnListener;
    }



}
