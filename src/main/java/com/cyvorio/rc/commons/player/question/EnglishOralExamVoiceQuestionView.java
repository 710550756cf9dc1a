/*
 * Drives a list of oral-exam voice items in which one row at a time is marked active through
 * isMine, and that row's sub-view starts playing after a short delay. Row taps, the head view's
 * status callback and the record-status callback all change the same shared state: clickEnabled,
 * the items' isMine flags and the head view's play button. A row tap stops the attached sub-views,
 * flips the active flag, refreshes the adapter and then posts startFirstSubView, so the scan runs
 * over the rebound rows. Progress from a played item is reported outward through the sub-index
 * listener.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hyena.coretext.CYSinglePageView;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.adapter.EnglishOralExamAdapter;
import com.cyvorio.rc.commons.services.engrole.AudioPlayRecordStatusListener;
import com.cyvorio.rc.commons.widgets.EnOralExamHeadView;
import com.cyvorio.rc.commons.widgets.EnglishOralExamSubView;

import java.util.List;

public class EnglishOralExamVoiceQuestionView extends ListView implements
        IEnQuestionView<EnVoiceQuestionInfo>, AdapterView.OnItemClickListener {

    EnVoiceQuestionInfo questionInfo;
    EnglishOralExamAdapter adapter;
    private int currentPosition;
    private IQuestionView.IndexChangeListener indexChangeListener;
    IEnQuestionView.QuestionStatusChangeListener questionStatusChangeListener;
    private SubIndexChangeListener subIndexChangeListener;
    public AudioPlayRecordStatusListener audioRecordStatusListener;
    private EnOralExamHeadView headView;
    /**
     * Gate for row taps. Record state 3 sets it false; state 4 or the head view turning on sets it
     * true.
     */
    boolean clickEnabled;

    public EnVoiceQuestionInfo getEnVoiceQuestionInfo() {
        return questionInfo;
    }

    public String getAnswer() {
        return null;
    }

    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    /**
     * Turns the stored position into an adapter index by subtracting one, so a stored 1 gives item
     * 0.
     */
    public int getCurrentIndex() {
        return currentPosition - 1;
    }

    public int getCorrectScore() {
        return 0;
    }

    public void setIndexChangeListener(IQuestionView.IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    public void setNextClickListener(IQuestionView.NextClickListener nextClickListener) {

    }

    public void setAnswer(String str) {

    }

    public void setSubIndexChangeListener(SubIndexChangeListener subIndexChangeListener) {
        this.subIndexChangeListener = subIndexChangeListener;
    }

    public void setQuestionStatusChangeListener(QuestionStatusChangeListener questionStatusChangeListener) {
        this.questionStatusChangeListener = questionStatusChangeListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while a recording state has turned clicks off.
        if (!clickEnabled)
            return;
        // ListView positions count header rows, so these are removed before indexing the adapter's
        // list; with one header, a tap at position 3 reads item 2.
        int realPosition = position - getHeaderViewsCount();
        final List<EnVoiceQuestionInfo> list = adapter.getItems();
        // Tapping the row that is already active does nothing, so its playback is not restarted.
        if (list.get(realPosition).isMine) {
            return;
        }
        stopSubViews();
        // Switches the old active row off and the tapped row on in one pass; flags [false, true,
        // false] with a tap on item 2 become [false, false, true].
        for (int i = 0; i < list.size(); i++) {
            EnVoiceQuestionInfo info = list.get(i);
            if (info.isMine || realPosition == i) {
                info.isMine = !info.isMine;
            }
        }
        adapter.notifyDataSetChanged();
        setSelection(getHeaderViewsCount() + realPosition);
        // The 200 ms delay lets the list rebind its rows after notifyDataSetChanged, so
        // startFirstSubView finds the newly active sub-view among the children.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startFirstSubView();
            }
        }, 200);
    }

    /**
     * Only rows currently attached as children are reached; rows scrolled off screen are not
     * touched.
     */
    public void stopSubViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof EnglishOralExamSubView) {
                ((EnglishOralExamSubView) v).stopPlaying();
            }
        }
    }

    final void startFirstSubView() {
        // Auto-play happens only when the first sub-question has type 40. The first attached
        // EnglishOralExamSubView in child order is then started and the scan stops.
        if (questionInfo != null && questionInfo.subQuestions != null && !questionInfo.subQuestions.isEmpty()
                && questionInfo.subQuestions.get(0).questionType == 40) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof EnglishOralExamSubView) {
                    ((EnglishOralExamSubView) v).startPlaying();
                    break;
                }
            }
        }
    }

    /**
     * Marks the item as played and reports it with -1 as the previous index. A red dot is flagged
     * when the item's questionGroup is 55 or more, so 55 gives true and 54 gives false.
     */
    public void notifyItemPlayed(int parentIndex, boolean isLastItem) {
        EnVoiceQuestionInfo info = adapter.getItem(parentIndex);
        info.hasSub = true;
        boolean hasRedDot = info.questionGroup >= 55;
        if (subIndexChangeListener != null) {
            subIndexChangeListener.onSubIndexChanged(-1, parentIndex, isLastItem, hasRedDot);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing and clearing the head view makes later setHeadViewEnable calls no-ops.
        if (headView != null) {
            headView.release();
            headView = null;
        }
    }

    final void setHeadViewEnable(boolean enable) {
        if (headView != null) {
            headView.setPlayBtnEnable(enable);
        }
    }

    @SuppressWarnings("unused")
    protected EnglishOralExamVoiceQuestionView() {
        super(null);
    }

    /**
     * The head view's status is always forwarded. When it turns on, row clicks are re-enabled,
     * every sub-question's sortNo is reset to 1, the item at getCurrentIndex is marked active, and
     * its playback starts after the same 200 ms delay that row taps use.
     */
    static class HeadStatusChangeListener implements
            EnOralExamHeadView.OnStatusChangeListener {
        EnglishOralExamVoiceQuestionView owner;

        @Override
        public void onStatusChanged(boolean enable) {
            owner.questionStatusChangeListener.onStatusChanged(enable);
            if (enable) {
                owner.clickEnabled = true;
                for (int j = 0; j < owner.questionInfo.subQuestions.size(); j++) {
                    owner.questionInfo.subQuestions.get(j).sortNo = 1;
                }
                final int index = owner.getCurrentIndex();
                owner.adapter.getItem(index).isMine = true;
                owner.adapter.notifyDataSetChanged();
                owner.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        owner.startFirstSubView();
                    }
                }, 200);
            }
        }
    }

    static class RecordStatusListener implements
            AudioPlayRecordStatusListener {
        EnglishOralExamVoiceQuestionView owner;

        @Override
        public void onRecordStatusChanged(int state) {
            // States 1 and 2 only toggle the head view's play button. State 3 also reports a
            // disabled status and blocks row taps, and state 4 reverses all three. Other values
            // are ignored.
            switch (state) {
            case 1: {
                owner.setHeadViewEnable(false);
                break;
            }
            case 2: {
                owner.setHeadViewEnable(true);
                break;
            }
            case 3: {
                owner.questionStatusChangeListener.onStatusChanged(false);
                owner.clickEnabled = false;
                owner.setHeadViewEnable(false);
                break;
            }
            case 4: {
                owner.questionStatusChangeListener.onStatusChanged(true);
                owner.clickEnabled = true;
                owner.setHeadViewEnable(true);
                break;
            }
            default:
                break;
            }
        }
    }
}
