/*
 * Shows a multiple-choice question and keeps the picked option as a string. It exchanges that
 * option with callers as a JSON array holding one object with blank_id "1" and the choice.
 * setAnswer parses such an array and highlights the option item whose tag equals the choice, so
 * getAnswer then returns that same choice. ChoiceBlockBuilder turns tagged content into text
 * blocks: it picks paragraph and audio blocks from the display mode and question type in its
 * ChoiceQuestionInfo, and reads the view's paragraphStyle. Its blanks are CenteredBlankBlock
 * instances, which move a line-owning blank at x 0 to the middle.
 */
package com.cyvorio.rc.commons.player.question;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.base.coretext.BlankBlock;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择题试题界面View
 */
public class ChoiceQuestionView extends RelativeLayout implements IQuestionView<ChoiceQuestionView.ChoiceQuestionInfo> {

    private LinearLayout choiceLayout;
    /**
     * Tag string of the highlighted option. It is set only when setAnswer finds a matching item;
     * null or empty means nothing is chosen.
     */
    private String selectedChoice;
    private CYSinglePageView.Builder builder;
    private NextClickListener nextClickListener;
    private OnAnimStartListener animStartListener;

    /**
     * Package-visible so ChoiceBlockBuilder can pass it to the paragraph blocks it creates.
     */
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private IndexChangeListener indexChangeListener;

    protected ChoiceQuestionView() {
        super(null);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * Returns an empty string when nothing is chosen; with choice "B" it returns
     * [{"blank_id":"1","choice":"B"}]. A JSONException is only printed, which leaves the empty
     * string.
     */
    @Override
    public String getAnswer() {
        String answerJson =  "";
        if (!TextUtils.isEmpty(selectedChoice)) {
            try {
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("blank_id", "1");
                obj.put("choice", selectedChoice);
                array.put(obj);
                answerJson = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return answerJson;
    }

    @Override
    public void setAnswer(String answer) {
        if(!TextUtils.isEmpty(answer)){
            String choice = "";
            try {
                JSONArray jsonArray = new JSONArray(answer);
                // Only the last array entry counts, because each pass overwrites choice. A parse
                // error leaves whatever was read so far, possibly the empty string.
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject object = (JSONObject) jsonArray.opt(i);
                    choice = object.getString("choice");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            // The option items must sit in the second child of choiceLayout, each wrapping a
            // question_choice_item layout whose tag is its choice string; these casts depend on
            // that.
            LinearLayout parent = (LinearLayout) choiceLayout.getChildAt(1);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++){
            LinearLayout child = (LinearLayout) parent.getChildAt(i).findViewById(R.id.question_choice_item);
                String tag = (String)child.getTag();
                // A match turns its text white and marks it selected. Items that do not match keep
                // their state, and selectedChoice stays unchanged when nothing matches.
                if(TextUtils.equals(choice,tag)){
                    TextView textView = (TextView) child.findViewById(R.id.choice);
                    textView.setTextColor(Color.WHITE);
                    child.setSelected(true);
                    selectedChoice = choice;
                }
            }

        }

    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        this.nextClickListener = listener;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    public void setOnAnimStartListener(OnAnimStartListener listener) {
        this.animStartListener = listener;
    }

    public static class ChoiceQuestionInfo {
        public int questionType;
        public int displayMode;
        public boolean audioEnabled = false;
    }

    public static class AnswerInfo implements Serializable {
        public int index;
        public String content;

        /**
         * Equal only for the same instance, or when index is above zero and both index and
         * non-null content match; two distinct answers with index 0 are never equal.
         */
        @Override
        public boolean equals(Object o) {
            if(this == o){
                return true;
            }
            AnswerInfo answerInfo = (AnswerInfo) o;
            if(index>0 && index == answerInfo.index && content!=null && content.equals(answerInfo.content)){
                return true;
            }
            return false;
        }
    }

    public interface OnAnimStartListener {
    }

    static class ChoiceBlockBuilder
        extends CoreTextBlockBuilder
    {
        ChoiceQuestionView.ChoiceQuestionInfo questionInfo;
        ChoiceQuestionView choiceView;

        /**
         * Picks a block per tag: blank gives a CenteredBlankBlock, para_begin gives a paragraph
         * block chosen by display mode and question type, audio gives a BoxAudioBlock, and other
         * tags go to the parent builder's a.
         */
        @Override
        protected <T extends CYBlock> T a(TextEnv env, String tag, String content)
        {
            CYBlock block;
            if ("blank".equals(tag)) {
                block = new CenteredBlankBlock(this, env, content);
            }
            else if ("para_begin".equals(tag)) {
                // Any display mode but 2 gives an edit paragraph. In mode 2, type 41 gives a match
                // block, type 3007 a word-hero block, and other types an edit paragraph. Comparing
                // String.valueOf with "41" is the same as questionType == 41.
                if (2 != this.questionInfo.displayMode) {
                    block = createEditParagraphBlock(this.choiceView.paragraphStyle, env, content);
                } else if ("41".equals(String.valueOf(this.questionInfo.questionType))) {
                    block = createEnMatchBlock(this.choiceView.paragraphStyle, env, content);
                } else if ("3007".equals(String.valueOf(this.questionInfo.questionType))) {
                    block = createEnWordHeroBlock(this.choiceView.paragraphStyle, env, content);
                } else {
                    block = createEditParagraphBlock(this.choiceView.paragraphStyle, env, content);
                }
            }
            else if (("audio".equals(tag)) && (this.questionInfo.audioEnabled))
            {
                // When audioEnabled is set, this branch takes every audio tag with style 2. The
                // later branches with styles 3 and 4 apply only while audio is disabled, in mode 2
                // with type 41 or 3007.
                CoreTextBlockBuilder.BoxAudioBlock audioBlock = new CoreTextBlockBuilder.BoxAudioBlock(env, content, 2);
                block = audioBlock;
                audioBlock.init(content, false);
            }
            else if ((2 == this.questionInfo.displayMode) && ("audio".equals(tag)) && (String.valueOf(this.questionInfo.questionType).equals("41")))
            {
                CoreTextBlockBuilder.BoxAudioBlock audioBlock = new CoreTextBlockBuilder.BoxAudioBlock(env, content, 3);
                block = audioBlock;
                audioBlock.init(content, false);
            }
            else if ((2 == this.questionInfo.displayMode) && ("audio".equals(tag)) && (String.valueOf(this.questionInfo.questionType).equals("3007")))
            {
                CoreTextBlockBuilder.BoxAudioBlock audioBlock = new CoreTextBlockBuilder.BoxAudioBlock(env, content, 4);
                block = audioBlock;
                audioBlock.init(content, false);
            }
            else
            {
                block = super.a(env, tag, content);
            }
            return (T) block;
        }
    }

    static class CenteredBlankBlock
        extends BlankBlock
    {
        CenteredBlankBlock(ChoiceBlockBuilder builder, TextEnv env, String content)
        {
            super(env, content);
        }

        // 独占一行的空在行首时居中显示
        @Override
        public void setX(int x)
        {
            // Example: with getTextEnv().l() of 600 and a width of 200, x becomes (600 - 200) / 2
            // = 200; any other style or a nonzero x passes through unchanged.
            if ((getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) && (x == 0)) {
                x = (getTextEnv().l() - getWidth()) / 2;
            }
            super.setX(x);
        }
    }
}
