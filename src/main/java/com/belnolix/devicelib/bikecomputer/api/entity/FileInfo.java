/*
 * Describes one file by name and size in kilobytes. It is a mutable bean that the file-list
 * callback hands back as a list.
 */
package com.belnolix.devicelib.bikecomputer.api.entity;

/**
 * 文件信息bean类型
 */
public class FileInfo {

    /**
     * Whole kilobytes as an int; no conversion to or from bytes happens in this class.
     */
    private int fileSizeInKBytes; //文件大小(KB)
    private String fileName;     //文件名

    /**
     * Leaves the size at 0 and the name null until the setters are called.
     */
    public FileInfo() {
    }

    public FileInfo(int fileSizeInKBytes, String fileName) {
        this.fileSizeInKBytes = fileSizeInKBytes;
        this.fileName = fileName;
    }

    public int getFileSizeInKBytes() {
        return fileSizeInKBytes;
    }

    public void setFileSizeInKBytes(int fileSizeInKBytes) {
        this.fileSizeInKBytes = fileSizeInKBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "fileSizeInKBytes=" + fileSizeInKBytes +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
