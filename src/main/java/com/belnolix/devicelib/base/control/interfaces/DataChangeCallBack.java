package com.belnolix.devicelib.base.control.interfaces;

import java.util.UUID;

/**
 * 数据通信回调
 */

public interface DataChangeCallBack {

    /**
     * 从BLE收到数据
     * @param data
     * @param characterUUID
     */
    void onDataToApp(byte[] data, UUID characterUUID, String macAddress);


    /**
     * @param data
     * 从APP写数据到BLE BLE可以拦截改变这数据
     */
    boolean onDataToDevice(byte[] data, String uuidID);


}
