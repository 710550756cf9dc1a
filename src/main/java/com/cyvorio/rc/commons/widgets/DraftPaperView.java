/*
 * Records freehand strokes from touch input and redraws them all as white, rounded lines. Each
 * press starts a new Path pushed onto a stack, and each move extends it once the finger has
 * travelled at least 3 px on either axis. Release notifies the listener with whether any strokes
 * are stored.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Stack;

/**
 * 草稿纸view
 */

public class DraftPaperView extends View {

    private float lastX;
    private float lastY;
    private Paint paint;
    private Path currentPath;
    /**
     * Every stroke made so far, in drawing order; onDraw walks it from oldest to newest.
     */
    private Stack<Path> paths;
    private DraftPaperListener listener;
    public interface DraftPaperListener{
        void onPathStateChanged(boolean isEmpty);
    }
    public DraftPaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paths = new Stack<>();
        init();
    }

    public DraftPaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paths = new Stack<>();
        init();
    }


    private void init(){

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4f);
        // The corner effect rounds the joins between short line segments so strokes look smooth
        // rather than jagged.
        paint.setPathEffect(new CornerPathEffect(80f));
        currentPath = new Path();

    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                currentPath = new Path();
                paths.add(currentPath);
                // A press only moves the pen. A Path with no segments counts as empty and onDraw
                // skips it, so a tap without movement draws nothing.
                currentPath.moveTo(lastX,lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // lastX and lastY only advance when a point is accepted, so slow movement adds up:
                // three 1 px moves reach dx 3 and add a segment on the third move.
                if (dx >= 3 || dy >= 3) {
                    currentPath.lineTo(x,y);
                    lastX = x;
                    lastY = y;
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null){
                    listener.onPathStateChanged(paths.isEmpty());
                }

                break;
        }

        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paths != null){
            for (int i = 0; i < paths.size(); i++) {
                Path path = paths.get(i);
                if (!path.isEmpty()){
                    canvas.drawPath(path,paint);
                }
            }
        }
    }


    public void setDraftPaperListener(DraftPaperListener listener) {
        this.listener = listener;
    }

}
