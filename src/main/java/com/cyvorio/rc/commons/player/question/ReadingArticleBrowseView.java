/*
 * Question view for browsing an article, which has no answer to give. getAnswer returns "",
 * getCorrectScore returns 0 and getBuilder returns null, while setAnswer and setNextClickListener
 * do nothing. The init and revise flags and the index listener are only stored.
 */
package com.cyvorio.rc.commons.player.question;

import android.widget.RelativeLayout;

import com.hyena.coretext.CYSinglePageView;

/**
 * 阅读文章浏览
 */

public class ReadingArticleBrowseView extends RelativeLayout implements IQuestionView<ReadingArticleBrowseView.ReadingArticleBrowseInfo> {


    protected ReadingArticleBrowseView() {
        super(null);
    }

    private boolean initialized;
    private boolean revising;
    private IndexChangeListener indexChangeListener;

    @Override
    public void setIsInit(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public void setIsRevise(boolean bRevise) {
        this.revising = bRevise;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {

    }

    /**
     * Carries no data; it only fills in the IQuestionView type parameter.
     */
    public static class ReadingArticleBrowseInfo {

    }
}
