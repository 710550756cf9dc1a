/*
 * Abstract piece of the guide layer: a subclass inflates its view and reports which side of the
 * highlighted area it goes on and how it aligns there. The pixel offsets default to zero.
 */
package com.cyvorio.rc.commons.widgets.guide;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 引导层上的一块说明视图，按 getAnchor 放在高亮区域的某一侧，按 getFitPosition 在那一侧对齐，
 * 再偏移 getXOffset / getYOffset（像素）。没有高亮区域时居中显示。
 */
public abstract class GuideComponent {

    /** 放在高亮区域的左、上、右、下侧，或叠在其上居中 */
    public static final int ANCHOR_LEFT = 1;
    public static final int ANCHOR_TOP = 2;
    public static final int ANCHOR_RIGHT = 3;
    public static final int ANCHOR_BOTTOM = 4;
    public static final int ANCHOR_OVER = 5;

    /** 沿所在一侧与高亮区域的起始边（左/上）对齐、结束边（右/下）对齐、或居中 */
    public static final int FIT_START = 32;
    public static final int FIT_END = 48;
    public static final int FIT_CENTER = 64;

    public abstract View getView(LayoutInflater inflater);

    public abstract int getAnchor();

    public abstract int getFitPosition();

    /**
     * Zero by default; a subclass overrides this or getYOffset to shift the view by pixels after
     * it is anchored.
     */
    public int getXOffset() {
        return 0;
    }

    public int getYOffset() {
        return 0;
    }
}
