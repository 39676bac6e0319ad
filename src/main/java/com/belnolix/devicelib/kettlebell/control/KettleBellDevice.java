/*
 * Supplies the table of service/characteristic UUID pairs a kettlebell connection works with,
 * keyed by short IDs of the form ID_<service>_<characteristic> that KettleBellController looks up
 * by name. Each full UUID places a 16-bit identifier inside the Bluetooth base UUID; for example,
 * key ID_FD00_FD1A maps service 0000fd00-… to characteristic 0000fd1a-….
 */
package com.belnolix.devicelib.kettlebell.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class KettleBellDevice extends BleDevice {

    @Override
    public Map<String, DeviceUUID> getUUIDMap() {

        // The map is built lazily on the first call and cached in the inherited uuidMap field.
        // Later calls therefore return the same map and the same DeviceUUID objects, whose
        // connectOpen flags the controller sets.
        if (uuidMap == null){
            uuidMap =  new HashMap<>();
            // Service 180D with characteristic 2A37 is the standard Bluetooth Heart Rate
            // Measurement pair; KettleBellProtocol recognises its notifications by this
            // characteristic string.
            DeviceUUID heartUUID = new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_180D_2A37", heartUUID);

            DeviceUUID fdUUID = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd19-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FD00_FD19", fdUUID);

            DeviceUUID fd1aUUID = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd1a-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FD00_FD1A", fd1aUUID);

            DeviceUUID fc22UUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc22-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FC00_FC22", fc22UUID);

            DeviceUUID fc21UUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc21-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FC00_FC21", fc21UUID);

            DeviceUUID fc20UUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc20-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FC00_FC20", fc20UUID);

            DeviceUUID fd18UUID = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd18-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FD00_FD18", fd18UUID);

        }
        return uuidMap;
    }


}
