/*
 * Describes the heart rate strap's GATT channels: getUUIDMap lazily fills the inherited uuidMap
 * with three service and characteristic pairs under fixed string keys, building it on the first
 * call and reusing it afterwards. HeartRateMonitorController and HeartRateMonitorProtocol look
 * these keys up by name, so they must not change.
 */
package com.belnolix.devicelib.heartrate.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class HearRateMonitorDevice extends BleDevice {

	@Override
	public Map<String, DeviceUUID> getUUIDMap() {
		if (null == uuidMap) {
			uuidMap = new HashMap<String, DeviceUUID>();

			// 0x180D and 0x2A37 are the standard Bluetooth Heart Rate service and its Heart Rate
			// Measurement characteristic.
			DeviceUUID deviceUUID_2A37 = new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_180D_2A37", deviceUUID_2A37);
			
			DeviceUUID deviceUUID = new DeviceUUID("0000fa00-0000-1000-8000-00805f9b34fb", "0000fa20-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_FA00_FA20", deviceUUID);
			
			DeviceUUID deviceUUID1 = new DeviceUUID("0000fa00-0000-1000-8000-00805f9b34fb", "0000fa21-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_FA00_FA21", deviceUUID1);
		}
		return this.uuidMap;
	}

}
