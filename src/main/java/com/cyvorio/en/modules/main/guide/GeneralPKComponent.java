/*
 * Supplies the home-screen guide step that describes the seventh-day carnival, with game PK,
 * rewards and mystery gifts, using the right-side bubble layout.
 */
package com.cyvorio.en.modules.main.guide;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

/**
 * 描述：首页引导
 */
public class GeneralPKComponent extends GuideComponent {

    public GeneralPKComponent() {
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.guide_layout_right, null);
        TextView tvMapGuide = (TextView) contentView.findViewById(R.id.tv_map_guide);
        // Four font tags highlight four separate phrases, and at 18 ems this long text wraps over
        // several lines.
        Spanned text = Html.fromHtml("课程中的每个第七天会开放<font color='#57b0f7'>英语嘉年华</font>，在这里你可以和小伙伴进行<font color='#57b0f7'>英语游戏PK</font>，获得各种<font color='#57b0f7'>奖励</font>和<font color='#57b0f7'>神秘礼物</font>，不要错过哦");
        tvMapGuide.setMaxEms(18);
        tvMapGuide.setText(text);
        return contentView;
    }

    @Override
    public int getXOffset() {
        return UIUtils.dip2px(50.0F);
    }

    /**
     * The only component shown that overrides getYOffset; it pairs a negative 15 dp y offset with
     * a positive 50 dp x offset.
     */
    @Override
    public int getYOffset() {
        return -UIUtils.dip2px(15.0F);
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
