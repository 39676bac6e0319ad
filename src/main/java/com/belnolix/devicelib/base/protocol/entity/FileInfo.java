package com.belnolix.devicelib.base.protocol.entity;

/**
 * One entry of a device's file list: the name and the size the device reports for it.
 */
public class FileInfo {

    private int fileNameLen;

    private int fileSize;

    private String fileName;

    public FileInfo(int fileNameLen, int fileSize, String fileName) {
        this.fileNameLen = fileNameLen;
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "fileNameLen=" + fileNameLen +
                ", fileSize=" + fileSize +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
