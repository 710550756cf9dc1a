/*
 * Wraps a loaded bitmap in a drawable that paints it through a shader, clipped to a rectangle with
 * separate top and bottom corner radii, and optionally turns it gray first. `display` is the entry
 * point: in color mode it picks either the error resource or a `RoundedDrawable` and reports which
 * happened as an analytics event. In gray mode it first redraws the bitmap through a
 * zero-saturation color matrix. `RoundedDrawable` keeps the source-side rectangle fixed at
 * construction and recomputes the target rectangle and shader matrix whenever its bounds change.
 */
package com.cyvorio.en.question.carnival.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.hyena.framework.imageloader.base.LoadedFrom;
import com.hyena.framework.imageloader.base.displayer.ImageDisplayer;
import com.hyena.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.UmengService;

import java.util.HashMap;

public class NewRoundBitmapDisplayer extends ImageDisplayer {

    /**
     * Set only by the three-argument constructor; the five-argument one leaves it at 0.
     */
    protected int errorResId;
    protected final int topRadius;
    protected final int bottomRadius;
    protected final int margin;
    protected boolean grayscale;

    /**
     * Uses one radius for all four corners, no margin and color mode, and records the resource
     * shown when no usable bitmap arrives.
     */
    public NewRoundBitmapDisplayer(ImageView imageView, int roundPixels, int errorResId) {
        this(imageView, roundPixels, roundPixels, 0, false);
        this.errorResId = errorResId;
    }

    public NewRoundBitmapDisplayer(ImageView imageView, int topRadius, int bottomRadius, int margin, boolean grayScale) {
        super(imageView.getContext(), imageView);
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.margin = margin;
        this.grayscale = grayScale;
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {

        // The gray branch sends no event, and if the bitmap is null or recycled it leaves the
        // view's current image as is, because `toGrayscale` then returns null.
        boolean toGrey = grayscale;

        if (!toGrey) {
            UmengService umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
            // reported result: 0 = no usable bitmap, 1 = drawable not created, 2 = shown
            HashMap<String, String> events = new HashMap<>();
            // Drawing a recycled bitmap throws at draw time, so it is treated like a missing one
            // and never reaches the shader.
            if (bitmap == null || bitmap.isRecycled()) {
                imageView.setImageResource(errorResId);
                events.put("result", "0");
            } else {
                RoundedDrawable roundedDrawable = new RoundedDrawable(bitmap,
                        topRadius, bottomRadius, margin);
                if (roundedDrawable == null) {
                    imageView.setImageResource(errorResId);
                    events.put("result", "1");
                } else {
                    imageView.setImageDrawable(roundedDrawable);
                    events.put("result", "2");
                }
            }
            // Exactly one event is sent per color-mode call, whichever branch ran.
            umengService.onEvent("round_iamge_diaplay_result", events);
        } else {
            Bitmap grayBitmap = toGrayscale(bitmap);
            if (grayBitmap != null && !grayBitmap.isRecycled()) {
                imageView.setImageDrawable(new RoundedDrawable(grayBitmap,
                        topRadius, bottomRadius, margin));
            }
        }

    }


    /**
     * Creates a new bitmap of the same size and draws the source at the origin through a matrix
     * with saturation 0. The source is neither changed nor recycled.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        if (bmpOriginal == null || bmpOriginal.isRecycled()) return null;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Never copies the bitmap. The shader samples it directly, and the rounded path only limits
     * where the paint lands.
     */
    public static class RoundedDrawable extends Drawable {

        protected final float topRadius;
        protected final float bottomRadius;
        protected final int inset;

        protected final BitmapShader shader;
        protected final RectF imageRect;
        protected final RectF drawRect = new RectF();
        protected final Paint paint;

        private Path path;

        public RoundedDrawable(Bitmap bitmap, int topRadius, int bottomRadius, int margin) {
            this.topRadius = topRadius;
            this.bottomRadius = bottomRadius;
            inset = margin;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // Source area left after trimming the margin from each side; a 200x100 bitmap with
            // margin 10 gives (10,10,190,90).
            imageRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            path = new Path();
        }

        /**
         * Bounds are read only for their size, so `drawRect` is in local coordinates starting at
         * the inset. Until this first runs, `drawRect` is empty and nothing draws.
         */
        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            drawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

            Matrix matrix = new Matrix();
            // FILL scales x and y independently, so the aspect ratio is not kept. The 180x80
            // source area above mapped to a 300x300 bounds with inset 10 (280x280) scales by about
            // 1.56 in x and 3.5 in y.
            matrix.setRectToRect(imageRect, drawRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // The path is reused across draws, and without the reset each call would add another
            // round rect onto the last.
            path.reset();
            // first two corners use the top radius, last two the bottom radius
            path.addRoundRect(drawRect, new float[]{topRadius, topRadius, topRadius, topRadius,
                    bottomRadius, bottomRadius, bottomRadius, bottomRadius}, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            // The corners outside the rounded shape stay transparent, so the drawable can never
            // report itself opaque.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

    }
}
