/*
 * Holds scene id strings; the field is not final, so it can be reassigned at runtime.
 */
package com.cyvorio.rc.commons.xutils;

public class CommonSceneIds {

	public static String mainBlockadeSceneId = "mainBlockade";
}
