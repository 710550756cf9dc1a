/*
 * Supplies the guide step that prompts the user to tap the button and start the rap, with that
 * action highlighted.
 */
package com.cyvorio.en.modules.main.guide;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class DubbingComponent extends GuideComponent {

    public DubbingComponent() {
    }

    /**
     * Inflates the dubbing layout and fills its hint with the highlighted prompt, wrapping at 16
     * ems. getXOffset is not overridden, so the GuideComponent default applies.
     */
    @Override
    public View getView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.guide_layout_dubbing, null);
        TextView tvMapGuide = (TextView) contentView.findViewById(R.id.tv_map_guide);
        Spanned mondayText = Html.fromHtml("那么接下来就点击按钮<font color='#57b0f7'>开始说唱</font>吧~");
        tvMapGuide.setMaxEms(16);
        tvMapGuide.setText(mondayText);
        return contentView;
    }

    @Override
    public int getAnchor() {
        return 3;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
