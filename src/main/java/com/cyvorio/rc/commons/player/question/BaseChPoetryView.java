/*
 * A poetry question view with public fields for its text builder, activity, poetry data, paragraph
 * style, init and revise flags and a container. Its answer, reset and next-click methods do
 * nothing; getAnswer returns an empty string and getCorrectScore returns 0. Each time its window
 * becomes visible, it pauses the graded background audio service after a 100 ms delay.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.bean.OnlinePoetryInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

public class BaseChPoetryView extends RelativeLayout implements IQuestionView<BaseChPoetryView.ChPoetryInfo> {

    public CYSinglePageView.Builder builder;
    public Activity activity;
    public IndexChangeListener indexChangeListener;

    public OnlinePoetryInfo poetryInfo;
    public CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    /**
     * Only stored here; the setters just assign them.
     */
    public boolean isInit;
    public boolean isRevise;
    public View container;

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public void setIsRevise(boolean isRevise) {
        this.isRevise = isRevise;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public String getAnswer() {
        return "";
    }

    public void reset() {

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((AudioServiceGraded) activity.getSystemService("srv_bg_audio_graded")).pause();
                }
            }, 100);
        }
    }

    public static class ChPoetryInfo {

        public String title;
        public String author;
        public String content;
        public int wordCount;
        public int lineCount;
        public int sectionIndex;
    }

    protected BaseChPoetryView() {
        super(null);
    }
}
