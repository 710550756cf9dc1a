/*
 * Holds only a log tag made from the class's simple name.
 */
package com.cyvorio.en.utils;

public class UrlUtils {

	private static final String TAG = UrlUtils.class.getSimpleName();
}
