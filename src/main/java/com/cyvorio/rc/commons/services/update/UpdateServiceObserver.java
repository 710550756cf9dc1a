/*
 * Keeps two private lists, one of UpdateListener and one of CheckVersionListener, each created as
 * an empty ArrayList when the observer is built.
 */
package com.cyvorio.rc.commons.services.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateServiceObserver {

    private List<UpdateListener> updateListeners = new ArrayList<UpdateListener>();
    private List<CheckVersionListener> checkVersionListeners = new ArrayList<CheckVersionListener>();

}
