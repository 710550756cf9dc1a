/*
 * Keeps a private list of IntegralListener objects, created as an empty ArrayList when the
 * observer is built.
 */
package com.cyvorio.rc.commons.services.integral;

import java.util.ArrayList;
import java.util.List;

public class IntegralObserver {

    private List<IntegralListener> listeners = new ArrayList<IntegralListener>();
}
