package com.belnolix.devicelib.base.control.interfaces;

import com.belnolix.devicelib.base.interfaces.BaseOperation;

/**
 * 主要定义用户操作蓝牙的基本指令
 */

public interface ControllerOperation extends BaseOperation{

    /**
     * Unlike DevOperation.writeData, the target here is picked by its id in the device's UUID map,
     * not by service and characteristic UUIDs.
     */
    boolean writeData(String uuidID, byte[] data);

    void setStateChangeCallback(DeviceStateChangeCallback deviceStateChangeCallback);

    void setCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback);

    void updateDeviceState(int state);
}
