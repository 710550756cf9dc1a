package com.cyvorio.base.service.upload;

/**
 * One file to upload. type tells what it is (1 head photo, 2 dubbing video).
 */
public class UploadTask {
    public int type;
    public String filePath;

    public UploadTask(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
    }
}
