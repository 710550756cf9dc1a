/*
 * Shows a first-use guide bubble for the record button. getView builds its content from a layout
 * and HTML text, and the other overrides give the guide framework fixed placement values.
 */
package com.cyvorio.en.modules.main.guide;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class ReadingQuestionGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_reading_question, null);
        TextView tvGuide = (TextView) view.findViewById(R.id.tv_map_guide);
        // Html.fromHtml turns the font tag into a colour span, so only the wrapped phrase is drawn
        // in the given colour.
        tvGuide.setText(Html.fromHtml("只要点击一下按钮，就可以<font color='#57b0f7'>开始录音</font>啦~"));
        return view;
    }

    @Override
    public int getXOffset() {
        // Both offsets are in dip and converted with UIUtils.dip2px, so the bubble keeps the same
        // physical position at any screen density.
        return UIUtils.dip2px(100.0F);
    }

    @Override
    public int getYOffset() {
        return UIUtils.dip2px(70.0F);
    }

    @Override
    public int getAnchor() {
        return 1;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
