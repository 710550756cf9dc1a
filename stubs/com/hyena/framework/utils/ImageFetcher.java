// Stand-in for the maker's framework class com.hyena.framework.utils.ImageFetcher: loads an image
// from an http(s) URL or a local file path in the background and shows it in an ImageView (or
// through an ImageDisplayer); the default resource shows until then and stays if loading fails.
package com.hyena.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.hyena.framework.config.FrameworkConfig;
import com.hyena.framework.imageloader.base.LoadedFrom;
import com.hyena.framework.imageloader.base.displayer.ImageDisplayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {

    private static final ImageFetcher instance = new ImageFetcher();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageFetcher getInstance() {
        return instance;
    }

    public static ImageFetcher getFetcher() {
        return instance;
    }

    public static ImageFetcher getImageFetcher() {
        return instance;
    }

    public void loadImage(String url, final ImageView imageView, int defaultResId) {
        loadImage(url, new ImageDisplayer(imageView.getContext(), imageView) {
            @Override
            public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
                imageView.setImageBitmap(bitmap);
            }
        }, defaultResId);
    }

    public void loadImage(final String url, final ImageDisplayer displayer, int defaultResId) {
        if (defaultResId != 0) {
            displayer.getImageView().setImageResource(defaultResId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean remote = url.startsWith("http://") || url.startsWith("https://");
                final Bitmap bitmap = remote ? download(url)
                        : BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            displayer.display(bitmap, remote ? LoadedFrom.NETWORK : LoadedFrom.DISC);
                        }
                    });
                }
            }
        });
    }

    public void displayImage(String url, ImageDisplayer displayer, int defaultResId) {
        loadImage(url, displayer, defaultResId);
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = FrameworkConfig.getHttpExecutor().openConnection(url);
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
