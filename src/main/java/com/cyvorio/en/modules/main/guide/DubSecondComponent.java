/*
 * Supplies a guide step whose bubble is a fixed layout with no text set in code, placed with a
 * negative 70 dp x offset.
 */
package com.cyvorio.en.modules.main.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class DubSecondComponent extends GuideComponent {

    public DubSecondComponent() {
    }

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_layout_dub_second, null);
    }

    @Override
    public int getXOffset() {
        return -UIUtils.dip2px(70.0F);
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
