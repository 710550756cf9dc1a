/*
 * Declares an empty listener interface with no methods to implement.
 */
package com.cyvorio.rc.commons.services.update;

public interface UpdateListener {

}
