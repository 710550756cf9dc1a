/*
 * Adds a clicked choice word to the chosen list and keys it by its text in selectedTagViews.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.tag.TagListView;
import com.cyvorio.rc.commons.widgets.tag.TagView;

/**
 * 选词列表选项点击事件监听
 */
class SentenceTagSelectListener implements TagListView.OnTagClickListener {

    SentenceQuestionView sentenceView;

    @Override
    public void onTagClick(TagView tagView) {
        // Choices that are already selected are ignored, so repeat clicks never add one word
        // twice.
        if (!tagView.isSelected()) {
            tagView.setIsSelect(true);
            sentenceView.selectedTagViews.put(tagView.getText().toString(), tagView);
            sentenceView.answerTagList.addTag(tagView.getText().toString());
        }
    }

}
