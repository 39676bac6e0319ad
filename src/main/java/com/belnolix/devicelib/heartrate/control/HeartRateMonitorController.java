/*
 * Heart rate strap version of BleController: before notifications start, it marks the FA20 history
 * channel and the standard 2A37 measurement channel as open in the device's UUID map, and it needs
 * no follow-up once notifications succeed.
 */
package com.belnolix.devicelib.heartrate.control;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;

import java.util.Map;

public class HeartRateMonitorController  extends BleController{


	public HeartRateMonitorController(Context context){
		super(context);
	}
	
	@Override
	public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice bleDevice) {
		// Both keys must be present, as HearRateMonitorDevice builds them; a missing key returns
		// null and setConnectOpen then throws a NullPointerException.
		Map<String, DeviceUUID> uuids = bleDevice.getUUIDMap();
		//第一梯队通道准备：notify-fa20
		DeviceUUID deviceUUID_fa20 = uuids.get("ID_FA00_FA20");
		deviceUUID_fa20.setConnectOpen(true);
		//第一梯队通道准备：notify-2a37
		DeviceUUID deviceUUID_2a37 = uuids.get("ID_180D_2A37");
		deviceUUID_2a37.setConnectOpen(true);
	}

	@Override
	public void afterNotifySuccess(BleDevice bleDevice) {}

}
