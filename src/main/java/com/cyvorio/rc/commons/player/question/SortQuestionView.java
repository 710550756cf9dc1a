/*
 * Holds the state of a sort question: the answer slots in answerAdapter, the selectable choices in
 * choicesAdapter, and a listener told about progress. Answers travel as a JSON array of objects
 * with "blank_id" and "choice". getAnswer writes that form and setAnswer reads it back into the
 * existing slots. The click and key listeners in this package change the slot list directly and
 * call focusNextUnfilled and isAllFilled here, so answerAdapter must be set before any of them
 * runs.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.hyena.coretext.CYSinglePageView;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.SortAnswerInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.adapter.SortQuestionAnswerAdapter;
import com.cyvorio.rc.commons.player.adapter.SortQuestionChoicesAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortQuestionView extends LinearLayout implements IQuestionView<QuestionInfo>  {
    private CYSinglePageView.Builder builder;
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    IndexChangeListener indexChangeListener;

    SortQuestionAnswerAdapter answerAdapter;

    SortQuestionChoicesAdapter choicesAdapter;

    protected SortQuestionView() {
        super(null);
    }

    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void setAnswer(String answer) {
        // A null or empty answer leaves every slot untouched. Otherwise entry i overwrites slot i
        // by position, whatever its blank id says.
        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONArray array = new JSONArray(answer);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    SortAnswerInfo info = answerAdapter.getItem(i);

                    // optInt yields 0 and optString yields an empty string when a key is missing,
                    // so a missing choice reads as an unfilled slot.
                    info.blankId  = object.optInt("blank_id");
                    info.choice = object.optString("choice");
                }

                answerAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                // Malformed JSON is only printed. Parsing fails before the loop starts, so the
                // slots keep their previous values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the selection to the next empty slot, wrapping around to the start.
     * Returns false once every slot is filled.
     */
    @Override
    public boolean focusNextUnfilled() {
       if (answerAdapter != null) {

            // When no slot is selected, getSelectedIndex falls back to 0, so slot 0 is deselected
            // and the search starts after it.
            int index = getSelectedIndex();
            List<SortAnswerInfo> lst = answerAdapter.getAnswerList();
            lst.get(index).selected = false;
            // The first pass scans the slots after the current one. For example, with choices [A,
            // "", B, ""] and slot 2 selected, slot 3 becomes selected.
            for (int i = index + 1; i < lst.size(); i++) {
                if (TextUtils.isEmpty(lst.get(i).choice)) {
                    lst.get(i).selected = true;
                    answerAdapter.notifyDataSetChanged();
                    return true;
                }
            }

            // The second pass wraps to the start and includes the current slot itself, so a
            // current slot that is still empty can be reselected. For example, with choices ["",
            // A, B] and slot 2 selected, slot 0 is chosen.
            for (int i = 0; i < index + 1; i++) {
                if (TextUtils.isEmpty(lst.get(i).choice)) {
                    lst.get(i).selected = true;
                    answerAdapter.notifyDataSetChanged();
                    return true;
                }
            }

            // Reached only when no empty slot was found. The listener then gets index -1 with
            // true, and the method returns false.
            boolean allFilled = isAllFilled();
            if (allFilled && indexChangeListener != null) {
                indexChangeListener.onIndexChanged(-1, 0, true);
            }
            return !allFilled;
        }

        return true;
    }

    @Override
    public String getAnswer() {
        // Stays null when there is no adapter or no slot list. An empty slot list produces "[]"
        // instead.
        String answer = null;
        if (answerAdapter != null && answerAdapter.getAnswerList() != null) {
            JSONArray array = new JSONArray();
            try {
                for (SortAnswerInfo info : answerAdapter.getAnswerList()) {
                    JSONObject object = new JSONObject();
                    object.put("blank_id", info.blankId);
                    object.put("choice", info.choice);
                    array.put(object);
                }
            } catch (JSONException e){
                // A put failure is printed, and the array built up to that point is still
                // returned.
                e.printStackTrace();
            }
            answer = array.toString();
        }
        return answer;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    /**
     * Returns the index of the first selected slot, or 0 when none is selected. Callers therefore
     * cannot tell slot 0 selected apart from no selection.
     */
    public int getSelectedIndex() {
      List<SortAnswerInfo> lst = answerAdapter.getAnswerList();
        for (int i = 0; i < lst.size(); i++) {
            if (lst.get(i).selected) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An empty slot list counts as all filled.
     */
    public boolean isAllFilled() {
        List<SortAnswerInfo> lst = answerAdapter.getAnswerList();
        for (int i = 0; i < lst.size(); i++) {
            if (TextUtils.isEmpty(lst.get(i).choice)) {
                return false;
            }
        }
        return true;
    }
}
