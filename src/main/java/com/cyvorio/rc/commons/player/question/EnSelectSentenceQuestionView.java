/*
 * Fills a sentence's blanks from a choice keyboard inside a scroll view, with all blanks living in
 * one QuestionTextView. focusNextBlank chooses the next empty blank, focuses and scrolls to it,
 * and tells the index listener whether it is the last empty one. On a key, ChoiceKeyDownListener
 * passes the key with CYPageView.a to the text view's a. While other blanks are still empty, it
 * hands a Runnable calling focusNextBlank, with 300L, to UiThreadHandler.a. BlankFocusListener
 * tracks the blank that took focus in lastFocusedEditable, which the repeat check in
 * focusNextBlank and the key listener both rely on.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.hyena.coretext.CYPageView;
import com.hyena.coretext.blocks.ICYEditable;
import com.hyena.coretext.blocks.CYBlock;
import com.hyena.coretext.blocks.CYPlaceHolderBlock;
import com.hyena.coretext.TextEnv;
import com.hyena.coretext.event.CYFocusEventListener;
import com.hyena.framework.utils.ToastUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.ChoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;

import java.util.List;

public abstract class EnSelectSentenceQuestionView implements IEnQuestionView<EnQuestionInfo> {

    private Context context;
    private ScrollView scrollView;
    private IKeyBoardView keyBoardView;
    QuestionTextView questionTextView;
    CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    IQuestionView.IndexChangeListener indexChangeListener;
    /**
     * Last blank given focus, by tap or by focusNextBlank. The key listener dereferences it, so it
     * must be set before a key arrives.
     */
    ICYEditable lastFocusedEditable;

    final void hideChoiceKeyBoard() {
        // Other keyboard types, or a null keyboard, are left alone because instanceof fails.
        if (keyBoardView instanceof ChoiceKeyBoard) {
            ((ChoiceKeyBoard) keyBoardView).hide();
        }
    }

    /**
     * 优先跳到当前光标之后的空，其次是之前的空，最后是当前的空
     */
    public boolean focusNextBlank() {
        hideChoiceKeyBoard();
        List<ICYEditable> editableList = questionTextView.getEditableList();
        if (editableList != null) {
            ICYEditable nextBlankBehindCurrent = null;
            ICYEditable nextBlankBeforeCurrent = null;
            ICYEditable firstBlank = null;
            boolean beforeCurrent = true;
            // Walks the blanks in order. Before the blank whose tab id equals CYPageView.a, only
            // the first empty blank is kept; that blank itself is kept if empty; after it, the
            // first empty blank ends the walk. Example: [empty A, current B filled, filled C,
            // empty D] picks D, and [empty A, current B, filled C] picks A. With no blank matching
            // CYPageView.a, the first empty blank wins.
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                if (editable.getTabId() == CYPageView.a) {
                    if (TextUtils.isEmpty(editable.getText())) {
                        firstBlank = editable;
                    }
                    beforeCurrent = false;
                } else {
                    if (!beforeCurrent && nextBlankBehindCurrent != null) {
                        break;
                    }
                    if (!beforeCurrent || nextBlankBeforeCurrent == null) {
                        if (TextUtils.isEmpty(editable.getText())) {
                            if (beforeCurrent) {
                                nextBlankBeforeCurrent = editable;
                            } else {
                                nextBlankBehindCurrent = editable;
                            }
                        }
                    }
                }
            }
            if (nextBlankBehindCurrent != null) {
                firstBlank = nextBlankBehindCurrent;
            } else if (nextBlankBeforeCurrent != null) {
                firstBlank = nextBlankBeforeCurrent;
            }

            // Returns false when every blank is filled or the list is null; the keyboard has
            // already been hidden either way.
            if (firstBlank != null && TextUtils.isEmpty(firstBlank.getText())) {
                questionTextView.setFocus(firstBlank.getTabId());
                if (firstBlank instanceof BlankBlock) {
                    Rect rect = firstBlank.getBlockRect();
                    scrollView.smoothScrollTo(rect.right, rect.top);
                }
                // 焦点没有变化时提示还有空未填
                if (lastFocusedEditable == firstBlank) {
                    ToastUtils.b(context, "还有空没填哦~");
                }
                lastFocusedEditable = firstBlank;
                if (indexChangeListener != null) {
                    // Always passes -1 and 0 here. The flag is true when the chosen blank is the
                    // only one still empty.
                    indexChangeListener.onIndexChanged(-1, 0, isAllFilledExcept(firstBlank.getTabId()));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 除了传入的blankId外，其他的blank都填充了答案
     */
    public boolean isAllFilledExcept(int blankId) {
        // Example: blanks [filled, empty with id 5, filled] give true for 5 and false for any
        // other id; a null or empty list gives true.
        List<ICYEditable> editableList = questionTextView.getEditableList();
        if (editableList != null) {
            for (int i = 0; i < editableList.size(); i++) {
                ICYEditable editable = editableList.get(i);
                if (TextUtils.isEmpty(editable.getText()) && editable.getTabId() != blankId) {
                    return false;
                }
            }
        }
        return true;
    }

    static class SentenceBlockBuilder
        extends CoreTextBlockBuilder
    {
        EnSelectSentenceQuestionView view;

        @Override
        protected <T extends CYBlock> T a(TextEnv env, String tag, String content)
        {
            if ("blank".equals(tag)) {
                return (T) new CenteredBlankBlock(this, env, content);
            }
            if ("para_begin".equals(tag)) {
                return (T) createEditParagraphBlock(this.view.paragraphStyle, env, content);
            }
            return super.a(env, tag, content);
        }
    }

    static class CenteredBlankBlock
        extends BlankBlock
    {
        CenteredBlankBlock(SentenceBlockBuilder builder, TextEnv env, String content)
        {
            super(env, content);
        }

        // 独占一行的空在行首时居中显示
        @Override
        public void setX(int x)
        {
            // Example: an l() of 800 and a width of 300 give an x of 250.
            if ((getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) && (x == 0)) {
                x = (getTextEnv().l() - getWidth()) / 2;
            }
            super.setX(x);
        }
    }

    static class ChoiceKeyDownListener
        implements IKeyBoardView.KeyDownListener
    {
        EnSelectSentenceQuestionView view;

        @Override
        public void onKeyDown(final String key)
        {
            this.view.questionTextView.a(CYPageView.a, key);
            // When every other blank is filled, no move is scheduled and focus is left as it is.
            if (!this.view.isAllFilledExcept(this.view.lastFocusedEditable.getTabId())) {
                UiThreadHandler.a(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ChoiceKeyDownListener.this.view.focusNextBlank();
                    }
                }, 300L);
            }
        }
    }

    static class BlankFocusListener
        implements CYFocusEventListener
    {
        EnSelectSentenceQuestionView view;

        @Override
        public void a(boolean focused, int tabId)
        {
            // Runs on both gaining and losing focus, so the index listener hears about each
            // change; only gaining focus updates lastFocusedEditable.
            this.view.hideChoiceKeyBoard();
            if (focused) {
                this.view.lastFocusedEditable = this.view.questionTextView.a(tabId);
            }
            if (this.view.indexChangeListener != null) {
                this.view.indexChangeListener.onIndexChanged(-1, 0, this.view.isAllFilledExcept(tabId));
            }
        }

        @Override
        public void a(int tabId) {}
    }
}
