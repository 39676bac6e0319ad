/*
 * Declares one step: connect to a BluetoothDevice with the given GATT callback and return the
 * resulting BluetoothGatt.
 */
package com.belnolix.devicelib.base.control.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

/**
 * BLE连接接口
 */

public interface BleDeviceOperation {

     BluetoothGatt connect(BluetoothDevice device, BluetoothGattCallback bluetoothGattCallback);

}
