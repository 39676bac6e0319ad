/*
 * Supplies the cadence-specific hooks of BleController. Before notifications are enabled it flags
 * the single cadence characteristic to be opened, and it does nothing once they succeed.
 */
package com.belnolix.devicelib.cadence.control;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;

/**
 * Desc:  处理蓝牙底层的控制的类
 */
public class CadenceController extends BleController {

    public CadenceController(Context context) {
        super(context);
    }

    @Override
    public void prepareNotifyChannel(BluetoothGatt bluetoothGatt, BleDevice bleDevice) {
        // Relies on the device's UUID map holding this key, as CadenceDevice's does; for a device
        // without it, get returns null and setConnectOpen throws.
        DeviceUUID deviceUUID = bleDevice.getUUIDMap().get("ID_1816_2A5B");
        deviceUUID.setConnectOpen(true);
    }

    @Override
    public void afterNotifySuccess(BleDevice bleDevice) {
        // do nothing
    }
}
