/*
 * A Scroller whose five-argument startScroll ignores the duration the caller passes and uses the
 * one set through setDuration, so such scrolls always take the same time.
 */
package com.cyvorio.en.modules.main.utils;

import android.content.Context;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
    /**
     * Time in milliseconds for the five-argument startScroll; it stays at 1000 until setDuration
     * is called.
     */
    private int duration = 1000;// 默认1s

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy,
                            int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // No duration is given here, so Scroller's own default length applies rather than the
        // field.
        super.startScroll(startX, startY, dx, dy);
    }
}
