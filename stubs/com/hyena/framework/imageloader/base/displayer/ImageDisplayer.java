// Stand-in for the maker's framework class
// com.hyena.framework.imageloader.base.displayer.ImageDisplayer: puts a bitmap that ImageFetcher
// loaded into its ImageView (on the UI thread).
package com.hyena.framework.imageloader.base.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.hyena.framework.imageloader.base.LoadedFrom;

public abstract class ImageDisplayer {

    protected final Context context;
    protected final ImageView imageView;

    public ImageDisplayer(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public abstract void display(Bitmap bitmap, LoadedFrom loadedFrom);
}
