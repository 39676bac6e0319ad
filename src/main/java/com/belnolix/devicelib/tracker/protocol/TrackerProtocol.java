/*
 * Routes a band's traffic to either the new-protocol ProtocolManager or an OldTrackerProtocol,
 * chosen per call by isNewProtocol(), and handles standard heart-rate notifications itself. Both
 * delegates are built in initProtocol with this object as their callbacks and share its
 * controllerOperation. On the new protocol, app commands pass a gate: until a device-support
 * report arrives, only handshake commands go out. After it arrives, reminder and Android-message
 * commands are dropped when the report marks the feature as 0. The support report and last sync
 * time are requested after password confirmation or a transport-layer version report.
 */
package com.belnolix.devicelib.tracker.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.UUID;

public class TrackerProtocol extends CommonProtocol {
	private static final String TAG = TrackerProtocol.class.getSimpleName();
	private ProtocolManager protocolManager;
	private OldTrackerProtocol oldProtocol;
	/**
	 * Stays null until the device-support report arrives, and while it is null
	 * checkDeviceIsSupport accepts every command.
	 */
	private DeviceSupportEntity deviceSupport = null;
	/**
	 * Set once the support report is parsed. Until then checkIsIntercept blocks everything except
	 * the handshake commands.
	 */
	private boolean isProtocolReady = false;
	/**
	 * Starts true, so a transport-layer version report triggers the support and sync-time requests
	 * even before any password confirmation.
	 */
	private boolean isPairedSuccess = true;

	public TrackerProtocol() {
		super();
	}

	public TrackerProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
		super(protocolDataCallback, dataChangeCallBack);
	}

	@Override
	public void initProtocol() {
		// Each delegate receives this object as both callbacks and the same controllerOperation,
		// so their parsed results come back here.
		protocolManager = new ProtocolManager(this, this);
		protocolManager.setControllerOperation(controllerOperation);
		protocolManager.initProtocol();
		LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "手环创建协议对象");
		oldProtocol = new OldTrackerProtocol(this, this);
		oldProtocol.setControllerOperation(controllerOperation);
		oldProtocol.initProtocol();

	}

	@Override
	public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
		// Old-protocol commands skip the readiness and support gate and go straight to the old
		// delegate.
		if (isNewProtocol()) {
			if (!isInterceptCommand(cmdid, key)) {

				protocolManager.pushAPPDataToAnalyzer(cmdid, key, object);
				// After the confirm-password command is forwarded, the support and last-sync
				// requests follow. They re-enter this method with keys that checkIsIntercept lets
				// through, and since neither is the confirm key, the recursion stops there.
				if (cmdid == ProtocolMarco.cmd.UPLOAD_SET_CMDID && key == ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY) {
					LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
					isPairedSuccess = true;
					getDeviceoriginalData();

				}
			}
		} else {
			oldProtocol.pushAPPDataToAnalyzer(cmdid, key, object);
		}
	}

	@Override
	public void onDataToApp(byte[] values, UUID characterUUID, String mac) {
		// 处理心率特征
		if ("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(characterUUID.toString())) {
			handleRealTimeHeartRate(mac, values);
		} else {
			if (isNewProtocol()) {
				protocolManager.onDataToApp(values, characterUUID, mac);
			} else {
				oldProtocol.onDataToApp(values, characterUUID, mac);
			}
		}
	}

	@Override
	public void onAnalyzedData(int cmdid, int key, Object object) {

		// The superclass sees every result before the support and version keys are handled here.
		super.onAnalyzedData(cmdid, key, object);

		switch (cmdid) {
		case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
			onParseRecieveGetRtDataHandle(cmdid, key, object);

			break;
		case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID:
			onParseRecieveVersionHandle(key, object);

			break;
		}
	}

	/**
	 * 实时心率解析
	 */
	private void handleRealTimeHeartRate(String mac, byte[] data) {
		if (data != null) {
			// Byte 0 of a Heart Rate Measurement value holds flags, so the rate is read from byte
			// 1. The result goes straight to protocolDataCallback, bypassing this class's
			// onAnalyzedData.
			int heart = HexUtil.byteArrayToInt(data[1]);
			RTHeartRate heartRate = new RTHeartRate(mac, heart, TimeUtils.getNowTimeUtc());
			protocolDataCallback.onAnalyzedData(ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID, ProtocolMarco.key.DOWNLOAD_RT_UNIVERSAL_HEART_RATE_KEY, heartRate);
		}
	}

	private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {

		switch (key) {

		case ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY:
			// Storing the report both enables the support checks and lifts the readiness block for
			// all later commands.
			deviceSupport = (DeviceSupportEntity) object;
			isProtocolReady = true;
			break;

		default:
			break;

		}

	}

	private boolean isInterceptCommand(int cmdid, int key) {
		// Readiness is checked before support, so an unready link blocks even commands the device
		// supports.
		boolean intercept = true;
		LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV,
				BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdid + "  Key==" + key);
		if (checkIsIntercept(cmdid, key)) {
			LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
			intercept = true;
		} else if (!checkDeviceIsSupport(cmdid, key)) {
			LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
			intercept = true;
		} else {
			intercept = false;
		}
		return intercept;
	}

	private boolean checkDeviceIsSupport(int cmdid, int key) {

		boolean isSupport = true;
		// Only set and Android-message commands are checked against the report; all other command
		// ids pass.
		if (deviceSupport != null) {
			switch (cmdid) {
			case ProtocolMarco.cmd.UPLOAD_SET_CMDID:
				isSupport = checkRemindSupport(key);
				break;
			case ProtocolMarco.cmd.UPLOAD_ANDRIOD_MSG_CMDID:
				isSupport = checkAndroidSupport(key);
				break;

			}

		}
		return isSupport;
	}

	private boolean checkAndroidSupport(int key) {
		boolean isSupport = false;
		switch (key) {
		case ProtocolMarco.key.UPLOAD_ANDROID_CALL_KEY:
			int telephone = deviceSupport.getRemind().getTelephone();
			int callMsgShow = deviceSupport.getRemind().getCallMsgShow();
			// A call is allowed if either the telephone flag or the call-message flag is nonzero.
			// For example, telephone 0 and callMsgShow 1 passes.
			if (telephone == 0 && callMsgShow == 0) {
				Log.e(TAG, "设备不支持电话或来电提醒，下发无效");
				isSupport = false;
			} else {
				isSupport = true;
			}
			break;
		case ProtocolMarco.key.UPLOAD_ANDROID_MESSAGE_KEY:
			int messageRemind = deviceSupport.getRemind().getMessageRemind();
			if (messageRemind == 0) {
				Log.e(TAG, "设备不支持Android消息显示，下发无效");
			}
			isSupport = messageRemind != 0 ? true : false;
			break;
		// Android-message keys not listed above are never filtered.
		default:
			isSupport = true;
			break;
		}
		return isSupport;
	}

	private boolean checkRemindSupport(int key) {
		boolean isSupport = false;
		switch (key) {
		case ProtocolMarco.key.UPLOAD_SET_ALARM_REMIND_KEY:

			int alarmReimd = deviceSupport.getRemind().getAlarmReimd();
			if (alarmReimd == 0) {
				Log.e(TAG, "设备不支持闹钟提醒，设置无效");
			}
			isSupport = alarmReimd != 0 ? true : false;

			break;

		case ProtocolMarco.key.UPLOAD_SET_MOVE_TIME_KEY:
			int longSeate = deviceSupport.getRemind().getLongSeate();

			if (longSeate == 0) {
				Log.e(TAG, "设备不支持久坐提醒，设置无效");
			}
			isSupport = longSeate != 0 ? true : false;

			break;

		case ProtocolMarco.key.UPLOAD_SET_WATER_TIME_KEY:
			int drinkWater = deviceSupport.getRemind().getDrinkWater();
			if (drinkWater == 0) {
				Log.e(TAG, "设备不支持喝水提醒，设置无效");
			}
			isSupport = drinkWater != 0 ? true : false;

			break;

		case ProtocolMarco.key.UPLOAD_SET_ALARM_TIME_REMIND_KEY:
			int alarmShow = deviceSupport.getRemind().getAlarmShow();
			if (alarmShow == 0) {
				Log.e(TAG, "设备不支持闹钟信息展示，设置无效");
			}
			isSupport = alarmShow != 0 ? true : false;

			break;

		// The combined health reminder passes if either drink-water or long-sit is supported,
		// unlike the single-feature keys above.
		case ProtocolMarco.key.UPLOAD_SET_HEALTH_REMIND_KEY:

			int drink = deviceSupport.getRemind().getDrinkWater();
			int seate = deviceSupport.getRemind().getLongSeate();
			if (drink == 0 && seate == 0) {
				Log.e(TAG, "设备不支持喝水提醒和久坐，设置无效");
				isSupport = false;
			} else {
				isSupport = true;
			}

			break;
		default:
			isSupport = true;
			break;
		}

		return isSupport;
	}

	private boolean checkIsIntercept(int cmdid, int key) {
		boolean intercept = true;
		// The command starts as blocked until the link is ready, and the cases below unblock the
		// handshake keys regardless. For example, before the report, a set command with the alarm
		// key stays blocked while the send-password key passes.
		if (!isProtocolReady) {
			intercept = true;
		} else {
			intercept = false;
		}

		switch (cmdid) {

		case ProtocolMarco.cmd.UPLOAD_SET_CMDID:

			if (key == ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY) {
				intercept = false;
			}
			if (key == ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY) {
				intercept = false;
			}
			break;
		case ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID:
			if (key == ProtocolMarco.key.UPLOAD_GET_LAST_SYNC_UTC_KEY) {
				intercept = false;
			}
			if (key == ProtocolMarco.key.UPLOAD_GET_DEVICE_SUPPORT_KEY) {
				intercept = false;
			}

			break;
		// Command id 5 is never blocked, whether or not the link is ready.
		case 5:
			intercept = false;

			break;
		default:
			break;

		}
		return intercept;
	}

	private void onParseRecieveVersionHandle(int key, Object object) {
		switch (key) {
		case ProtocolMarco.key.DOWNLOAD_TRANS_LAYER_VERSION_KEY:
			int trLayerversion = (Integer) object;
			LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + trLayerversion);
			// Each version report repeats both requests while isPairedSuccess is true.
			if (isPairedSuccess) {
				getDeviceoriginalData();
			}
			break;

		}
	}

	/**
	 * The support request is issued before the last-sync request.
	 */
	private void getDeviceoriginalData() {

		LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取设备支持类型");
		getSupport();
		LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取上次同步是时间");
		LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取上次同步是时间");
		getSyncLastUtc();

	}

	/**
	 * This request goes through pushAPPDataToAnalyzer like any app command. Its key is whitelisted
	 * in checkIsIntercept, so it passes before the link is ready.
	 */
	public void getSupport() {
		pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID, ProtocolMarco.key.UPLOAD_GET_DEVICE_SUPPORT_KEY, null);
	}

	public void getSyncLastUtc() {
		pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID, ProtocolMarco.key.UPLOAD_GET_LAST_SYNC_UTC_KEY, null);
	}

}
