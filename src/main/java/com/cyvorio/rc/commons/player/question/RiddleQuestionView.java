/*
 * Riddle question view that shows its choices as a RecyclerView list and returns the picked one as
 * its answer. KeyboardAdapter binds each ChoiceInfo to a TypeHolder, and a tap goes through
 * OnItemClickListener. ChoiceClickHandler uses isCorrect as the selection flag, stores
 * selectedChoiceId and redraws the list. getAnswer wraps that id in the same JSON array form the
 * other choice views use, and RiddlesTextBlock gives the question text the riddle typeface and
 * margins.
 */
package com.cyvorio.rc.commons.player.question;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.CYStyle;
import com.hyena.coretext.blocks.CYTextBlock;
import com.hyena.coretext.utils.Const;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiddleQuestionView extends RelativeLayout implements IQuestionView<RiddleQuestionView.RiddleQuestionInfo> {

    protected RiddleQuestionView() {
        super(null);
    }

    public void setNextView(TextView nextView) {
        this.nextView = nextView;
    }
    private IndexChangeListener indexChangeListener;
    private CYSinglePageView.Builder builder;
    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void setIsInit(boolean bInit) {

    }

    @Override
    public void setIsRevise(boolean bRevise) {

    }

    /**
     * Set when a choice is tapped; an empty value means no answer yet.
     */
    String selectedChoiceId;
    /**
     * Enabled by the click handler once a choice is picked.
     */
    View nextView;
    KeyboardAdapter keyboardAdapter;
    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public String getAnswer() {
        // With no pick the result is ""; id "3" gives [{"blank_id":"1","choice":"3"}].
        if (TextUtils.isEmpty(selectedChoiceId)) {
            return "";
        }
        String answer = "";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("blank_id", "1");
            jsonObject.put("choice", "" + selectedChoiceId);
            jsonArray.put(jsonObject);
            answer = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {

    }


    public static class RiddleQuestionInfo {
        public List<ChoiceInfo> choices = new ArrayList<>();
    }

    public static class ChoiceInfo implements Serializable {
        public String choiceText;
        public String choiceId;
        /**
         * Here this marks the chosen item, not a right answer. The click handler sets it on
         * exactly the tapped choice, and TypeHolder draws that choice highlighted.
         */
        public boolean isCorrect;
    }

    public static class AnswerInfo implements Serializable {
    }

    class RiddlesTextBlock extends CYTextBlock{

        public RiddlesTextBlock(TextEnv textEnv, String s) {
            super(textEnv, s);
            // A typeface failure is caught, so the block is still built, only without the riddle
            // typeface.
            try {
                setTypeFace(TypefaceUtils.getKtjtTypeface());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getMarginLeft() {
            return UIUtils.a(1.0F);
        }

        @Override
        public void setStyle(CYStyle cyStyle) {
            // The style is changed through cyStyle.b with Const.a * 25 before the base class
            // receives it.
            cyStyle.b(Const.a * 25);
            super.setStyle(cyStyle);
        }

        @Override
        public int getMarginRight() {
            return UIUtils.a(1.0F);
        }
    }

    /**
     * Holder for one choice; its tap target is tv_answer.
     */
    public class TypeHolder extends RecyclerView.ViewHolder{

        private ChoiceInfo choice;
        private TextView answerView;
        OnItemClickListener listener;

        public TypeHolder(View itemView) {
            super(itemView);
            answerView = itemView.findViewById(R.id.tv_answer);
            // The click listener reads choice and listener at click time, not at creation, so a
            // recycled holder reports the choice from its latest bind.
            answerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(choice);
                    }
                }
            });
        }

        public void bind(ChoiceInfo choice, OnItemClickListener listener) {
            this.choice = choice;
            this.listener = listener;

            try {
                answerView.setTypeface(TypefaceUtils.getKtjtTypeface());
            } catch (Exception e) {
                e.printStackTrace();
            }
            answerView.setText(choice.choiceText);
            // isCorrect sets both the background and the text colour, so after
            // notifyDataSetChanged only the chosen item looks highlighted.
            answerView.setBackgroundResource(choice.isCorrect ?
                    R.drawable.bg_riddles_right : R.drawable.bg_riddles_normal);
            answerView.setTextColor(choice.isCorrect ? getResources().getColor(R.color.default_blue) :
                    getResources().getColor(R.color.color_333333));
        }
    }

    /**
     * riddleView and listener must be set before the list is shown. Holders are created as inner
     * instances of riddleView, and each bind passes listener on.
     */
    public class KeyboardAdapter extends RecyclerView.Adapter{
        List<ChoiceInfo> choices;
        RiddleQuestionView riddleView;
        OnItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, so the cast to TypeHolder holds.
            bindHolder((TypeHolder) holder,position);
        }

        @Override
        public int getItemCount() {
            return choices == null ? 0 : choices.size();
        }

        public List<ChoiceInfo> getChoices() {
            return choices;
        }

        public TypeHolder createHolder(ViewGroup parent, int viewType){
            View createView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_question_riddles_holder,parent,false);
            return riddleView.new TypeHolder(createView);
        }

        public void bindHolder(TypeHolder holder,int position){
            holder.bind(choices.get(position),listener);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(ChoiceInfo choice);
    }

}
