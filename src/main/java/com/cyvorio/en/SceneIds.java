/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvorio.en;

public class SceneIds {
}
