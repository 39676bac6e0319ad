/*
 * Callback through which a scanner reports each found BluetoothBean; BleScanner calls only
 * findDevice.
 */
package com.belnolix.devicelib.base.control.interfaces;

import com.belnolix.devicelib.base.control.entity.BluetoothBean;

/**
 * BLE扫描回调
 */

public interface BleScanCallBack {

    /**
     * 找到蓝牙设备
     */
     void findDevice(BluetoothBean bluetoothBean);


    void unFindDevice();

}
