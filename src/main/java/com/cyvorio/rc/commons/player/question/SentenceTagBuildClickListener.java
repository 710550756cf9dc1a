/*
 * Handles a click on a built word in the chosen list. It removes that word from answerTagList, and
 * when its choice is in selectedBuildViews, it deselects the matching choice in choiceTagList and
 * forgets it so it can be picked again.
 */
package com.cyvorio.rc.commons.player.question;

import com.hyena.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.widgets.tag.TagBuildTextView;
import com.cyvorio.rc.commons.widgets.tag.TagListView;

class SentenceTagBuildClickListener implements TagListView.OnTagBuildClickListener {

    SentenceQuestionView sentenceView;

    @Override
    public void onTagBuildClick(TagBuildTextView tagBuildTv, int pos) {
        LogUtil.a("sentence_debug", "Tag:" + (int) tagBuildTv.getTag() + "pos:" + pos);
        // The view's tag holds the value passed to removeBuildTag; pos is not used beyond the line
        // above.
        sentenceView.answerTagList.removeBuildTag((int) tagBuildTv.getTag());
        if (sentenceView.selectedBuildViews.containsKey(tagBuildTv.choiceIndex)) {
            sentenceView.choiceTagList.buildViews.get(tagBuildTv.choiceIndex).setIsSelect(false);
            sentenceView.selectedBuildViews.remove(tagBuildTv.choiceIndex);
        }
    }

}
