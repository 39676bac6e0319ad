package com.belnolix.devicelib.base.entity;

/**
 * A BLE device as the app names it: type, name and MAC address. The address is kept in upper
 * case, the form BluetoothAdapter.getRemoteDevice accepts and GATT callbacks report.
 */
public class BaseDevice {

    private DeviceType deviceType;

    private String name;

    /**
     * Read and written directly by BleDevice; the setter below keeps the same field.
     */
    protected String macAddress;

    public BaseDevice() {
    }

    public BaseDevice(DeviceType deviceType, String deviceName, String bleAddress) {
        this.deviceType = deviceType;
        this.name = deviceName;
        setMacAddress(bleAddress);
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress == null ? null : macAddress.toUpperCase();
    }
}
