/*
 * Supplies the Bluetooth service and characteristic UUID pairs the armband uses, keyed by
 * service_characteristic names. The map is built on the first call to getUUIDMap and the same
 * instance is returned afterwards.
 */
package com.belnolix.devicelib.armband.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * 手环设备
 */

public class ArmBandDevice extends BleDevice {
    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // uuidMap is inherited. It stays null until the first call, so the entries are created
        // only once per device object.
        if (null == uuidMap) {
            uuidMap = new HashMap<>();
            // ArmBandProtocol handles data from the 2a37 characteristic of this entry itself
            // instead of passing it to the protocol manager.
            uuidMap.put("ID_180D_2A37", new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD19", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD1A", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd1a-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC22", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc22-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC21", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc21-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC20", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc20-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD18", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd18-0000-1000-8000-00805f9b34fb"));
        }
        return uuidMap;
    }
}
