/*
 * Supplies a text-only guide bubble whose message depends on the guide type passed to the
 * constructor: a course introduction for the first general guide, or a welcome for the first show
 * guide.
 */
package com.cyvorio.en.modules.main.guide;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class GeneralEmptyComponent extends GuideComponent {

    private String guideType;
    /**
     * guideType must be non-null, because a switch on a null String throws NullPointerException in
     * getView.
     */
    public GeneralEmptyComponent(String guideType) {
        this.guideType = guideType;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.guide_layout_empty, null);
        TextView tvMapGuide = (TextView) contentView.findViewById(R.id.tv_map_guide);
        Spanned text = null;
        // An unrecognized type matches no case, so text stays null and the bubble shows no text.
        // The course text wraps at 18 ems and the show text at 16.
        switch (guideType){
            case "guide_type_first":
                text = Html.fromHtml("你好，小朋友。欢迎来到<font color='#57b0f7'>英语听说课</font>。布克给你介绍一下如何上课吧！一个unit包含3个课程，<font color='#57b0f7'>每天解锁1课</font>。记得每天都要来上课哦");
                tvMapGuide.setMaxEms(18);
                break;
            case "guide_show_type_first":
                text = Html.fromHtml("Hi，我们又见面了，今天的秀一秀是<font color='#57b0f7'>说唱时刻</font>哦~");
                tvMapGuide.setMaxEms(16);
                break;
        }
        tvMapGuide.setText(text);
        return contentView;
    }

    @Override
    public int getAnchor() {
        return 3;
    }

    @Override
    public int getFitPosition() {
        return 64;
    }

}
