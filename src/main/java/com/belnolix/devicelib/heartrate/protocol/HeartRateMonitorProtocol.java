/*
 * Turns notifications from a heart rate strap into RTHeartRate records and answers the strap on
 * its write channel. onDataToApp routes each frame by characteristic: 2A37 yields one live
 * reading, while FA20 frames first get any reply from replyHeartRateBelt and then drive the
 * history sync. History frames build a group string in tempHeartRateData across sub-packages, and
 * each finished group goes into heartRateDataCollection. The end frame turns all groups into timed
 * readings, closes FA20 notifications and resets the collection. Results leave through
 * onAnalyzedData under DOWNLOAD_CMDID, and replies go out through onDataToDevice to ID_FA00_FA21.
 */
package com.belnolix.devicelib.heartrate.protocol;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * <p>
 * Title: HearRateMonitorProtocol
 * </p> 心率带数据协议解析类 心率带连上后返回实时心率数据。进行心率带历史数据协议解析。
 */

public class HeartRateMonitorProtocol extends CommonProtocol {

	private static final String TAG = HeartRateMonitorProtocol.class.getSimpleName();
	/** 同步数据 */
	private List<String> heartRateDataCollection;
	/** 同步数据每组心率 */
	private StringBuffer tempHeartRateData;
	/** 子心率分包开始 */
	public static final int HEARTRATE_HISTORY_SUBPACKAGE_START = 0X01;
	/** 子心率分包结束 */
	public static final int HEARTRATE_HISTORY_SUBPACKAGE_END = 0X05;
	/** 心率分包开始 */
	public static final int HEARTRATE_HISTORY_DATA_START = 0X08;
	/** 心率分包结束 */
	public static final int HEARTRATE_HISTORY_DATA_END = 0X06;

	public HeartRateMonitorProtocol(){
		heartRateDataCollection = new ArrayList<String>();
		tempHeartRateData = new StringBuffer();
	}

	@Override
	public void onDataToApp(byte[] datas, UUID character, String macAddress) {
		// UUID.toString yields lowercase text, so the case labels must stay lowercase; frames from
		// any other characteristic are ignored.
		switch (character.toString()) {
			case "00002a37-0000-1000-8000-00805f9b34fb":
				handleRealTimeHeartRate(macAddress, datas);
				break;
			// The reply runs before history handling, so a time request (low nibble 2) is answered
			// even though the switch in handleNRTHeartRateDatas ignores it.
			case "0000fa20-0000-1000-8000-00805f9b34fb":
				//接口回复心率带返回标识
				replyHeartRateBelt(datas);
				handleNRTHeartRateDatas(macAddress, datas, HexUtil.encodeHexStr(datas));
				break;
		}
	}

	@Override
	public void pushAPPDataToAnalyzer(int cmd, int key, Object data) {
	}

	/**
	 * 处理实时心率数据
	 */
	private void  handleRealTimeHeartRate(String macAddress, byte[] values){
		// Needs at least two bytes: byte 0 is skipped and byte 1 is read as the rate. The
		// timestamp is the phone's UTC time on arrival, not a value from the strap.
		if ( values != null) {
			//心率
			int heartbeat = HexUtil.byteArrayToInt(values[1]);
			long leaveTime = TimeUtils.getNowTimeUtc() ;
			RTHeartRate rtHeartRate = new RTHeartRate(macAddress,heartbeat, leaveTime);
			onAnalyzedData(HRMonotorMarco.CmdID.DOWNLOAD_CMDID,  HRMonotorMarco.Key.DOWNLOAD_RT_HEARRATE_KEY, rtHeartRate);
		}
	}
	/**
	 * 历史数据 1.组同步数据：子包开始0X01-结束0X05 2.心率同步数据：开始0X08-结束0X06
	 * 
	 * @param result
	 */
	protected void handleNRTHeartRateDatas(String macAddress, byte[] result, String value) {
		// Dispatches on the low nibble of byte 0: 8 carries history data, 6 ends the sync, and any
		// other value does nothing here.
		int lowbyte = Utils.getLowBit4(result[0]);
		switch (lowbyte) {
		// 0x08 返回的数据值有效数据。需要存储
			case HeartRateMonitorProtocol.HEARTRATE_HISTORY_DATA_START:
				// With two hex characters per byte, this substring drops bytes 0 and 1 (frame type
				// and sub-package number) and the final byte.
				collectHistoryData(result, value.substring(4, value.length() - 2));
				break;
			case HeartRateMonitorProtocol.HEARTRATE_HISTORY_DATA_END:
				byte[] reply = getReplyX0E0(result);
				onDataToDevice(reply, "ID_FA00_FA21");
				LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "同步历史数据完成，关闭通道并解析数据");
				LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "心率带关闭历史数据通道");
				//同步数据完成后关闭通道
				DeviceUUID deviceUUID_20a = new DeviceUUID("0000fa00-0000-1000-8000-00805f9b34fb", "0000fa20-0000-1000-8000-00805f9b34fb");
				// Only FA20 notifications are switched off, and only after the end frame has been
				// acknowledged.
				controllerOperation.notifyByUUID(deviceUUID_20a, false);
				//解析历史心率数据
				List<RTHeartRate> analysisData = analysisHeartRateHistoryData(macAddress);
				onAnalyzedData(HRMonotorMarco.CmdID.DOWNLOAD_CMDID, HRMonotorMarco.Key.DOWNLOAD_NRT_HEARRATE_KEY, analysisData);
				// The reset happens after parsing; the list already handed out is a separate one
				// built by analysisHeartRateHistoryData, so it is unaffected.
				heartRateDataCollection = new ArrayList<String>();
				break;
		}
	}
	/**
	 * 解析心率带历史数据
	 * @return
	 */
	private List<RTHeartRate> analysisHeartRateHistoryData(String macAddress) {
		List<RTHeartRate> analysisData = new ArrayList<RTHeartRate>();
		// An empty collection gives an empty list.
		for (int i = 0; i < heartRateDataCollection.size(); i++) {
			LogUtils.w(TAG, BleConstanst.SDK_PROTOCOL, "第" + (i + 1) + "組：" + heartRateDataCollection.get(i));
			byte[] oneGroup = HexUtil.hexStringToBytes(heartRateDataCollection.get(i).replace(" ", ""));
			// UTC
			long preTime = HexUtil.byteArrayToLong(oneGroup[0], oneGroup[1], oneGroup[2], oneGroup[3]);
			// Shifts the stamp by the local zone plus DST offset in seconds; for example, 1000000
			// in a UTC+8 zone becomes 971200.
			long PreUtc = preTime - getZome();
			for (int j = 4; j < oneGroup.length; j++) {
				// Readings are 6 seconds apart: byte 4 falls at the start time, byte 5 at +6 and
				// byte 7 at +18.
				long leaveTime = PreUtc + (60 / 10) * (j - 4);
				int heartbeat = HexUtil.byteArrayToInt(oneGroup[j]);
				RTHeartRate rtHeartRate = new RTHeartRate(macAddress,heartbeat, leaveTime);
				analysisData.add(rtHeartRate);
			}
		}
		return analysisData;
	}

	/**
	 * 获取当前地区的时区
	 * 
	 * @return
	 */
	private int getZome() {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Daylight saving is kept in DST_OFFSET, so both are added, as in the time sent to the
		// strap. Dividing by 1000 turns milliseconds into seconds.
		return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
	}

	/**
	 * 设置回复心率带
	 * @param datas
	 */
	private void replyHeartRateBelt(byte[] datas){
		// Compares the whole byte, so only 0x01 itself gets this fixed reply; the branch below
		// tests only the low nibble, and since 0x01 has low nibble 1, a frame triggers at most one
		// reply.
		if (datas[0] == 0X01) {
			String replyStr = "E1 00 03 4A 1E AA 14 01 00 27 10 42";
			String cmd = replyStr.replace(" ", "");
			byte[] replyData = HexUtil.hexStringToBytes(cmd);
			onDataToDevice(replyData, "ID_FA00_FA21");
		}
		if ((datas[0] & 0x0f) == 0x02) {
			// 取本地UTC时间
			long utc = TimeUtils.getLocalUTC();
			// 高8位
			long byte0 = utc / (256 * 256 * 256);
			// 次8位
			long byte1 = (utc % (256 * 256 * 256)) / (256 * 256);
			// 次8位
			long byte2 = (utc % (256 * 256)) / 256;
			// 低8位
			long byte3 = utc % 256;
			// Frame layout: E2 01, then four time bytes from high to low, then a checksum.
			byte[] replybyte = new byte[7];
			replybyte[0] = (byte) 0xe2;
			replybyte[1] = (byte) 0x01;
			replybyte[2] = (byte) byte0;
			replybyte[3] = (byte) byte1;
			replybyte[4] = (byte) byte2;
			replybyte[5] = (byte) byte3;
			int byteSum = 0;
			// Sums bytes 0 to 5 as unsigned values (0xE2 reads as -30 and becomes 226). For
			// example, utc 0x01020304 gives 226+1+1+2+3+4 = 237, so the checksum is 0xED.
			for (int i = 0; i <= replybyte.length - 2; i++) {
				int tem = replybyte[i];
				if (tem < 0) {
					tem += 256;
				}
				byteSum = byteSum + tem;
			}
			replybyte[6] = (byte) (byteSum & 0xff);
			onDataToDevice(replybyte, "ID_FA00_FA21");
		}
		
	}
	
	/**
	 * 1.收集心率数据 2.发送确认同步
	 * 
	 * @param datas
	 * @param needStoreData
	 */
	private void collectHistoryData(byte[] datas, String needStoreData) {
		// 子包顺序码
		int subpackageID = HexUtil.byteArrayToInt(datas[1]);
		// 首包第一子包，清空上次保存字符串
		if (subpackageID == HEARTRATE_HISTORY_SUBPACKAGE_START) {
			// Sub-package 1 starts a new group; since 1 is not the end ID, its payload is still
			// appended in the else branch.
			tempHeartRateData = new StringBuffer();
		}
		// 最后子包，发送同步确认，存储同步数据
		if (subpackageID == HEARTRATE_HISTORY_SUBPACKAGE_END) {
			// The end sub-package only closes the group: it is acknowledged and the buffer is
			// stored, but its own payload is not appended. The buffer is cleared only by the next
			// sub-package 1.
			byte[] reply = getReplyX0E0(datas);
			onDataToDevice(reply, "ID_FA00_FA21");
			heartRateDataCollection.add(tempHeartRateData.toString());
		} else {
			// 中间子包拼接好字符串
			tempHeartRateData.append(needStoreData);
		}
	}

	/**
	 * 拼接回复的data数据
	 * 
	 * @param data
	 * @return
	 */
	private byte[] getReplyX0E0(byte[] data) {
		// 确认同步数据status
		int agreeSync = (data[0] & 0xf0) >> 4;
		// Echoes the high nibble of the frame's first byte; for example, 0x16 gives E0 01 00
		// followed by the checksum.
		byte[] reply = new byte[4];
		reply[0] = (byte) 0xe0;
		reply[1] = (byte) agreeSync;
		reply[2] = 0;
		// The checksum is computed while byte 3 is still zero.
		reply[3] = Utils.getSumFromByteArray(reply);
		return reply;
	}
	
	@Override
	public void initProtocol() {
		
	}
}
