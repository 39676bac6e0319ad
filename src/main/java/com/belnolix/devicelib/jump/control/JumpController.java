/*
 * Jump-rope BLE controller. While the notification channels are being prepared, it marks the
 * ID_JUMP_FC00_FC25 entry of the device's UUID map as open. It does nothing once notifications
 * succeed.
 */
package com.belnolix.devicelib.jump.control;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;

/**
 * 跳绳控制器
 */
public class JumpController extends BleController {

	public JumpController(Context context) {
		super(context);
	}

	@Override
	public void afterNotifySuccess(BleDevice device) {

	}

	@Override
	public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice device) {
		// The key must be in the device's map, as JumpDevice puts it there; otherwise get returns
		// null and setConnectOpen throws NullPointerException.
		DeviceUUID uuidObj = device.getUUIDMap()
				.get("ID_JUMP_FC00_FC25");
		uuidObj.setConnectOpen(true);
	}

}
