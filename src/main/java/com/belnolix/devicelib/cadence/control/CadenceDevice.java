/*
 * Supplies the UUID table for a cadence sensor. The map is built on first request with one entry:
 * service 0x1816 and characteristic 0x2A5B in Bluetooth base-UUID form, stored under the key
 * CadenceController looks up.
 */
package com.belnolix.devicelib.cadence.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc:  蓝牙设备的UUID
 */
public class CadenceDevice extends BleDevice {

    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        if (uuidMap == null) {
            uuidMap = new HashMap<>();
            DeviceUUID deviceUUID1=new DeviceUUID("00001816-0000-1000-8000-00805f9b34fb","00002a5b-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_1816_2A5B", deviceUUID1);
        }
        return uuidMap;
    }
}
