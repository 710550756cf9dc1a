/*
 * Backs a fill-in-the-blank question. It holds the paragraph style, the rendered text view, the
 * focused editable and the focus listener, and QuestionFocusListener updates and calls these.
 * isFilledExcept scans the text view's editables, and the nested types carry the question's type
 * codes and the expected answer for each blank id.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;

import com.hyena.coretext.blocks.ICYEditable;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * 题库中基础填空题的实现.
 */
public class BasicQuestionView implements IQuestionView<BasicQuestionView.BasicQuestionInfo> {
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    QuestionTextView questionTextView;

    /**
     * 当前编辑的输入框
     */
    ICYEditable currentEditable;

    /**
     * 焦点改变时, 由{@link com.hyena.coretext.event.CYFocusEventListener} 通知.
     */
    IQuestionView.IndexChangeListener indexChangeListener;

    // 除指定 tabId 外的输入框是否都已填写
    public boolean isFilledExcept(int p_id) {
        // Returns false at the first empty editable whose tab id differs from p_id. A null list,
        // or no such blank, gives true. Example: tab 1 holds "3" and tab 2 is empty, so p_id 2
        // gives true.
        boolean ret = false;
        List<ICYEditable> editables = questionTextView.getEditableList();
        if (editables != null) {
            for (int i = 0; i < editables.size(); i++) {
                ICYEditable e = editables.get(i);
                if (TextUtils.isEmpty(e.getText()) && e.getTabId() != p_id) {
                    return ret;
                }
            }
        }
        return true;
    }

    public static class BasicQuestionInfo {
        public int questionType;  // 题目类型,对应整数的值.
        public int subType;  // 题目二级分类,对应整数的值.
        public List<AnswerInfo> answers;
    }

    public static class AnswerInfo implements Serializable {
        public int blankId;
        public String answer;


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            AnswerInfo that = (AnswerInfo) o;

            // Two answers are equal only when blankId is positive and matches and the answers are
            // non-null and equal, so two blankId 0 entries differ unless they are the same object.
            return blankId > 0 && blankId == that.blankId && answer != null && answer.equals(that.answer);
        }


    }
}
