// Stand-in for the maker's drag-and-drop contract com.hyean.dd.IDraggableGhost: the floating copy
// shown while dragging; it knows the draggable it stands for.
package com.hyean.dd;

public interface IDraggableGhost {

    IDraggable getNatureDraggable();
}
