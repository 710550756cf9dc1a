/*
 * Draws one dotted diagonal line across the view's whole area. It goes from bottom-left to
 * top-right after setIsUp(true), and from top-left to bottom-right otherwise. onLayout saves the
 * size, onDraw reads it, and setIsUp forces a redraw so a change of direction shows at once.
 */
package com.cyvorio.en.modules.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View {
    private Paint paint;
    private Path path;
    private int viewWidth;
    private int viewHeight;
    private boolean isUp;
    public LineView(Context context) {
        this(context,null);
    }

    public LineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes sure this view's onDraw is called so the line is actually painted.
        setWillNotDraw(false);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both sizes stay 0 until the first layout, so any draw before that produces a zero-length
        // line.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startY = isUp? viewHeight : 0;
        int endY = isUp ? 0 : viewHeight;
        // The single Path field is reset and reused on each frame instead of allocating a new Path
        // in onDraw.
        path.reset();
        path.moveTo(0, startY);
        path.lineTo(viewWidth,endY);
        canvas.drawPath(path,paint);
    }

    public void setIsUp(boolean isUp){
        this.isUp = isUp;
        invalidate();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        // dotted line: a small circle stamped along the path
        Path path = new Path();
        path.addCircle(0, 0, 12, Path.Direction.CW);
        // Stamps the circle, radius 12 px, every 50 px along the line, giving 24 px dots with 26
        // px gaps; ROTATE turns each stamp to follow the line's direction.
        paint.setPathEffect(new PathDashPathEffect(path, 50, 0, PathDashPathEffect.Style.ROTATE));

        this.path = new Path();
    }
}
