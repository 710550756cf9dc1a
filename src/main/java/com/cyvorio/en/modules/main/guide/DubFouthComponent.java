/*
 * Supplies the guide step saying that other users' good works can also be viewed. It builds a hint
 * bubble with one highlighted phrase and returns the placement values that GuideComponent uses.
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

public class DubFouthComponent extends GuideComponent {

    public DubFouthComponent() {
    }

     @Override
    public View getView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.guide_layout_dub_fouth,null);
        TextView tvMapGuide = (TextView) contentView.findViewById(R.id.tv_map_guide);
        // Html.fromHtml turns the font tag into a color span, so only the phrase inside it is
        // highlighted. setMaxEms then caps the width at 16 ems so the hint wraps.
        Spanned text = Html.fromHtml("你还可以看到<font color='#57b0f7'>他人的优秀作品</font>哦~");
        tvMapGuide.setMaxEms(16);
        tvMapGuide.setText(text);
        return contentView;
    }

    @Override
    public int getXOffset() {
        // Returns the negated pixel size of zero dp, in the same form as the other components'
        // offsets.
        return -UIUtils.dip2px(0.0F);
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
