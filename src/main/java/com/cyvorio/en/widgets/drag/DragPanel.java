/*
 * Lets the user drag enabled IDraggable children onto IDroppable children. Intercepting touches
 * records the pressed draggable on down, and takes over the gesture once the finger passes the
 * touch slop. From then on onTouchEvent moves a ghost view that keeps the finger's grab point,
 * until up or cancel. A drop then asks the droppable under the finger to capture, removes the
 * ghost and ends the drag. pressedView and ghostView are the shared drag state; both return to
 * null after every drop.
 */
package com.cyvorio.en.widgets.drag;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hyean.dd.IDraggable;
import com.hyean.dd.IDraggableGhost;
import com.hyean.dd.IDroppable;

/**
 * Host of a drag and drop question. Pressing an enabled IDraggable child and moving past the touch
 * slop starts a drag: the draggable's ghost is laid over the panel and follows the finger. On
 * release over an IDroppable child the droppable captures the draggable; the ghost is then
 * removed and the draggable ends its drag.
 */
public class DragPanel extends RelativeLayout {
    /**
     * Distance in px the finger must move before a press becomes a drag.
     */
    private final int touchSlop;
    private View pressedView;
    private View ghostView;
    private float downX;
    private float downY;
    /**
     * Offset of the finger inside the pressed view at the down event, so the ghost moves without
     * jumping.
     */
    private float grabX;
    private float grabY;

    public DragPanel(Context context) {
        this(context, null);
    }

    public DragPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Null means this gesture can't start a drag, and touches go to the children as
                // usual.
                pressedView = findChildAt(this, ev.getX(), ev.getY(), true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts the drag only once per gesture. Returning true takes the rest of the
                // gesture from the child, which receives a cancel.
                if (pressedView != null && ghostView == null
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    startDrag(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedView = null;
                break;
        }
        // Keeps intercepting for as long as a ghost is shown.
        return ghostView != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ghostView == null) {
            // With no drag running, the panel behaves as a plain RelativeLayout.
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveGhost(ev);
                break;
            case MotionEvent.ACTION_UP:
                drop(ev, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without looking for a target.
                drop(ev, false);
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        Rect rect = boundsInPanel(pressedView);
        // Example: down at (120, 300) over a view whose top-left is (100, 250) gives a grab of
        // (20, 50). The ghost is then placed at finger minus grab, so that point stays under the
        // finger.
        grabX = downX - rect.left;
        grabY = downY - rect.top;
        IDraggableGhost ghost = ((IDraggable) pressedView).startDrag();
        ghostView = (View) ghost;
        // addView throws if the ghost still has a parent, so it is detached first.
        if (ghostView.getParent() != null) {
            ((ViewGroup) ghostView.getParent()).removeView(ghostView);
        }
        ghostView.setVisibility(VISIBLE);
        // The ghost takes the pressed view's size and sits at the panel's top-left; only its
        // translation moves it.
        addView(ghostView, new LayoutParams(rect.width(), rect.height()));
        moveGhost(ev);
        // Stops ancestors such as scroll containers from taking the gesture in the middle of a
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void moveGhost(MotionEvent ev) {
        ghostView.setTranslationX(ev.getX() - grabX);
        ghostView.setTranslationY(ev.getY() - grabY);
    }

    private void drop(MotionEvent ev, boolean release) {
        IDraggable draggable = (IDraggable) pressedView;
        // The ghost itself is skipped by findChildAt, so it can't hide the droppable under it.
        View target = release ? findChildAt(this, ev.getX(), ev.getY(), false) : null;
        if (target != null) {
            ((IDroppable) target).capture(draggable, null);
        }
        removeView(ghostView);
        ghostView = null;
        pressedView = null;
        // endDrag runs last, after capture and after the ghost is removed.
        draggable.endDrag();
    }

    /**
     * Deepest visible draggable (or droppable) child under the panel point x, y.
     */
    private View findChildAt(ViewGroup group, float x, float y, boolean draggable) {
        // Children are checked from last to first, so the one drawn on top wins.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child == ghostView || child.getVisibility() != VISIBLE
                    || !boundsInPanel(child).contains((int) x, (int) y)) {
                continue;
            }
            // A matching child is returned without looking inside it; a group that doesn't match
            // is searched deeper.
            if (draggable ? child instanceof IDraggable && child.isEnabled() : child instanceof IDroppable) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findChildAt((ViewGroup) child, x, y, draggable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Rect boundsInPanel(View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // The view must be a descendant of the panel for the rect to be offset into panel
        // coordinates.
        offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }
}
