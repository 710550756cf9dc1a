/*
 * Backs an idiom-building question: it holds the question data (target idioms, shuffled character
 * keys, filled answers, score and lives), shows the keys through a RecyclerView adapter and styles
 * a hint button. Each ChoiceInfo moves through states 0 to 3, and the holder reads that state to
 * choose the key's background, colour and visibility. The companion choice and answer listeners in
 * this package change those states and the shared package-private fields (questionInfo,
 * answerView, keyboardAdapter, hintUsed), then ask the adapter to redraw. getAnswer reports a
 * fixed one-entry JSON array once the answer text is non-empty.
 */
package com.cyvorio.rc.commons.player.question;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.IdiomAnswerView;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdiomQuestionView extends RelativeLayout implements IQuestionView<IdiomQuestionView.IdiomQuestionInfo> {

    private CYSinglePageView.Builder builder;
    /**
     * Package-private so the answer listener can read the remaining answers and update
     * filledAnswers, currentScore and the labels.
     */
    IdiomQuestionInfo questionInfo;
    NextClickListener nextClickListener;
    private IndexChangeListener indexChangeListener;
    private String answer;
    private AudioServiceGraded audioService;
    TextView countView;
    TextView scoreView;
    private TextView hintButton;
    /**
     * Package-private so both listeners can call notifyDataSetChanged after changing a choice's
     * state.
     */
    KeyboardAdapter keyboardAdapter;
    IdiomAnswerView answerView;
    /**
     * Read by onAnswerCorrect to decide whether a solved idiom counts as correct, and cleared
     * there after every correct callback.
     */
    boolean hintUsed;

    protected IdiomQuestionView() {
        super(null);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public String getAnswer() {
        String result;
        // A null or empty answer gives "" with no JSON; any other text gives the same array, e.g.
        // [{"blank_id":"1"}], whatever the text holds.
        if (TextUtils.isEmpty(answer)) {
            result = "";
        } else {
            try {
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("blank_id", "1");
                array.put(object);
                result = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    @Override
    public void setAnswer(String answer) {
        // do nothing
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    public void playCoinSound() {
        // Without an audio service the coin sound is skipped silently; the call passes an empty
        // first argument, the bundled clip path and false.
        if (audioService != null) {
            audioService.playWithFallback("",
                            "music/coins_collect_01.mp3",
                            false);
        }
    }


    // 提示次数为0时显示"提前提交"，否则显示剩余提示次数
    private void setHintIcon(int hintCount){
        Drawable drawable = null;
        if(hintCount  == 0){
            drawable = getResources().getDrawable(R.drawable.idiom_commit_btn);
            hintButton.setTextColor(getResources().getColor(R.color.color_main));
            hintButton.setText("提前提交");
        }else{
            drawable = getResources().getDrawable(R.drawable.idiom_hint_btn);
            hintButton.setTextColor(getResources().getColor(R.color.color_b6c6d4));
            hintButton.setText("提示X " + hintCount);
        }

        // setCompoundDrawables draws nothing useful unless the drawable has bounds, so they are
        // set to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        hintButton.setCompoundDrawables(null, drawable, null, null);
        hintButton.setCompoundDrawablePadding(UIUtils.dip2px(5f));
        hintButton.setBackgroundResource(R.color.white);
        hintButton.setTextSize(UIUtils.dip2px(5f));

        // LinearLayout params assume the button sits in a LinearLayout; the button is 80dp wide,
        // centred horizontally, with 10dp above and 8dp below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(80f), LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UIUtils.dip2px(10f);
        layoutParams.bottomMargin = UIUtils.dip2px(8f);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        hintButton.setLayoutParams(layoutParams);
    }


    public static class ChoiceInfo implements Serializable {
        /**
         * Position of this character in the list built by shuffleChoices before shuffling; it
         * counts every split entry, so empty entries that were skipped leave gaps.
         */
        public int originalIndex;
        public String character;
        /**
         * state == 0 初始状态
         * state == 1 选中(答案待定)
         * state == 2 已填到答案处
         * state == 3 回到可选状态
         */
        public int state = 0;
    }

    public static class AnswerInfo implements Serializable {
        public String blankId;
        public String idiom;
        /**
         * Defaults to true, and onAnswerCorrect overwrites it each time an idiom is solved.
         */
        public boolean correct = true;
    }

    public static class IdiomQuestionInfo implements Serializable {
        public int score;
        public boolean allowRetry;
        public List<AnswerInfo> answers = new ArrayList<>();
        public List<ChoiceInfo> choices = new ArrayList<>();
        /**
         * Holds each solved AnswerInfo once; onAnswerCorrect checks membership before adding.
         */
        public List<AnswerInfo> filledAnswers = new ArrayList<>();
        public int difficulty;
        /**
         * 当前分数
         */
        public int currentScore;
        public int lives;
        public int targetScore;


        /**
         * Appends to choices without clearing it, so calling this twice leaves two sets of keys.
         */
        public void shuffleChoices() {
            List<String> characters = new ArrayList<>();
            for (AnswerInfo info : answers) {
                // split("") breaks an idiom into single UTF-16 characters, e.g. a four-character
                // idiom gives four one-character strings; a null idiom throws.
                characters.addAll(Arrays.asList(info.idiom.split("")));
            }
            for (int i = 0; i < characters.size(); i++) {
                String character = characters.get(i);
                if (!TextUtils.isEmpty(character)) {
                    ChoiceInfo choiceInfo = new ChoiceInfo();
                    choiceInfo.character = character;
                    choiceInfo.originalIndex = i;
                    choices.add(choiceInfo);
                }
            }
            // The shuffle reorders the list in place, so the on-screen key order changes while
            // originalIndex still records each key's source position.
            Collections.shuffle(choices);
        }

    }


    /**
     * Non-static inner class so its holders can use the outer view's resources.
     */
    public class KeyboardAdapter extends RecyclerView.Adapter<TypeHolder>{

        private OnItemClickListener listener;

        private List<ChoiceInfo> choices;

        @Override
        public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TypeHolder holder, int position) {
            bindHolder(holder, position);
        }

        public TypeHolder createHolder(ViewGroup parent, int type){
            TypeHolder holder = new TypeHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_question_idiom_holder,
                            parent,
                            false));
            return holder;
        }

        public void bindHolder(TypeHolder holder, int pos){
            // Each holder receives the adapter's listener together with the ChoiceInfo at that
            // position.
            holder.bind(choices.get(pos), listener);
        }

        @Override
        public int getItemCount() {
            // A null list is treated as an empty keyboard.
            return choices == null ? 0 : choices.size();
        }
    }


    public class TypeHolder extends RecyclerView.ViewHolder{

        private ChoiceInfo choice;
        private OnItemClickListener listener;
        private TextView textView;

        public TypeHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_answer);
            // The click listener is created once per holder and reads the choice field at click
            // time, so a recycled holder reports whichever ChoiceInfo it was bound to last.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onChoiceClick(choice);
                    }
                }
            });
        }

        public void bind(ChoiceInfo choice, OnItemClickListener listener) {
            this.choice = choice;
            this.listener = listener;

            // If the typeface cannot be loaded, the error is logged and the view keeps its current
            // typeface.
            try {
                textView.setTypeface(TypefaceUtils.getKtjtTypeface());
            } catch (Exception e) {
                e.printStackTrace();
            }

            textView.setText(choice.character);
            // States 1 and 3 share the selected look, while states 0 and 2 use the normal
            // background and grey-blue text.
            textView.setBackgroundResource(choice.state == 1 || choice.state == 3 ? R.drawable.idiom_bg_selected : R.drawable.idiom_bg_normal);
            textView.setTextColor(choice.state == 1 || choice.state == 3 ? getResources().getColor(R.color.default_blue) : Color.parseColor("#728ca3"));
            // State 2 means the character has been placed in the answer, so its key is hidden.
            if(choice.state == 2){
                textView.setVisibility(GONE);
            }else{
                // Recycled holders may have been hidden for an earlier choice, so visibility is
                // reset explicitly.
                textView.setVisibility(VISIBLE);
            }
        }
    }

    public interface OnItemClickListener {
        void onChoiceClick(ChoiceInfo choice);
    }
}
