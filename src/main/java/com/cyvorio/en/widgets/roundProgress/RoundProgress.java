package com.cyvorio.en.widgets.roundProgress;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.commons.widgets.CircleProgressBar;

/**
 * Ring that fills clockwise from the top with the progress, 0 to 100: a 6 dp green ring on a light track.
 */
public class RoundProgress extends CircleProgressBar {

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressWidth((int) (6 * getResources().getDisplayMetrics().density));
        setProgressBgColor(0xffe5e9f2);
        setProgressColor(0xff5da417);
    }
}
