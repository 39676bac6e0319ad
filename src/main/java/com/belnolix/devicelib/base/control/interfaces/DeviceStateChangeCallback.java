package com.belnolix.devicelib.base.control.interfaces;

/**
 * 设备状态改变接口
 */

public interface DeviceStateChangeCallback {

    /**
     * 状态改变回调
     * @param macAddress
     * @param deviceState
     */
    void onStateChange(String macAddress, int deviceState);

    //是否能写数据到设备
    void onEnableWriteToDevice(String macAddress, boolean isEnable);
}
