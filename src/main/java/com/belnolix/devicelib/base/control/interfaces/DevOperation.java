/*
 * Declares the low-level GATT steps for one device: connect by MAC with a callback, disconnect,
 * close, toggle notifications for a DeviceUUID, write to a characteristic, and refresh the cache.
 */
package com.belnolix.devicelib.base.control.interfaces;

import android.bluetooth.BluetoothGattCallback;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.UUID;

/**
 * 蓝牙基本操作
 */

public interface DevOperation {


    //连接
    boolean connect(String macAddress, BluetoothGattCallback callback);

    //断开
    boolean disconnect();

    //关闭
    boolean closeDevice();


    //打开通道
    int notifyByUUID(DeviceUUID deviceUUID, boolean enable);

    boolean writeData(byte[] data, UUID serviceUUID, UUID characterUUID);

    boolean refreshDeviceCache();

}
