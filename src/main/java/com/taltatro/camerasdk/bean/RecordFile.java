package com.taltatro.camerasdk.bean;

/**
 * One recording or picture in a list: a file on the camera's SD card (filePath empty, size as the
 * camera reports it) or a local file (filePath absolute, size 0).
 */
public class RecordFile {
    public String fileName;
    public String filePath;
    public int size;

    public RecordFile(String fileName, String filePath, int size) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.size = size;
    }
}
