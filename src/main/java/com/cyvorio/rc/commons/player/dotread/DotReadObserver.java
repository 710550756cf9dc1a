/*
 * Holds DotReadListener callbacks and passes each finished segment to them in list order; while
 * the list is null, removal and notification do nothing.
 */
package com.cyvorio.rc.commons.player.dotread;

import java.util.List;

public class DotReadObserver {

    private List<DotReadManager.DotReadListener> listeners;

    public void removeListener(DotReadManager.DotReadListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    public void notifyListeners(DotReadManager.IndexInfo segment) {
        if (listeners != null) {
            for (DotReadManager.DotReadListener listener : listeners) {
                listener.onIndexChanged(segment);
            }
        }
    }
}
