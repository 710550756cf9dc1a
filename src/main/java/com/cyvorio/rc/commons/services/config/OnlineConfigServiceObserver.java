/*
 * Keeps the listeners that outside code registers for config changes; the list is created on the
 * first add, and a listener already in it, by equals, is not added twice.
 */
package com.cyvorio.rc.commons.services.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知外部config切换的Observer
 *
 * */
public class OnlineConfigServiceObserver {

    private List<OnlineConfigChangeListener> listeners;

    public void addListener(OnlineConfigChangeListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<OnlineConfigChangeListener>();
        }
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
