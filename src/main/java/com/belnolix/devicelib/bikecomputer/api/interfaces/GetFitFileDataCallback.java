package com.belnolix.devicelib.bikecomputer.api.interfaces;

import com.belnolix.devicelib.bikecomputer.api.entity.FileInfo;

import java.util.List;

/**
 * 获取Fit文件的回调接口
 */
public interface GetFitFileDataCallback {

    /**
     * 获取到指定的Fit文件的回调方法
     * 当获取完指定文件的字符串内容，便通过此回调返回外部调用者
     *
     * @param fileName    指定的Fit文件名
     * @param fileContent 指定的Fit文件内容(字符串内容)
     */
    void onGotSpecifiedFile(String fileName, String fileContent);


    //当获取到文件列表信息时，便通过此回调返回外部调用者
    void onGotFileNameList(List<FileInfo> fileInfo);

}
