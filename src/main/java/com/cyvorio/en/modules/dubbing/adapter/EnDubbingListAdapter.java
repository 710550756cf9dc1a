/*
 * Feeds a list of ShowQuestionInfo items into DubbingRecordView rows, one recording card per
 * question. bindView inflates or recycles a row, converts the item into an OralEvalInfo, and binds
 * it with its position, its enabled styling and auto-stop mode. The host's DubbingVoiceCallBack
 * reaches a row only when that row is first inflated. So setVoiceCallBack has to be called before
 * the list first renders, and recycled rows keep the callback they were created with.
 */
package com.cyvorio.en.modules.dubbing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.ShowQuestionInfo;
import com.cyvorio.en.beans.oral.OralEvalInfo;
import com.cyvorio.en.modules.dubbing.view.DubbingRecordView;

public class EnDubbingListAdapter extends SingleTypeAdapter<ShowQuestionInfo> {
    /**
     * getItemViewType splits rows by item.enabled into these two values, so enabled and disabled
     * rows are recycled from separate pools, although both inflate the same layout.
     */
    private final int viewTypeNormal = 0, viewTypeHighlight = 1;
    private DubbingRecordView.DubbingVoiceCallBack voiceCallBack;

    public EnDubbingListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_dubbing_play_question_item, null);
            viewHolder = new ViewHolder();
            viewHolder.recordView = (DubbingRecordView) convertView;
            viewHolder.recordView.setDubbingVoiceCallBack(voiceCallBack);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShowQuestionInfo item = getItem(position);
        viewHolder.recordView.bindData(toEvalInfo(item));
        viewHolder.recordView.setQuestionIndex(item.enabled, position, getCount());
        viewHolder.recordView.setBackground(item.enabled);
        // Auto-stop is forced on for every row, so a tap during recording does not stop it and the
        // row's progress timer ends it instead.
        viewHolder.recordView.setAutoStop(true);

        return convertView;
    }

    /**
     * The duration becomes evalType, which is the recording length the row's timer counts against.
     * The subtitle becomes transcript, which is the row's initial audio path. line is the text to
     * read, falling back to word when line is null or empty.
     */
    private OralEvalInfo toEvalInfo(ShowQuestionInfo info) {
        OralEvalInfo evalInfo = new OralEvalInfo();
        evalInfo.audioId = info.questionId;
        evalInfo.evalType = info.duration;
        evalInfo.transcript = info.subtitle;
        final String sample = info.line;
        evalInfo.sampleWord = TextUtils.isEmpty(sample) ? info.word : sample;
        return evalInfo;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item falls back to the normal type.
        ShowQuestionInfo item = getItem(position);
        if (null != item) {
            return item.enabled ? viewTypeHighlight : viewTypeNormal;
        }
        return viewTypeNormal;
    }


    private class ViewHolder {
        DubbingRecordView recordView;
    }

    public void setVoiceCallBack(DubbingRecordView.DubbingVoiceCallBack voiceCallBack) {
        this.voiceCallBack = voiceCallBack;
    }
}
