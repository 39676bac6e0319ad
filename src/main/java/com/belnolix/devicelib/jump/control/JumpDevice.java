/*
 * Supplies the jump rope's UUID map, built on the first request and then kept in the inherited
 * uuidMap field. The map holds the single entry that JumpController opens.
 */
package com.belnolix.devicelib.jump.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备类
 *
 */
public class JumpDevice extends BleDevice {

	@Override
	public Map<String, DeviceUUID> getUUIDMap() {
		if (null == uuidMap) {
			uuidMap = new HashMap<String, DeviceUUID>();
			uuidMap.put("ID_JUMP_FC00_FC25", new DeviceUUID(
					"8fc3fc00-f21d-11e3-976c-0002a5d5c51b",
					"8fc3fc25-f21d-11e3-976c-0002a5d5c51b"));
		}

		return uuidMap;
	}

}
