/*
 * Undoes a SentenceTagSelectListener selection when a tag in the chosen list is clicked.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.tag.TagListView;
import com.cyvorio.rc.commons.widgets.tag.TagView;

/**
 * 已选词列表选项点击：移除该词，并恢复选词列表中对应选项的状态
 */
class SentenceTagClickListener implements TagListView.OnTagClickListener {

    SentenceQuestionView sentenceView;

    @Override
    public void onTagClick(TagView tagView) {
        // The tag view's tag is the value handed to removeTag.
        sentenceView.answerTagList.removeTag((int) tagView.getTag());
        // The lookup uses the tag's text, the same key used when it was selected. The stored
        // choice view's tag gives its index in choiceTagList.tagViews, and that choice is then
        // deselected so the word can be picked again.
        if (sentenceView.selectedTagViews.containsKey(tagView.getText().toString())) {
            String key = tagView.getText().toString();
            TagView view = sentenceView.selectedTagViews.get(key);
            int tagPos = (int) view.getTag();
            sentenceView.choiceTagList.tagViews.get(tagPos).setIsSelect(false);
            sentenceView.selectedTagViews.remove(tagView.getText().toString());
        }
    }

}
