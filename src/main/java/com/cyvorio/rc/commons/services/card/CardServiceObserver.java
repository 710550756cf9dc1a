/*
 * Registers CardInfoUpdateListener objects in a list created on the first add.
 */
package com.cyvorio.rc.commons.services.card;

import java.util.ArrayList;
import java.util.List;

public class CardServiceObserver {

    private List<CardInfoUpdateListener> listeners;

    /**
     * A listener already in the list, compared by equals, is not added again, so registering twice
     * leaves one entry.
     */
    public void addListener(CardInfoUpdateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<CardInfoUpdateListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
