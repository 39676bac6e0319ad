package com.belnolix.devicelib.base.api.interfaces;

import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.interfaces.BaseOperation;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;

/**
 * What a device manager offers the app beyond the base operations: listener registration for
 * system Bluetooth checks, connection state and the device version. Each returns false for a null
 * listener, and otherwise whether the set changed.
 */
public interface ManageOperation extends BaseOperation {

    boolean registerCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback);

    boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback);

    boolean registerStateChangeCallback(DeviceStateChangeCallback stateChangeCallback);

    boolean unregistStateChangeCallback(DeviceStateChangeCallback stateChangeCallback);

    boolean registerGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback);

    boolean unregisterGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback);
}
