/*
 * An image-loader displayer that replaces the target's drawable with a rounded-corner drawable
 * built from each loaded bitmap.
 */
package com.cyvorio.rc.commons.widgets;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.hyena.framework.imageloader.base.LoadedFrom;
import com.hyena.framework.imageloader.base.displayer.ImageDisplayer;
import com.cyvorio.en.question.carnival.util.NewRoundBitmapDisplayer;

/**
 * 以圆角显示加载到的图片，四角半径相同（像素）。没有可用图片时保持原样。
 */
public class RoundedBitmapDisplayer extends ImageDisplayer {

    /**
     * Protected so that subclasses can reuse the corner radius.
     */
    protected final int roundPixels;

    public RoundedBitmapDisplayer(ImageView imageView, int roundPixels) {
        super(imageView.getContext(), imageView);
        this.roundPixels = roundPixels;
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        // A null or recycled bitmap is skipped, so the ImageView keeps whatever drawable it
        // already had.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageDrawable(new NewRoundBitmapDisplayer.RoundedDrawable(bitmap, roundPixels, roundPixels, 0));
        }
    }
}
