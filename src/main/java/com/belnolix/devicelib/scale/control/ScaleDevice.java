/*
 * Describes a scale as a BLE device whose UUID map is built on the first getUUIDMap call and
 * returned again on later calls.
 */
package com.belnolix.devicelib.scale.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class ScaleDevice extends BleDevice {
    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // Each entry pairs two 128-bit UUIDs built on the Bluetooth base UUID, and protocol code
        // finds them by these string keys; for example, OldScaleProtocol writes to "ID_FC00_FC23".
        if(uuidMap == null){
            uuidMap = new HashMap<>();
            uuidMap.put("ID_FD00_FD19", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD1A", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd1a-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC22", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc22-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC23", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc23-0000-1000-8000-00805f9b34fb"));
        }
        return uuidMap;
    }
}
