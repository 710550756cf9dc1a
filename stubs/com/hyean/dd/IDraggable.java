// Stand-in for the maker's drag-and-drop contract com.hyean.dd.IDraggable: a view the user can
// drag. startDrag() returns the ghost that follows the finger; endDrag() is called when the drag ends.
package com.hyean.dd;

public interface IDraggable {

    IDraggableGhost startDrag();

    void endDrag();
}
