/*
 * Keeps a private list of ManualListener objects, created empty with each instance.
 */
package com.cyvorio.rc.commons.services.Manual;

import java.util.ArrayList;
import java.util.List;

public class ManualObserver {

    private List<ManualListener> listeners = new ArrayList<ManualListener>();
}
