/*
 * Handles a click on a built word in the choice list and adds it to the chosen list once.
 */
package com.cyvorio.rc.commons.player.question;

import com.cyvorio.rc.commons.widgets.tag.TagBuildTextView;
import com.cyvorio.rc.commons.widgets.tag.TagListView;
import com.cyvorio.rc.commons.xutils.StringUtils;

class SentenceTagBuildSelectListener implements TagListView.OnTagBuildClickListener {

    SentenceQuestionView sentenceView;

    @Override
    public void onTagBuildClick(TagBuildTextView tagBuildTv, int pos) {
        // A choice that is already selected is ignored, so repeat clicks add no duplicates.
        // Otherwise it is marked, stored in selectedBuildViews under pos, and its text from
        // choices at pos is added to answerTagList.
        if (!tagBuildTv.isSelected()) {
            tagBuildTv.setIsSelect(true);
            sentenceView.selectedBuildViews.put(pos, tagBuildTv);
            sentenceView.answerTagList.addBuildTag(StringUtils.formatChoiceText(sentenceView.choices.get(pos).text), pos);
        }
    }
}
