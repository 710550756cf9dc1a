// Stand-in for the maker's drag-and-drop contract com.hyean.dd.IDroppable: a drop target.
// setCapturing tells it whether a dragged ghost is over it; capture hands it the dropped draggable.
package com.hyean.dd;

public interface IDroppable {

    void capture(IDraggable draggable, CaptureListener listener);

    void setCapturing(boolean capturing);

    IDraggable getCapturedDraggable();

    /** Handed to capture() by the drag panel; the project's targets call none of its members. */
    interface CaptureListener {
    }
}
