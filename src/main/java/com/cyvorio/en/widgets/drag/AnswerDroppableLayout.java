/*
 * Drop target for both answer tile classes. When the drag library calls capture, it records the
 * dropped draggable and reports it to an app-level listener through the onCapture overload that
 * matches the tile's concrete class. Draggables of any other type, and null, are recorded but not
 * reported.
 */
package com.cyvorio.en.widgets.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.hyean.dd.IDraggable;
import com.hyean.dd.IDroppable;

@SuppressLint("AppCompatCustomView")
public class AnswerDroppableLayout extends RelativeLayout implements IDroppable {
    private IDraggable capturedDraggable;
    /**
     * Qualified because the nested CaptureListener declared below shadows the library interface of
     * the same name inside this class.
     */
    private IDroppable.CaptureListener captureCallback;


    public AnswerDroppableLayout(Context context) {
        super(context);
        initView();
    }

    public AnswerDroppableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnswerDroppableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
    }

    @Override
    public void capture(IDraggable draggable, IDroppable.CaptureListener captrueCallback) {
        // Stored before any type check, so getCapturedDraggable returns whatever was passed last,
        // including null.
        capturedDraggable = draggable;
        this.captureCallback = captrueCallback;
        // The casts select the overload at compile time, so one listener has to implement both
        // methods.
        if (capturedDraggable != null && capturedDraggable instanceof AnswerDraggableLayout) {
            if (captureListener != null) {
                captureListener.onCapture((AnswerDraggableLayout) draggable, this);
            }
        } else if (capturedDraggable != null && capturedDraggable instanceof AnswerDraggableLayoutB) {
            if (captureListener != null) {
                captureListener.onCapture((AnswerDraggableLayoutB) draggable, this);
            }
        }
    }

    @Override
    public void setCapturing(boolean b) {
    }

    @Override
    public IDraggable getCapturedDraggable() {
        return capturedDraggable;
    }

    /**
     * App-level listener, separate from the library callback kept in captureCallback; while it is
     * null, capture only records the draggable.
     */
    private CaptureListener captureListener;

    public void setCaptureListener(CaptureListener l) {
        captureListener = l;
    }

    public interface CaptureListener {

        void onCapture(AnswerDraggableLayout dragableLayout, AnswerDroppableLayout droppableLayout);

        void onCapture(AnswerDraggableLayoutB dragableLayout, AnswerDroppableLayout droppableLayout);
    }
}
