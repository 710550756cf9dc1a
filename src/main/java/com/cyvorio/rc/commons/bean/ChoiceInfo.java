/*
 * Serializable choice with text, image and audio links, its index and a selected flag.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

public class ChoiceInfo implements Serializable {
    public String id;
    public String text;
    public String imageUrl;
    public String audioUrl;
    public int index;
    public boolean selected;
}
