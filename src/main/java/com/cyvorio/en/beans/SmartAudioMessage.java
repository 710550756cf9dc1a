/*
 * Serializable entry for one message; SmartAudioInfo sets messageType 0 for audio and 1 for text.
 */
package com.cyvorio.en.beans;

import java.io.Serializable;

public class SmartAudioMessage implements Serializable {
    public String text;
    public String word;
    public String translation;
    public String audio;
    public boolean highlighted;
    public int messageType;
}
