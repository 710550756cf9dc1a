/*
 * Declares an empty marker interface for listeners, with no methods to implement.
 */
package com.cyvorio.rc.commons.services.integral;

public interface IntegralListener {

}
