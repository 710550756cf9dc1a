/*
 * Handles taps on build-text choices. A tap on a choice whose parent view is not yet selected
 * marks that parent selected and unclickable. If a blank is focused, the choice's text goes into
 * it and the choice is recorded in selectedBuildTextViews under that blank's tab id. Focus then
 * moves to the next empty blank, and the choice stays selected even when no blank was focused.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;
import android.view.View;

import com.hyena.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.widgets.tag.TagBuildTextView;
import com.cyvorio.rc.commons.widgets.tag.TagListView;

class TagBuildClickListener implements TagListView.OnTagBuildClickListener {

    SelectWordsQuestionView questionView;

    @Override
    public void onTagBuildClick(TagBuildTextView view, int position) {
        View parentView = (View) view.getParent();
        if (!parentView.isSelected()){
            parentView.setSelected(true);
            parentView.setClickable(false);
            if (questionView.currentEditable != null){
                // Release the choice that previously filled the focused blank
                if (questionView.selectedBuildTextViews.get(questionView.currentEditable.getTabId()) != null
                        && !TextUtils.isEmpty(questionView.currentEditable.getText())){
                    int tagId = (int) questionView.selectedBuildTextViews.get(questionView.currentEditable.getTabId()).getTag();
                    questionView.tagListView.buildTags.get(tagId).setIsSelect(false);
                    questionView.selectedBuildTextViews.remove(questionView.currentEditable.getTabId());
                }
                LogUtil.a("tester", questionView.choices.get(position).text);
                // position indexes questionView.choices, so that list must line up with the choice
                // positions in the tag list.
                questionView.currentEditable.setText(questionView.choices.get(position).text);
                questionView.selectedBuildTextViews.put(questionView.currentEditable.getTabId(),view);

            }
            questionView.focusNextEmptyBlank();
        }
    }
}
