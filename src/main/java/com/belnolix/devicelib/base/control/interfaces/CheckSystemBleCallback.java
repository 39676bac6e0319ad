package com.belnolix.devicelib.base.control.interfaces;

/**
 * 观察系统蓝牙状态的回调
 */

public interface CheckSystemBleCallback {
    //系统本身变化 调用
    void onBleSwitchedBySystem(boolean isOn);

    //检测BLE为关闭 调用
    void onRequestSwitchOnBle();
}
