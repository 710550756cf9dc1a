/*
 * Supplies the guide step saying that the user's own works can be reviewed from the anchored spot.
 * It builds a bubble with one highlighted phrase and returns its placement values.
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

public class DubThirdComponent extends GuideComponent {

    public DubThirdComponent() {
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.guide_layout_dub_third,null);
        TextView tvMapGuide = (TextView) contentView.findViewById(R.id.tv_map_guide);
        // The font tag becomes a color span on the key phrase, and the 16 em cap keeps the bubble
        // narrow.
        Spanned text = Html.fromHtml("从这里可以<font color='#57b0f7'>回顾自己的作品</font>哦~");
        tvMapGuide.setMaxEms(16);
        tvMapGuide.setText(text);
        return contentView;
    }

    @Override
    public int getXOffset() {
        // A positive 25 dp x offset, where most sibling components use a negative one.
        return UIUtils.dip2px(25.0F);
    }

    @Override
    public int getAnchor() {
        return 1;
    }

    @Override
    public int getFitPosition() {
        return 64;
    }
}
