/*
 * Handles taps on plain choice tags. An unselected tag is marked selected and its text goes into
 * the focused blank. The tag is stored in selectedTagViews under that blank's tab id, and focus
 * then moves to the next empty blank.
 */
package com.cyvorio.rc.commons.player.question;

import android.text.TextUtils;

import com.cyvorio.rc.commons.widgets.tag.TagListView;
import com.cyvorio.rc.commons.widgets.tag.TagView;

class TagClickListener implements TagListView.OnTagClickListener {

    SelectWordsQuestionView questionView;

    @Override
    public void onTagClick(TagView view) {
        if (!view.isSelected()){
            view.setIsEnMatchSelect(true);
            if (questionView.currentEditable != null){
                // Release the tag that previously filled the focused blank
                if (questionView.selectedTagViews.get(questionView.currentEditable.getTabId()) != null
                        && !TextUtils.isEmpty(questionView.currentEditable.getText())){
                    int tagId = (int) questionView.selectedTagViews.get(questionView.currentEditable.getTabId()).getTag();
                    questionView.tagListView.tags.get(tagId).setIsSelect(false);
                    questionView.selectedTagViews.remove(questionView.currentEditable.getTabId());
                }
                questionView.currentEditable.setText(view.getText().toString());
                questionView.selectedTagViews.put(questionView.currentEditable.getTabId(),view);

            }
            questionView.focusNextEmptyBlank();
        }

    }

}
