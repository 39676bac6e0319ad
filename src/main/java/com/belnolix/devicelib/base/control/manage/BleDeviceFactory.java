/*
 * Turns a BaseDevice's type into a new device-specific BleDevice controller and copies the type,
 * MAC address and name onto it. The factory keeps no state, so each call returns a fresh object.
 * Callers must handle a null result.
 */
package com.belnolix.devicelib.base.control.manage;

import com.belnolix.devicelib.armband.control.ArmBandDevice;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.bikecomputer.control.BikeComputerDevice;
import com.belnolix.devicelib.cadence.control.CadenceDevice;
import com.belnolix.devicelib.heartrate.control.HearRateMonitorDevice;
import com.belnolix.devicelib.jump.control.JumpDevice;
import com.belnolix.devicelib.kettlebell.control.KettleBellDevice;
import com.belnolix.devicelib.scale.control.ScaleDevice;

/**
 * 获取设备控制类工厂
 */
public class BleDeviceFactory {

    public static BleDevice newInstance(BaseDevice baseDevice) {
        BleDevice bleDevice = null;
        // A DeviceType with no case here leaves bleDevice null. Because this is a switch on an
        // enum, a null device type throws NullPointerException before any case is tried.
        switch (baseDevice.getDeviceType()) {
            case Scale:
                bleDevice = new ScaleDevice();
                break;
            case HRMonitor:
                bleDevice = new HearRateMonitorDevice();
                break;
            case Cadence:
                bleDevice = new CadenceDevice();
                break;
            case Jump:
                bleDevice = new JumpDevice();
                break;
            case ArmBand:
                bleDevice = new ArmBandDevice();
                break;
            case KettleBell:
                bleDevice = new KettleBellDevice();
                break;
            case BikeComputer:
                bleDevice = new BikeComputerDevice();
                break;

        }
        // The fields are copied only onto a created controller, so an unmatched type returns null
        // with nothing set.
        if (bleDevice != null) {
            bleDevice.setDeviceType(baseDevice.getDeviceType());
            bleDevice.setMacAddress(baseDevice.getMacAddress());
            bleDevice.setName(baseDevice.getName());

        }
        return bleDevice;
    }

}
