/*
 * Drives bands that speak the older protocol: raw notifications go to an OldProtocolDataAnalyze
 * built in initProtocol, and app commands become device writes or notification toggles. A history
 * fetch clears the analyzer, then enables notification on a fixed service and characteristic pair.
 * When an analyzed result carries the history-end key, the same pair is disabled before the result
 * is passed up. initProtocol must run before any data arrives, because the analyzer field starts
 * null.
 */
package com.belnolix.devicelib.tracker.protocol;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.tracker.protocol.entity.BleCallRemindCmd;
import com.belnolix.devicelib.tracker.protocol.entity.OldProtocolDataAnalyze;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

public class OldTrackerProtocol extends CommonProtocol {
	private static final String TAG = OldTrackerProtocol.class.getSimpleName();
	private OldProtocolDataAnalyze dataAnalyzer = null;

	public OldTrackerProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
		super(protocolDataCallback, dataChangeCallBack);
	}

	@Override
	public void initProtocol() {
		// The analyzer receives this object as both of its callbacks, so its results can come back
		// through onAnalyzedData below.
		dataAnalyzer = new OldProtocolDataAnalyze(this, this);
	}

	@Override
	public void onDataToApp(byte[] values, UUID characterUUID, String mac) {
		// The analyzer always gets a user object, and a default TrackerUser is used when the
		// manager has none. sleepTime is passed exactly as returned, null included.
		TrackerUser userinfo = TrackerManager.getInstance().getUserinfo();
		UserSleepTime sleepTime = TrackerManager.getInstance().getSleepTime();
		if (userinfo == null) {
			userinfo = new TrackerUser();
		}
		dataAnalyzer.analyzeData(values, sleepTime, userinfo);
	}

	@Override
	public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
		switch (cmdid) {
		case ProtocolMarco.cmd.UPLOAD_ANDRIOD_MSG_CMDID:
			Array.AndroidCallInfo info = (Array.AndroidCallInfo) object;
			LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环下发来电提醒==" + info.toString());
			// A ctrlCode of 0 selects the reject command; any other value sends the incoming-call
			// command.
			byte[] callcoming = info.ctrlCode == 0 ? BleCallRemindCmd.sendCommingCallReject()
					: BleCallRemindCmd.sendCommingCall();
			onDataToDevice(callcoming, "ID_FD00_FD18");
			break;

		case ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID:
			handlerHistoryCommand(key);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取历史数据
	 */
	private void handlerHistoryCommand(int key) {

		switch (key) {
		case ProtocolMarco.key.UPLOAD_GET_NRT_ALL_DATA_KEY:
			// Analyzer state is cleared before notifications are enabled, so records from an
			// earlier fetch are not mixed into this one.
			dataAnalyzer.clearData();

			LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环获取历史数据--");
			DeviceUUID deviceUUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb",
					"0000fc20-0000-1000-8000-00805f9b34fb");
			controllerOperation.notifyByUUID(deviceUUID, true);
			break;
		default:
			break;

		}

	}

	@Override
	public void onAnalyzedData(int cmdId, int key, Object object) {
		// Only the history-end result closes the channel. Every result, this one included, is
		// still forwarded to the superclass.
		if (cmdId == ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID && key == ProtocolMarco.key.DOWNLOAD_NRT_END_KEY) {
			LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环关闭历史数据通道");
			DeviceUUID deviceUUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb",
					"0000fc20-0000-1000-8000-00805f9b34fb");
			controllerOperation.notifyByUUID(deviceUUID, false);
		}
		super.onAnalyzedData(cmdId, key, object);
	}
}
