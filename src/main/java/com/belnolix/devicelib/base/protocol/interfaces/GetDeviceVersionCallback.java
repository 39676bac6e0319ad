/*
 * Callback interface that receives a device firmware version as a plain int.
 */
package com.belnolix.devicelib.base.protocol.interfaces;

public interface GetDeviceVersionCallback {
    /**
     * 获取设备固件版本号
     */
    public void onGetDeviceVersion(int version);
}
