/*
 * Supplies the home-screen guide step that invites the user to start the world journey from the
 * anchored spot, using the right-side bubble layout.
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
public class GeneralHomeFirstComponent extends GuideComponent {

    public GeneralHomeFirstComponent() {
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.guide_layout_right, null);
        TextView tvMapGuide = (TextView) contentView.findViewById(R.id.tv_map_guide);
        Spanned text = Html.fromHtml("现在从这里开始，跟着小象一起开启<font color='#57b0f7'>环游世界之旅</font>吧");
        // Widens the text view to 268 dp before capping it at 14 ems, the same sizing that
        // GeneralRightComponent uses for its journey text.
        tvMapGuide.getLayoutParams().width = UIUtils.dip2px(268.0F);
        tvMapGuide.setMaxEms(14);
        tvMapGuide.setText(text);
        return contentView;
    }

    @Override
    public int getXOffset() {
        return -UIUtils.dip2px(30.0F);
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
