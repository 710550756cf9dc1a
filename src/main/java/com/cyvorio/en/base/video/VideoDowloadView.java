/*
 * A black cover with a centred, indeterminate spinner, laid over a video while it loads. The
 * spinner is added in the constructor, and startLoading only makes it visible.
 */
package com.cyvorio.en.base.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading cover shown over the video while it buffers.
 */
public class VideoDowloadView extends FrameLayout {
    private final ProgressBar progressBar;

    public VideoDowloadView(Context context) {
        this(context, null);
    }

    public VideoDowloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Centre gravity on WRAP_CONTENT params keeps the spinner at its natural size in the
        // middle, whatever size the cover has.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startLoading() {
        progressBar.setVisibility(VISIBLE);
    }
}
