/*
 * An empty listener interface that declares no methods.
 */
package com.cyvorio.en.modules.dubbing.listener;

public interface OnChangeNextListener {
}
