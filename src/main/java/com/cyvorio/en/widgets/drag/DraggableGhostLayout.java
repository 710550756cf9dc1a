/*
 * A plain container that the drag library uses as the visual ghost during a drag. It holds only a
 * back reference to the draggable it represents; the creating tile sets this reference, and
 * library code reads it through getNatureDraggable.
 */
package com.cyvorio.en.widgets.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hyean.dd.IDraggable;
import com.hyean.dd.IDraggableGhost;

public class DraggableGhostLayout extends RelativeLayout implements IDraggableGhost {
    /**
     * Null until setNatureDraggable is called.
     */
    private IDraggable natureDraggable;

    public DraggableGhostLayout(Context context) {
        super(context);
    }

    public DraggableGhostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableGhostLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNatureDraggable(IDraggable natureDraggable) {
        this.natureDraggable = natureDraggable;
    }

    @Override
    public IDraggable getNatureDraggable() {
        return natureDraggable;
    }
}
