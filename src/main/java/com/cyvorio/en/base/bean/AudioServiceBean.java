package com.cyvorio.en.base.bean;

/**
 * One entry of the graded audio stack: who asked (key), what it plays and whether it is playing.
 */
public class AudioServiceBean {
    public String key;
    public String audioPath;
    public boolean soundOn;
    public boolean isPlaying;

    public AudioServiceBean(String key, String audioPath, boolean soundOn) {
        this.key = key;
        this.audioPath = audioPath;
        this.soundOn = soundOn;
    }
}
