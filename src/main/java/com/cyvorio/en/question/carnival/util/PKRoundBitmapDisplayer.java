/*
 * Produces a rounded copy of a loaded bitmap, sized to the target `ImageView`, and sets it on the
 * view, optionally turning it gray first. `display` checks for null, picks the color or gray
 * source, and passes it to `roundBitmap`. `roundBitmap` stretches the source to the view size,
 * then masks it with a round rect of radius `cornerRadius`.
 */
package com.cyvorio.en.question.carnival.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.hyena.framework.imageloader.base.LoadedFrom;
import com.hyena.framework.imageloader.base.displayer.ImageDisplayer;

public class PKRoundBitmapDisplayer extends ImageDisplayer {
	
	/**
	 * The only radius that `roundBitmap` receives; it applies to all four corners.
	 */
	protected final int cornerRadius;
	protected final int bottomRadius;
	protected final int borderWidth;
	protected boolean grayscale;

	public PKRoundBitmapDisplayer(ImageView imageView, int roundPixels) {
		this(imageView, roundPixels, roundPixels, 0, false);
	}
	
	public PKRoundBitmapDisplayer(ImageView imageView, int cornerRadius, int bottomRadius, int borderWidth, boolean grayScale) {
		super(imageView.getContext(), imageView);
		this.cornerRadius = cornerRadius;
		this.bottomRadius = bottomRadius;
		this.borderWidth = borderWidth;
		this.grayscale = grayScale;
	}
	
	@Override
	public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
		// A null bitmap leaves the view's current image unchanged.
		if (bitmap == null) {
			return;
		}
		
		boolean toGrey = grayscale;
		
		if (!toGrey) {
			imageView.setImageBitmap(roundBitmap(bitmap, cornerRadius));
		}else{
			Bitmap grayBitmap = toGrayscale(bitmap);
			if (grayBitmap != null && !grayBitmap.isRecycled()) {
				imageView.setImageBitmap(roundBitmap(grayBitmap, cornerRadius));
			}
		}
		
	}
	
	
	public void display(Drawable drawable) {
	}
	
	/**
	 * Has no null check of its own; `display` has already rejected null before calling it.
	 */
	private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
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
     * Works in two passes. First the source is stretched to the view's size in sbmp. Then an
     * opaque round rect is drawn as a mask and sbmp is composited onto it with SRC_IN. If the view
     * is not laid out yet, the source's own size is used, because createBitmap throws on 0.
     */
    public Bitmap roundBitmap(Bitmap bitmap2, int pixels) {  
        // Example: a view measuring 300x200 with a 150x100 source gives a scale of 2 on each axis;
        // a view not yet laid out with a 120x80 source gives a scale of 1.
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : bitmap2.getWidth();
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : bitmap2.getHeight();
        Bitmap sbmp=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);    
        Canvas canvas = new Canvas(sbmp);    
        Matrix matrix = new Matrix();
        matrix.setScale(width/(float)bitmap2.getWidth(), height/(float)bitmap2.getHeight());  //高和宽分别缩放
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Bitmap bitmap = bitmap2;
        canvas.drawBitmap(bitmap, matrix, paint);
        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),  
                sbmp.getHeight(), Bitmap.Config.ARGB_8888);  
        //构建一个一样的mbitmap用于裁剪图片
        Canvas mcanvas = new Canvas(output);  
        // Under SRC_IN, each result pixel takes the source color weighted by this paint's alpha,
        // so only the full alpha matters and this gray never shows.
        final int color = 0xff424242;  
        final Paint mpaint = new Paint();  
        final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());  
        final RectF rectF = new RectF(rect);  
        final float roundPx = pixels;  
        mpaint.setAntiAlias(true);  
        // Keeps the area outside the round rect fully transparent, so SRC_IN leaves the corners
        // empty.
        mcanvas.drawARGB(0, 0, 0, 0);  
        mpaint.setColor(color);  
        mcanvas.drawRoundRect(rectF, roundPx, roundPx, mpaint); 
        final Rect src = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());
        mpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        mcanvas.drawBitmap(sbmp, src, rect, mpaint);  
        // `sbmp` is only an intermediate, so it is freed here; the caller's `bitmap2` is not
        // recycled.
        sbmp.recycle();
        return output;   
        }  

}
