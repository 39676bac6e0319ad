package com.belnolix.devicelib.base.control.entity;

import android.bluetooth.BluetoothDevice;

import com.belnolix.devicelib.base.entity.DeviceType;

/**
 * One scan result: the device, its signal strength, its advertisement record (null for bonded
 * devices) and the device type whose name filter it matched (null without one).
 */
public class BluetoothBean {

    private BluetoothDevice bleDevice;

    private int rssi;

    private byte[] scanRecord;

    private DeviceType deviceType;

    public BluetoothBean() {
    }

    public BluetoothBean(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
        this(bleDevice, rssi, scanRecord, null);
    }

    public BluetoothBean(BluetoothDevice bleDevice, int rssi, byte[] scanRecord, DeviceType deviceType) {
        this.bleDevice = bleDevice;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.deviceType = deviceType;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}
