/*
 * Holds the state of a reading question whose sub-questions are shown one per page in a ViewPager.
 * AnswerPagerAdapter builds each page from a QuestionInfo: its text, plus a choice or judge
 * keyboard picked by question type. Key presses go to an AnswerListener, which updates
 * currentIndex, currentQuestion, answerJson, the answers map and each question's textBw. When a
 * page is rebuilt, the adapter restores the mark or selection from textBw. isAllAnswered compares
 * the answers map with the adapter's question list.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.coretext.CYPageView;
import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.ChoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.JudgeKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadQuestionView implements IQuestionView<QuestionInfo> {

    private QuestionInfo questionInfo;

    /**
     * When true, answering moves the pager to the next page. When false, indexChangeListener is
     * told once every page holds an answer.
     */
    boolean autoAdvance;

    QuestionInfo currentQuestion;
    int currentIndex;
    /**
     * Last encoded answer, either "1"/"0" for judge types or a JSON array for choice types. The
     * listener copies it into the current question's textBw.
     */
    String answerJson;
    IndexChangeListener indexChangeListener;

    /**
     * Answers keyed by page position. Choice types store the bare key and judge types store "1" or
     * "0".
     */
    HashMap<Integer, String> answers;

    ViewPager viewPager;

    TextView pageNumberView;

    AnswerPagerAdapter pagerAdapter;

    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * True only when there is one answer per sub-question page and none is empty. With no pager or
     * no sub-questions it is false.
     */
    public boolean isAllAnswered() {
        return pagerAdapter != null && pagerAdapter.questions != null
                && answers.size() == pagerAdapter.questions.size()
                && areAllAnswersFilled();
    }

    public boolean areAllAnswersFilled() {
        // Keys 0 to size-1 are looked up, so a gap counts as empty. For example, {0:"1", 2:"A"}
        // has size 2, key 1 is missing, and the result is false.
        for (int i = 0; i < answers.size(); i++) {
            if (TextUtils.isEmpty(answers.get(i))) {
                return false;
            }
        }
        return true;
    }

    static interface AnswerListener {
        void onAnswer(int index, String answer);
    }

    static class AnswerPagerAdapter extends PagerAdapter {

        private Context context;
        private List<QuestionInfo> questions;
        private ReadQuestionView.AnswerListener answerListener;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself serves as the key object, which isViewFromObject compares by
            // identity.
            return createPageView(container,position);
        }

        @Override
        public int getCount() {
            return questions == null ? 0 : questions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPageView(final ViewGroup container, final int position) {
            View view = View.inflate(context, R.layout.question_read_answer_item, null);
            final LinearLayout container_ = view.findViewById(R.id.layout_container);
            final QuestionTextView textView = view.findViewById(R.id.question_content);
            final QuestionInfo info = questions.get(position);
            view.setTag(info);
            textView.a(info.question).b(true).c();

            // Only the first editable gets focus, and only if it accepts focus.
            if (textView.getEditableList() != null && textView.getEditableList().size() > 0) {
                ICYEditable editable = textView.getEditableList().get(0);
                if (editable.isFocusable()) {
                    editable.setFocus(true);
                }
            }

            final IKeyBoardView keyBoardView = createKeyBoard(info);
            if (keyBoardView != null) {
                // Adding the keyboard before reading its layout params gives it LinearLayout
                // params, which the cast below needs. Judge keyboards get a top margin and choice
                // keyboards get side margins.
                container_.addView(keyBoardView.getView());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) keyBoardView.getView().getLayoutParams();
                if (keyBoardView instanceof JudgeKeyBoard) {
                    layoutParams.setMargins(0, UIUtils.a(60.0F), 0, 0);
                } else if (keyBoardView instanceof ChoiceKeyBoard) {
                    layoutParams.setMargins(UIUtils.a(20.0F), 0, UIUtils.a(20.0F), 0);
                }
                // position and info are captured per page, so each keyboard reports answers for
                // its own page.
                keyBoardView.setKeyDownListener(new IKeyBoardView.KeyDownListener() {
                    @Override
                    public void onKeyDown(String key) {
                        // Judge types also pass the key to the text view through textView.a before
                        // the listener sees it.
                        if (info.questionType == 5 || info.questionType == 27 || info.questionType == 75) {
                            textView.a(CYPageView.a, key);
                        }
                        if (answerListener != null) {
                            answerListener.onAnswer(position, key);
                        }
                    }
                });
            }
            // The page fills the pager's width and wraps its height.
            container.addView(view, -1, -2);
            // Restoring from textBw after the page is built means a page that is destroyed and
            // rebuilt shows the answer saved earlier.
            if (info.questionType == 5 || info.questionType == 27 || info.questionType == 75) {
                if (textView.getEditableList().size() > 0)
                    showJudgeMark(textView.getEditableList().get(0), info.textBw);
            } else if (info.questionType == 1 || info.questionType == 24) {
                restoreChoiceSelection(container_, info.textBw);
            }
            return view;
        }

        public void restoreChoiceSelection(LinearLayout container_, String answer) {
            // textBw is expected to be a JSON array, and the choice of its last entry wins. A
            // parse error keeps whatever choice was read before it, or "" if none was.
            if (!TextUtils.isEmpty(answer)) {
                String choice = "";
                try {
                    JSONArray jsonArray = new JSONArray(answer);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        choice = jsonObject.getString("choice");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The keyboard is taken to be the second child of the page container. Items whose
                // question_choice_item tag equals the choice get white text and the selected
                // state; for example, "B" from [{"blank_id":"1","choice":"B"}] selects the item
                // tagged "B".
                LinearLayout keyboard_container = (LinearLayout) container_.getChildAt(1);
                int count = keyboard_container.getChildCount();
                for (int i = 0; i < count; i++) {
                    LinearLayout choiceItem = (LinearLayout) keyboard_container.getChildAt(i).findViewById(R.id.question_choice_item);
                    if (TextUtils.equals(choice, (String) choiceItem.getTag())) {
                        TextView tv_choice = choiceItem.findViewById(R.id.choice);
                        tv_choice.setTextColor(Color.WHITE);
                        choiceItem.setSelected(true);
                    }
                }
            }
        }

        public void showJudgeMark(ICYEditable editable, String key) {
            if (!TextUtils.isEmpty(key) && editable != null) {
                // Reverses the listener's encoding: "1" shows √ and any other non-empty key shows
                // ×. An empty key or a null editable changes nothing.
                if (TextUtils.equals(key, "1")) {
                    editable.setText("√");
                } else {
                    editable.setText("×");
                }
            }
        }

        private IKeyBoardView createKeyBoard(QuestionInfo questionInfo) {
            int keyboard = -1;
            final KeyBoardFactory factory = KeyBoardFactory.getInstance();
            IKeyBoardView keyBoardView = null;
            int questionType = questionInfo.questionType;
            // Types 1 and 24 get a ChoiceKeyBoard, and types 5, 75 and 27 get a JudgeKeyBoard that
            // keeps its checked state. Any other type returns null, so the page has no keyboard.
            switch (questionType) {
                case 1:    //选择
                case 24:
                    keyboard = factory.getKeyboardType(questionInfo);
                    ChoiceKeyBoard choiceKeyBoard = (ChoiceKeyBoard) factory.createKeyBoard(context, keyboard, questionInfo);
                    keyBoardView = choiceKeyBoard;
                    break;
                case 5:   //判断
                case 75:
                case 27:
                    keyboard = factory.getKeyboardType(questionInfo);
                    JudgeKeyBoard judgeKeyBoard = (JudgeKeyBoard) factory.createKeyBoard(context, keyboard, questionInfo);
                    judgeKeyBoard.setSaveCheckedStatus(true);//保存勾叉历史状态
                    keyBoardView = judgeKeyBoard;
                    break;
            }
            return keyBoardView;
        }
    }
}
