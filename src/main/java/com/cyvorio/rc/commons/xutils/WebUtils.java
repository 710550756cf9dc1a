/*
 * Empty utility class with no members.
 */
package com.cyvorio.rc.commons.xutils;

public class WebUtils {

}
