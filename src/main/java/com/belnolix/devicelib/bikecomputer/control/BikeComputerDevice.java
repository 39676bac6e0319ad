/*
 * Supplies the table of Bluetooth service and characteristic UUID pairs that this device type
 * uses. Each pair is looked up by a string key. The map is built on the first call to getUUIDMap
 * and kept in the uuidMap field it inherits from BleDevice.
 */
package com.belnolix.devicelib.bikecomputer.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * 码表设备
 */
public class BikeComputerDevice extends BleDevice {


    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // The map is filled only when the field is still null, so later calls return the same map
        // without rebuilding it.
        if (uuidMap == null) {
            uuidMap = new HashMap<>();
            // The full UUIDs are 16-bit ids expanded with the Bluetooth base UUID; 180D/2A37 are
            // the standard Heart Rate service and Heart Rate Measurement characteristic.
            uuidMap.put("ID_180D_2A37", new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb"));
            // Keys name the service and the characteristic by their short ids: "ID_FD00_FD19" maps
            // service 0000fd00-... to characteristic 0000fd19-....
            uuidMap.put("ID_FD00_FD19", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD1A", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd1a-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC22", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc22-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC21", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc21-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC20", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc20-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD18", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd18-0000-1000-8000-00805f9b34fb"));
        }
        // Returns the field itself, so a change a caller makes to the map is seen by every later
        // call.
        return uuidMap;
    }

}
