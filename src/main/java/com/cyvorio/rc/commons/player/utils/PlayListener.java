/*
 * Generic type over T that declares no methods, so implementing it requires nothing.
 */
package com.cyvorio.rc.commons.player.utils;

public interface PlayListener<T> {
}
