/*
 * Holds one request to delete a named file, with two separate flags: one for the file itself and
 * one for its history record. It is a mutable holder, filled either through the three-argument
 * constructor or through the setters.
 */
package com.belnolix.devicelib.bikecomputer.api.entity;

/**
 * 删除文件的组合设置类
 */
public class DeleteFileSetting {

    private String fileName; //要删除的文件名
    /**
     * Starts false, like deleteFile, which gets Java's default; a setting built with the no-arg
     * constructor asks for nothing to be deleted until a flag is set.
     */
    private boolean deleteHistory = false; //删除历史记录标志
    private boolean deleteFile; //删除文件标志

    /**
     * Leaves fileName null and both flags false.
     */
    public DeleteFileSetting() {
    }

    public DeleteFileSetting(String fileName, boolean deleteHistory, boolean deleteFile) {
        this.fileName = fileName;
        this.deleteHistory = deleteHistory;
        this.deleteFile = deleteFile;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isDeleteHistory() {
        return deleteHistory;
    }

    public void setDeleteHistory(boolean deleteHistory) {
        this.deleteHistory = deleteHistory;
    }

    public boolean isDeleteFile() {
        return deleteFile;
    }

    public void setDeleteFile(boolean deleteFile) {
        this.deleteFile = deleteFile;
    }


    @Override
    public String toString() {
        // The printed label is FileToDeleteSetting rather than the class name, so searches in logs
        // must use that string.
        return "FileToDeleteSetting{" +
                "fileName='" + fileName + '\'' +
                ", deleteHistory=" + deleteHistory +
                ", deleteFile=" + deleteFile +
                '}';
    }
}
