/*
 * Declares no methods, so it serves only as a type.
 */
package com.cyvorio.rc.commons.services.config;

public interface OnlineConfigChangeListener {
}
