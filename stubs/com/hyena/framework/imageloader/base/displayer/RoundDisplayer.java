// Stand-in for the maker's framework class
// com.hyena.framework.imageloader.base.displayer.RoundDisplayer: shows the bitmap cropped to a
// circle, optionally ringed with a stroke of the given color and width.
package com.hyena.framework.imageloader.base.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.hyena.framework.imageloader.base.LoadedFrom;

public class RoundDisplayer extends ImageDisplayer {

    private final Integer strokeColor;
    private final int strokeWidth;

    public RoundDisplayer(ImageView imageView) {
        this(imageView, null, 0);
    }

    public RoundDisplayer(ImageView imageView, Integer strokeColor, int strokeWidth) {
        super(imageView.getContext(), imageView);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (strokeColor != null && strokeWidth > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(strokeColor);
            stroke.setStrokeWidth(strokeWidth);
            canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, stroke);
        }
        imageView.setImageBitmap(round);
    }
}
