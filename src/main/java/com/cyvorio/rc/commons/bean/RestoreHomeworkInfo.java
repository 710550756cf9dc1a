/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvorio.rc.commons.bean;

public class RestoreHomeworkInfo
{
}
