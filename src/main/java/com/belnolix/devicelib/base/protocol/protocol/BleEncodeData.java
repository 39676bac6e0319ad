/*
 * Builds outgoing request packets for a BLE wearable protocol, each as a byte array wrapped in an
 * EncodeDataType together with its used length and returned in a list. Every packet starts with
 * the same five-byte header: command id, protocol version, key, an acknowledgement mask, and a
 * length byte at index 4 that counts the value bytes after it. Each public method picks the
 * command id, then switches on the key to append that key's value bytes. Unrecognised keys produce
 * an empty list. Some optional fields are added only when bits of the shared
 * Array.deviceSurport.RemindField are set, so that field must be filled in before these methods
 * are called.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.content.Context;
import android.util.Log;

import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.EncodeDataType;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-instance state; each call builds its own buffer and list, so results from one call
 * never share a buffer with another call.
 */
public class BleEncodeData {
    private static final String TAG = BleEncodeData.class.getSimpleName();
    private static Context context = null;

    /**
     * Index of the length byte; its value is the byte count after it, computed as offset - 4 - 1,
     * so the five header bytes are never counted.
     */
    private static final int ENCODE_PKT_KEY_VAL_LEN_Pos = 4;
    /**
     * Written at index 4 by the get-style requests, where it leaves the value length at zero.
     */
    private static final int NO_NEED_ACK_MSK = 0;
    /**
     * Written at index 3 by set-style requests whose packets carry a value.
     */
    private static final int CONFIRM_ACK_MSK = 1;
    /**
     * Written at index 3 by requests that ask the device to send data back.
     */
    private static final int DATA_ACK_MSK = 2;

    /**
     * Pairs the buffer with the count of bytes actually used (offset), since fixed-size buffers
     * are longer than the packet they hold.
     */
    private void pushEncodeDataToList(List<EncodeDataType> dataTypesList, byte[] buf, int offset) {

        EncodeDataType encodeDataType = new EncodeDataType(offset, buf);
        dataTypesList.add(encodeDataType);
    }

    //(公共控制数据/手机->蓝牙)h包=key-val
    public List<EncodeDataType> encodePublicCtrlData(int ctrlKey, Object ctrlVal) {

        List<EncodeDataType> dataTypesList = new ArrayList<>();
        int offset = 0;
        // 30 bytes is the ceiling for every value below; the longest fixed layouts use 14 bytes,
        // and only the alarm text can push past it.
        byte[] buf = new byte[30];

        buf[offset++] = (byte) ProtocolMarco.cmd.UPLOAD_SET_CMDID;
        buf[offset++] = (byte) ProtocolMarco.HeadrTail.PROTOCOL_VERSION;
        // Bytes 0 to 2 are written before the switch, so every case only appends from index 3
        // onward.
        buf[offset++] = (byte) ctrlKey;

        switch (ctrlKey) {

            case ProtocolMarco.key.UPLOAD_SET_MESSAGE_REMIND_KEY: {

                Array.UploadCtrlSwitch ctrlSwitchMsg = (Array.UploadCtrlSwitch) ctrlVal;

                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                // Placeholder for the length byte at index 4; it is overwritten once the value is
                // complete.
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) (ctrlSwitchMsg.MsgSetting >> 8);//发送消息提醒消息
                buf[offset++] = (byte) ctrlSwitchMsg.MsgSetting;
                // Example: after the two setting bytes offset is 7, so the length is 7 - 4 - 1 =
                // 2, exactly the big-endian MsgSetting bytes.
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;
            case ProtocolMarco.key.UPLOAD_SET_ALARM_REMIND_KEY: {

                Array.UploadCtrlSwitch ctrlSwitchAlarm = (Array.UploadCtrlSwitch) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_ALARM_REMIND_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) ctrlSwitchAlarm.AlarmSetting;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;

            case ProtocolMarco.key.UPLOAD_SET_HEALTH_REMIND_KEY: {

                Array.UploadCtrlSwitch ctrlSwitchHealth = (Array.UploadCtrlSwitch) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEALTH_REMIND_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) ctrlSwitchHealth.HealthSetting;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;

            case ProtocolMarco.key.UPLOAD_SET_RT_DATA_REMIND_KEY: {

                Array.UploadCtrlSwitch ctrlSwitchRtData = (Array.UploadCtrlSwitch) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_RT_DATA_REMIND_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) ctrlSwitchRtData.RtDatSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "实时数据开关==" + ctrlSwitchRtData.RtDatSetting);
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "实时数据开关==" + ctrlSwitchRtData.RtDatSetting);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;

            case ProtocolMarco.key.UPLOAD_SET_ALARM_TIME_REMIND_KEY: {

                // A raw cast, so elements that are not UploadSettingAlarmTime only fail when read;
                // one packet is pushed per accepted alarm, and none if the list holds no accepted
                // alarm.
                List<Array.UploadSettingAlarmTime> alarmList = (List<Array.UploadSettingAlarmTime>) ctrlVal;

                for (int index = 0; index < alarmList.size(); index++) {

                    Array.UploadSettingAlarmTime alarmTime = alarmList.get(index);

                    // Alarms that are unavailable, or whose sequence number is 8 or more, are
                    // skipped without producing a packet.
                    if ((alarmTime.isAvailable == true) && (alarmTime.alarmSeq < 8)) {
                        // each alarm is encoded again from the start of the same buffer
                        int offset1 = 0;

                        buf[offset1++] = (byte) ProtocolMarco.cmd.UPLOAD_SET_CMDID;
                        buf[offset1++] = (byte) ProtocolMarco.HeadrTail.PROTOCOL_VERSION;
                        buf[offset1++] = (byte) ctrlKey;

                        buf[offset1++] = (byte) CONFIRM_ACK_MSK;
                        buf[offset1++] = (byte) 0x00;
                        // Sequence number in the upper bits and format in bit 0: sequence 3 with
                        // format 1 gives (3 << 1) + 1 = 7.
                        buf[offset1++] = (byte) ((alarmTime.alarmSeq << 1) + alarmTime.alarmFormat);

                        // Format 1 sends a 4-byte big-endian UTC time; any other format sends
                        // hour, minute and the alarmTimeE byte.
                        if (alarmTime.alarmFormat == 1) {
                            buf[offset1++] = (byte) (alarmTime.alarmTimeUtc >> 24);
                            buf[offset1++] = (byte) (alarmTime.alarmTimeUtc >> 16);

                            buf[offset1++] = (byte) (alarmTime.alarmTimeUtc >> 8);
                            buf[offset1++] = (byte) (alarmTime.alarmTimeUtc);
                        } else {

                            buf[offset1++] = (byte) (alarmTime.alarmTimeHH);
                            buf[offset1++] = (byte) (alarmTime.alarmTimeMM);

                            buf[offset1++] = (byte) (alarmTime.alarmTimeE);
                        }

                        // Alarm text is appended only when bit 0x20 of RemindField is set; it must
                        // fit the 30-byte buffer, leaving at most 20 bytes after a UTC time or 21
                        // after hour and minute, or arraycopy throws.
                        if ((Array.deviceSurport.RemindField & 0x20) != 0) {
                            System.arraycopy(alarmTime.alarmContext, 0, buf, offset1, alarmTime.alarmContextLen);
                            offset1 += alarmTime.alarmContextLen;
                        }
                        // Example: a UTC alarm with no text ends at offset1 = 10, so the length
                        // byte is 10 - 5 = 5 (one seq/format byte plus four time bytes).
                        buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset1 - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                        pushEncodeDataToList(dataTypesList, buf, offset1);
                    }

                }
            }
            break;

            case ProtocolMarco.key.UPLOAD_SET_MOVE_TIME_KEY:
            // Both keys share one layout of two time windows plus a period; the key byte already
            // written at index 2 tells them apart.
            case ProtocolMarco.key.UPLOAD_SET_WATER_TIME_KEY: {

                Array.UploadSettingHealthTime healthTime = (Array.UploadSettingHealthTime) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_MOVE_TIME_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) healthTime.startTimeHH1;
                buf[offset++] = (byte) healthTime.startTimeMM1;
                buf[offset++] = (byte) healthTime.EndTimeHH1;
                buf[offset++] = (byte) healthTime.EndTimeMM1;
                buf[offset++] = (byte) healthTime.startTimeHH2;
                buf[offset++] = (byte) healthTime.startTimeMM2;
                buf[offset++] = (byte) healthTime.EndTimeHH2;
                buf[offset++] = (byte) healthTime.EndTimeMM2;
                buf[offset++] = (byte) healthTime.period;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;

            case ProtocolMarco.key.UPLOAD_SET_UTC_KEY: {

                // Throws if ctrlVal is not a Long; only the low 32 bits are sent, big-endian.
                long nrtTime = (Long) ctrlVal;
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                // Example: 0x12345678 is written as 12 34 56 78, giving a length byte of 4.
                buf[offset++] = (byte) (nrtTime >> 24);
                buf[offset++] = (byte) (nrtTime >> 16);
                buf[offset++] = (byte) (nrtTime >> 8);
                buf[offset++] = (byte) (nrtTime & 0xFF);

                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, "拼凑UTC");
                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;

            case ProtocolMarco.key.UPLOAD_SET_USERBODYINFO_KEY: {

                int value;
                int sex;
                int stpeSize;
                BaseUserInfo userInfo = (BaseUserInfo) ctrlVal;
                // Stride is derived from height: a height of 175 gives 72.45, truncated to 72 and
                // sent as one byte.
                stpeSize = (int) (userInfo.getHeight() * 0.414);
                value = userInfo.getHeight();
                // Weight goes as tenths in two big-endian bytes: 65.5 becomes 655 = 0x028F, sent
                // as 0x02 0x8F.
                int weight = (int) (userInfo.getWeight() * 10);
                int target = 0;
                // Only TrackerUser supplies a target; any other BaseUserInfo sends a target of 0.
                if (ctrlVal instanceof TrackerUser) {
                    target = ((TrackerUser) ctrlVal).getTarget();
                }
                // Any sex code other than 1 is sent as 0.
                sex = userInfo.getSex() == 1 ? 1 : 0;

                int age = userInfo.getAge();
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) (weight >> 8);
                buf[offset++] = (byte) (weight);
                buf[offset++] = (byte) age;
                buf[offset++] = (byte) value;
                buf[offset++] = (byte) stpeSize;
                buf[offset++] = (byte) sex;
                // The target is sent as its low 24 bits, big-endian, closing a 9-byte value
                // (length byte 9).
                buf[offset++] = (byte) (target >> 16);
                buf[offset++] = (byte) (target >> 8);
                buf[offset++] = (byte) target;

                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);

            }
            break;

            case ProtocolMarco.key.UPLOAD_SET_SLEEPINFO_KEY: {

                Array.UserSleepInfo sleepInfo = (Array.UserSleepInfo) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_SLEEPINFO_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                // Nine one-byte fields, each keeping only its low 8 bits, so the length byte is 9.
                buf[offset++] = (byte) sleepInfo.enableAutoSleepWakeup;
                buf[offset++] = (byte) sleepInfo.startDetectSleepHH;
                buf[offset++] = (byte) sleepInfo.startDetectSleepMM;
                buf[offset++] = (byte) sleepInfo.wdStopDetectSleepHH;
                buf[offset++] = (byte) sleepInfo.wdStopDetectSleepMM;
                buf[offset++] = (byte) sleepInfo.rdStopDetectSleepHH;
                buf[offset++] = (byte) sleepInfo.rdStopDetectSleepMM;
                buf[offset++] = (byte) sleepInfo.autoSleepNoMoveMinCntsThreshold;
                buf[offset++] = (byte) sleepInfo.autoWakeupActiveIndexValThreshold;

                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;

            case ProtocolMarco.key.UPLOAD_SET_HEART_RATE_KEY: {

                Array.UploadCtrlSwitch ctrlSwitchHearRate = (Array.UploadCtrlSwitch) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) ctrlSwitchHearRate.HeartRateSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "心率模式==" + ctrlSwitchHearRate.HeartRateSetting);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;
            case ProtocolMarco.key.UPLOAD_SET_CAMERA_KEY: {

                Array.UploadCtrlSwitch ctrlSwitchCamera = (Array.UploadCtrlSwitch) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) ctrlSwitchCamera.CameraSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "拍照模式==" + ctrlSwitchCamera.CameraSetting);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;
            case ProtocolMarco.key.UPLOAD_SET_PAIR_KEY: {

                Array.UploadCtrlSwitch ctrlSwitchPair = (Array.UploadCtrlSwitch) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) ctrlSwitchPair.PairSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "进入配对模式==" + ctrlSwitchPair.PairSetting);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;
            case ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY: {
                // Throws if ctrlVal is not an Integer; after unboxing only its low byte is sent.
                Integer ctrlSwitchPasswordCheck = (Integer) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) (int) ctrlSwitchPasswordCheck;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "用户输入密码正确==" + ctrlSwitchPasswordCheck);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;
            case ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY: {
                String ctrlSwitchPassword = (String) ctrlVal;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                // The string must hold at least six characters or charAt throws; each character
                // keeps only its low 8 bits, and characters past the sixth are ignored.
                buf[offset++] = (byte) ctrlSwitchPassword.charAt(0);
                buf[offset++] = (byte) ctrlSwitchPassword.charAt(1);
                buf[offset++] = (byte) ctrlSwitchPassword.charAt(2);
                buf[offset++] = (byte) ctrlSwitchPassword.charAt(3);
                buf[offset++] = (byte) ctrlSwitchPassword.charAt(4);
                buf[offset++] = (byte) ctrlSwitchPassword.charAt(5);
                // The log line masks the value instead of printing the password.
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "发送数值密码==******");
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;
            default:
                break;
        }

        return dataTypesList;
    }

    //(公共获取数据/手机->蓝牙)h包=key-val
    public List<EncodeDataType> encodePublicGetData(int getKey) {
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        int offset = 0;
        // 20 bytes is more than these requests need; they use only the five header bytes.
        byte[] buf = new byte[20];
        buf[offset++] = (byte) ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID;
        buf[offset++] = (byte) ProtocolMarco.HeadrTail.PROTOCOL_VERSION;
        buf[offset++] = (byte) getKey;

        switch (getKey) {
            case ProtocolMarco.key.UPLOAD_GET_DEVICE_SUPPORT_KEY: {

                // Both get keys ask for data back and carry no value, so the pushed length is
                // offset = 5.
                buf[offset++] = (byte) DATA_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                // Sets the length byte to zero, meaning no value bytes follow the header.
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) NO_NEED_ACK_MSK;
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "线程==" + Thread.currentThread().getName() + "   打包APP下发数据----获取设备支持类型");
                pushEncodeDataToList(dataTypesList, buf, offset);
            }

            break;

            case ProtocolMarco.key.UPLOAD_GET_LAST_SYNC_UTC_KEY: {

                buf[offset++] = (byte) DATA_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) NO_NEED_ACK_MSK;
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "线程==" + Thread.currentThread().getName() + "  打包APP下发数据----获取上次同步UTC");
                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;

            default:
                break;
        }
        // Runs for every key, so an unknown key also logs, showing an empty list.
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "此时打包好的数据" + dataTypesList.toString());
        return dataTypesList;
    }

    //(公共数据 / Android->蓝牙）h包＝key - val
    public List<EncodeDataType> encodePublicAndroidInfoData(int keyAndroid, Object valAndroid) {
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        int offset = 0;
        // 69 bytes leaves 63 value bytes after the header; phone numbers and message text must fit
        // within what is left.
        byte[] buf = new byte[69];

        buf[offset++] = (byte) ProtocolMarco.cmd.UPLOAD_ANDRIOD_MSG_CMDID;
        buf[offset++] = (byte) ProtocolMarco.HeadrTail.PROTOCOL_VERSION;
        buf[offset++] = (byte) keyAndroid;

        switch (keyAndroid) {
            case ProtocolMarco.key.UPLOAD_ANDROID_CALL_KEY: {

                Array.AndroidCallInfo callInfo = (Array.AndroidCallInfo) valAndroid;

                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) callInfo.ctrlCode;
                // The phone number is appended only when bit 0x02 of RemindField is set, copying
                // the first phoneNumLen bytes; that count must fit both the source array and the
                // 63 bytes after the control code.
                if ((Array.deviceSurport.RemindField & 0x02) != 0) {
                    for (int i = 0; i < callInfo.phoneNumLen; i++) {
                        buf[offset++] = callInfo.phoneNumber[i];
                    }
                }
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;
            case ProtocolMarco.key.UPLOAD_ANDROID_MESSAGE_KEY: {

                Array.AndroidMsgInfo msgInfo = (Array.AndroidMsgInfo) valAndroid;
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "消息 type ==" + msgInfo.msgType);
                Log.d("moofit", "UPLOAD_ANDROID_MESSAGE_KEY");
                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = (byte) msgInfo.msgTotal;
                buf[offset++] = (byte) msgInfo.msgType;
                // Time and text are added only when bit 0x08 of RemindField is set; otherwise the
                // value is just the total and the type, giving a length byte of 2.
                if ((Array.deviceSurport.RemindField & 0x8) != 0) {
                    buf[offset++] = (byte) msgInfo.msgWhenHH;
                    buf[offset++] = (byte) msgInfo.msgWhenMM;
                    // Text starts at index 9, so msgContxtLen may be at most 60 before the buffer
                    // overflows.
                    for (int i = 0; i < msgInfo.msgContxtLen; i++) {
                        buf[offset++] = msgInfo.msgContxt[i];
                    }
                }
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);
                // Logs the whole 69-byte buffer, including unused zero bytes past offset.
                LogUtils.e(TAG, BleConstanst.BLE_DATA_OPATION, "Android消息==" + HexUtil.encodeHexStr(buf));
                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;
            default:
                break;
        }

        return dataTypesList;
    }


    //(非实时数据 / 手机->蓝牙）h包＝key - val
    public List<EncodeDataType> encodePublicGetNrtData(int publicGetNrtData) {
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        int offset = 0;
        byte[] buf = new byte[20];

        buf[offset++] = (byte) ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID;
        buf[offset++] = (byte) ProtocolMarco.HeadrTail.PROTOCOL_VERSION;
        buf[offset++] = (byte) publicGetNrtData;

        // All seven history keys build the identical request: data-ack mask and zero length,
        // differing only in the key byte.
        switch (publicGetNrtData) {
            case ProtocolMarco.key.UPLOAD_GET_NRT_ALL_DATA_KEY:

            case ProtocolMarco.key.UPLOAD_GET_NRT_SPORT_DATA_KEY:

            case ProtocolMarco.key.UPLOAD_GET_NRT_HEART_DATA_KEY:

            case ProtocolMarco.key.UPLOAD_GET_NRT_SPED_CAD_DATA_KEY:

            case ProtocolMarco.key.UPLOAD_GET_NRT_TRAIN_DATA_KEY:

            case ProtocolMarco.key.UPLOAD_GET_NRT_SLEEP_DATA_KEY:

            case ProtocolMarco.key.UPLOAD_GET_NRT_ONEDAY_DATA_KEY: {

                buf[offset++] = (byte) DATA_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) NO_NEED_ACK_MSK;

                pushEncodeDataToList(dataTypesList, buf, offset);
            }

            break;

            default:
                break;
        }
        return dataTypesList;

    }

    //(体脂 / 手机->蓝牙）h包= key - val
    public List<EncodeDataType> encodePublicScaleCommandData(int keyBodyScale, Object valBodyScale) {
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        int offset = 0;
        byte[] buf = new byte[20];

        buf[offset++] = (byte) ProtocolMarco.cmd.UPLOAD_GET_SACLE_DAT_CMDID;
        buf[offset++] = (byte) ProtocolMarco.HeadrTail.PROTOCOL_VERSION;
        buf[offset++] = (byte) keyBodyScale;

        switch (keyBodyScale) {
            case ProtocolMarco.key.UPLOAD_SACALE_SET_DATA_KEY: {

                // The array must hold at least two bytes; only the first two are sent, giving a
                // length byte of 2.
                byte[] valBodyScaleArray = (byte[]) valBodyScale;

                buf[offset++] = (byte) CONFIRM_ACK_MSK;
                buf[offset++] = (byte) 0x00;
                buf[offset++] = valBodyScaleArray[0];
                buf[offset++] = valBodyScaleArray[1];

                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) (offset - ENCODE_PKT_KEY_VAL_LEN_Pos - 1);

                pushEncodeDataToList(dataTypesList, buf, offset);
            }
            break;

            default:
                break;
        }
        return dataTypesList;
    }

    //(访问文件系统 / 手机->蓝牙）h包= key - val
    public List<EncodeDataType> encodePublicAccessFileData(int keyOfReadFlie, Object valOfReadFile) {

        // Uses a growable byte list instead of a fixed buffer, so each packet is exactly as long
        // as its content.
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        // Cleared only by the default case, which skips the shared length-and-push step and
        // returns an empty list.
        boolean needPush = true;
        List<Byte> readFileByteList = new ArrayList<>();

        readFileByteList.add((byte) ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID);
        readFileByteList.add((byte) ProtocolMarco.HeadrTail.PROTOCOL_VERSION);
        readFileByteList.add((byte) keyOfReadFlie);

        switch (keyOfReadFlie) {
            case ProtocolMarco.key.UPLOAD_GET_FILE_LIST_KEY: {

                // The file list request carries no value; the shared step below sets its length
                // byte to 0.
                readFileByteList.add((byte) DATA_ACK_MSK);
                readFileByteList.add((byte) 0x00);

            }
            break;
            case ProtocolMarco.key.UPLOAD_GET_SPECIFIED_FILE_KEY: {

                // The request fields are added only for a non-empty String whose ASCII bytes are
                // non-empty.
                if (valOfReadFile instanceof String) {

                    String fileNameStr = (String) valOfReadFile;
                    if (fileNameStr.length() != 0) {

                        final byte[] fileNameBytes = HexUtil.getASCIIBytes(fileNameStr);
                        if ((fileNameBytes != null) && (fileNameBytes.length != 0)) {

                            readFileByteList.add((byte) DATA_ACK_MSK);
                            readFileByteList.add((byte) 0x00);

                            // A one-byte name length precedes the name; 0xFF masking keeps only
                            // the low 8 bits of longer lengths.
                            readFileByteList.add((byte) (fileNameBytes.length & 0xFF));

                            // Example: a 5-byte name gives a list of 11 bytes, so the shared step
                            // writes a length byte of 11 - 5 = 6.
                            for (byte byteElement : fileNameBytes) {
                                readFileByteList.add(byteElement);
                            }
                        }
                    }
                }
            }
            break;
            case ProtocolMarco.key.UPLOAD_DELETE_FILE: {

                if (valOfReadFile instanceof List) {

                    // one packet per file, each with its own header
                    readFileByteList.clear();
                    // Clearing drops the header written above, because each file gets its own
                    // header inside the loop.
                    final List<Array.FileToDeleteInfo> fileToDeleteInfoList = (List<Array.FileToDeleteInfo>) valOfReadFile;

                    for (Array.FileToDeleteInfo fileToDeleteInfo : fileToDeleteInfoList) {

                        readFileByteList.add((byte) ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID);
                        readFileByteList.add((byte) ProtocolMarco.HeadrTail.PROTOCOL_VERSION);
                        readFileByteList.add((byte) keyOfReadFlie);

                        readFileByteList.add((byte) CONFIRM_ACK_MSK);
                        readFileByteList.add((byte) 0x00);

                        readFileByteList.add(fileToDeleteInfo.fileFlag);

                        // The name length byte is taken from the info object as given, not
                        // recomputed from fileNameBytes.
                        readFileByteList.add(fileToDeleteInfo.fileNameLength);

                        for (byte byteElement : fileToDeleteInfo.fileNameBytes) {
                            readFileByteList.add(byteElement);
                        }

                        // Set in place of the placeholder, this counts flag, length byte and name:
                        // a 4-byte name gives 1 + 1 + 4 = 6.
                        readFileByteList.set(ENCODE_PKT_KEY_VAL_LEN_Pos,
                                (byte) (((readFileByteList.size() - 4) - 1) & 0xFF));

                        final byte[] buf = HexUtil.byteListToByteArray(readFileByteList);
                        // Clearing after each copy lets the next file start a fresh packet in the
                        // same list.
                        readFileByteList.clear();

                        pushEncodeDataToList(dataTypesList, buf, buf.length);
                    }

                    // Returns early so the shared step below never runs on the now-empty list; an
                    // empty input list yields an empty result.
                    return dataTypesList;
                }
            }
            break;
            case ProtocolMarco.key.UPLOAD_SET_TIME_ZONE: {

                // Packs the zone offset from TimeUtils into bytes; only the last two bytes of that
                // array are sent.
                final int deviceSRTC = TimeUtils.getZoneOffset();
                final byte[] byteOfUtc = HexUtil.intToByteArray(deviceSRTC);

                // Positive offsets are marked "E"; zero and negative offsets are both marked "W".
                final byte[] zoneStrBytes = HexUtil.getASCIIBytes(deviceSRTC > 0 ? "E" : "W");

                readFileByteList.add((byte) CONFIRM_ACK_MSK);
                readFileByteList.add((byte) 0x00);

                readFileByteList.add(zoneStrBytes[0]);

                // The value is the direction letter plus two offset bytes, so the length byte
                // becomes 3.
                readFileByteList.add(byteOfUtc[2]);
                readFileByteList.add(byteOfUtc[3]);
            }
            break;

            default:
                needPush = false;
                break;
        }

        if (needPush) {

            // Fills the placeholder at index 4 with the count of bytes after it, size - 5, for
            // every case that fell through to here.
            readFileByteList.set(4, (byte) (((readFileByteList.size() - 4) - 1) & 0xFF));

            final byte[] buf = HexUtil.byteListToByteArray(readFileByteList);

            pushEncodeDataToList(dataTypesList, buf, buf.length);
            readFileByteList.clear();
        }
        return dataTypesList;
    }
}
