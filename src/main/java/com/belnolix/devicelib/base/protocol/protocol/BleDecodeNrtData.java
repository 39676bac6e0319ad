/*
 * Decodes history-data notification frames from a BLE device into lists of step, heart-rate,
 * sleep, daily-total, exercise-count and file-name records, and forwards raw file-data chunks.
 * DecodePublicGetNrtDataCmdid routes each frame by command id to one of two decoders. Each decoder
 * reads a key byte at offset and starts reading values three bytes later; keys it does not handle
 * are ignored. Records are appended to one NrtDataTypeModel that lives across calls, so a download
 * is a series of frames ending in an end-key frame. That frame clears Array.isGettingNrtData and
 * hands the accumulated model to the registered callback, and onClearHistoryData empties the lists
 * afterwards.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.content.Context;
import android.util.Log;

import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DaysTotal;
import com.belnolix.devicelib.base.protocol.entity.FileInfo;
import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.base.protocol.interfaces.ClearHistoryDataCallback;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the ClearHistoryDataCallback for its own model, so a caller that clears history through
 * that interface resets the lists this decoder fills.
 */
public class BleDecodeNrtData implements ClearHistoryDataCallback {
    private static final int ACK_LEN_VALID_ERROR = 1;
    private static final int ACK_MSK = 3;
    private static final int ACK_SUCCESS = 0;
    private static final int CMDID_Pos = 0;
    private static final int CONFIRM_ACK_MSK = 1;
    private static final int KEY_HEADER_LEN = 2;
    private static final int KEY_LEN = 1;
    private static final int KEY_Pos = 0;
    private static final int KEY_VAL_LEN_Pos = 2;
    /**
     * Value offset: the key sits at offset + KEY_Pos, and every decoder below starts reading
     * values at offset + 3.
     */
    private static final int KEY_VAL_Pos = 3;
    private static final int PACKET_HEADER_LEN = 2;
    private static final int UTILIZE_PRIVATE_MSK = 8;
    private static final int VERSION_AND_UTILIZE_Pos = 1;
    private static final int VERSION_DEFAULT_MSK = 240;
    private static Context context;
    private static final String TAG = BleDecodeNrtData.class.getSimpleName();
    /**
     * Shared accumulator for a whole download: each decoded frame appends to its lists, and this
     * same instance is passed to the callback on an end key. onClearHistoryData empties it in
     * place rather than replacing it.
     */
    private NrtDataTypeModel nrtDataTypeModel = new NrtDataTypeModel();
    // 监听接口
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback = null;


    public AppLayerGroupData.ParseRecieveDataCallback getParseRecieveDataCallback() {
        return parseRecieveDataCallback;
    }

    /**
     * Must be called before an end-key or file-data frame is decoded, because those branches call
     * the callback without a null check.
     */
    public void setParseRecieveDataCallback(AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
    }

    /**
     * True when buf[pos] through buf[pos + count - 1] all exist. Comparing against buf.length -
     * count avoids overflowing pos + count: with length 10, pos 6 and count 4 gives 6 <= 6 and
     * passes, while pos 7 fails. A zero count passes for any pos up to buf.length.
     */
    private static boolean hasBytes(int[] buf, int pos, int count) {
        return pos >= 0 && count >= 0 && pos <= buf.length - count;
    }

    /**
     * 接收到Data不同数据通知帧的报文数据,通过cmdId将数据进行分发
     */
    public void DecodePublicGetNrtDataCmdid( int cmdId, int[] buf, int offset, int len ) {
        // Only the two command ids below are handled; any other id is dropped without logging.
        switch ( cmdId ) {
            //公共大数据包
            case ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID: {
                decodeCommonPublicNrtData( cmdId, buf, offset, len );
                break;
            }
            //FIT文件传输
            case ProtocolMarco.cmd.DOWNLOAD_FILE_DATA_CMDID: {
                decodeFilePublicNrtData( cmdId, buf, offset, len );
                break;
            }
        }
    }
    /**
     * 公共大数据包解析接口
     */
    public void decodeCommonPublicNrtData(int cmdid, int[] buf, int offset, int len ) {
        // 1-- 计算有效数据的起始位置
        int targetOffset = offset + KEY_VAL_Pos;
        // keyValOffset is relative to targetOffset and is compared with len, so len counts value
        // bytes from the value position. hasBytes separately checks the absolute positions against
        // buf.length.
        int keyValOffset = 0;	// 相对有效数据起始位置的偏移
        int vaildDataLen = 0;
        long utc;
        long historyItemUtc = 0;

        // 2-- 取出key,进行不同数据的解析
        long stepperiod = 0;
        // Zero means unset. Each heart-rate case below fills it in only while it is still zero,
        // which is how the fall-through picks one period per key.
        long heartrateperiod = 0;

        // Formats local times as text; the first 10 characters give the yyyy-MM-dd day used as
        // marktime.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time, marktime;
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "DATA_KEY==" + buf[offset + KEY_Pos]);
        // The key byte selects the record layout. The per-minute, heart-rate, step and sleep
        // layouts begin each record with a length byte followed by a 4-byte big-endian start time
        // in seconds.
        switch (buf[offset + KEY_Pos]) {
            case ProtocolMarco.key.DOWNLOAD_NRT_SPORT_DATA_KEY: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "运动细分数据-------");
                // Bit 0x01 of SaveDataField gates per-minute step data; when it is clear, the
                // frame adds nothing.
                if ((Array.deviceSurport.SaveDataField & 0x01) != 0) {
                    // The loop ends when keyValOffset reaches len or when the next record does not
                    // fit in buf.
                    while (len > keyValOffset) {
                        // Needs the length byte plus the 4 time bytes before anything is read.
                        if (!hasBytes(buf, targetOffset + keyValOffset, 5)) {
                            break;
                        }
                        // 有效数据长度
                        vaildDataLen = buf[targetOffset + keyValOffset++];
                        // Only the even part of the length must fit, since data is read as
                        // step/calorie pairs: with length 7, 6 bytes must be present and three
                        // pairs are read.
                        if (!hasBytes(buf, targetOffset + keyValOffset + 4, vaildDataLen / 2 * 2)) {
                            break;
                        }
                        // utc时间求取
                        utc = (buf[targetOffset + keyValOffset] << 24)
                                + (buf[targetOffset + keyValOffset + 1] << 16)
                                + (buf[targetOffset + keyValOffset + 2] << 8)
                                + buf[targetOffset + keyValOffset + 3];
                        keyValOffset += 4;
                        // Worked example: time bytes 5F 5E 10 00 give 0x5F5E1000 = 1600000000
                        // seconds, which is then shifted by TimeUtils.getZoneOffset().
                        historyItemUtc = utc - TimeUtils.getZoneOffset();

                        // 每条数据为步数和卡路里各一个字节，间隔一分钟
                        for (int j = 0; j < vaildDataLen / 2; j++) {
                            // Each pair becomes one StepData, one minute apart: length 6 yields
                            // three entries at t, t + 60 and t + 120 seconds. keyValOffset
                            // advances per byte here, so no bulk skip follows the loop as it does
                            // for the other keys.
                            StepData stepData = new StepData();
                            int stepsum = buf[targetOffset + keyValOffset++];
                            int caloriesum = buf[targetOffset + keyValOffset++];
                            // Date takes milliseconds, hence the factor 1000 on the second-based
                            // timestamp.
                            time = dateFormat.format((new Date(historyItemUtc * 1000)).getTime());
                            marktime = time.substring(0, 10);
                            stepData.setSteptime(time);
                            stepData.setStepdata(stepsum);
                            stepData.setCaloriedata(caloriesum);
                            stepData.setMarktime(marktime);
                            // Milliseconds, as key 9 stores them.
                            stepData.setUtctime(historyItemUtc * 1000);
                            nrtDataTypeModel.getListstep().add(stepData);
                            historyItemUtc += 60;
                        }
                    }
                }
                break;
            }
            // The three heart-rate keys fall through into one decoder. heartrateperiod is 0 on
            // every call, so only the first case entered sets it: 600 s for the 10-minute key, and
            // 5 s and 2 s for the other two.
            case ProtocolMarco.key.DOWNLOAD_NRT_HEART_DATA_PERIOD_10_MIN_KEY: {
                if (heartrateperiod <= 0) {
                    heartrateperiod = 600;
                }
                // 继续执行下面的分支
            }
            case ProtocolMarco.key.DOWNLOAD_NRT_HEART_DATA_PERIOD_5S_KEY: {
                if (heartrateperiod <= 0) {
                    heartrateperiod = 5;
                }
                // 继续执行下面的分支
            }
            case ProtocolMarco.key.DOWNLOAD_NRT_HEART_DATA_PERIOD_2S_MIN_KEY: {
                if (heartrateperiod <= 0) {
                    heartrateperiod = 2;
                }
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "解析心率数据-------");
                // Bit 0x02 of SaveDataField gates heart-rate data.
                if ((Array.deviceSurport.SaveDataField & 0x02) != 0) {
                    // 找有效数据
                    while (len > keyValOffset) {
                        if (!hasBytes(buf, targetOffset + keyValOffset, 5)) {
                            break;
                        }
                        // 有效数据长度计算
                        vaildDataLen = buf[targetOffset + keyValOffset++];
                        // Every byte after the time is one sample, so the whole length must fit.
                        if (!hasBytes(buf, targetOffset + keyValOffset + 4, vaildDataLen)) {
                            break;
                        }

                        // utc时间求取
                        utc = (buf[targetOffset + keyValOffset] << 24)
                                + (buf[targetOffset + keyValOffset + 1] << 16)
                                + (buf[targetOffset + keyValOffset + 2] << 8)
                                + buf[targetOffset + keyValOffset + 3];
                        keyValOffset += 4;
                        historyItemUtc = utc - TimeUtils.getZoneOffset();

                        // 根据数据的长度将有效数据提取出来，每一次计算出一个HeartRateData对象，之后进行list添加操作
                        int[] sideData = new int[vaildDataLen];
                        // The samples are copied out so the loop below can walk them without
                        // moving keyValOffset. The offset is advanced by the full length once the
                        // loop ends.
                        System.arraycopy(buf, targetOffset + keyValOffset, sideData, 0,
                                vaildDataLen);

                        // Samples are spaced by the chosen period: with period 5 and three bytes,
                        // the timestamps are t, t + 5 and t + 10 seconds, stored in milliseconds.
                        for (int sd : sideData) {
                            HeartRateData hardRateData = new HeartRateData();
                            hardRateData.setUtc(historyItemUtc * 1000);
                            time = dateFormat.format((new Date(hardRateData.getUtc())).getTime());
                            hardRateData.setTime(time);
                            hardRateData.setHeartRate(sd);
                            nrtDataTypeModel.getListHeartRateData().add(hardRateData);
                            historyItemUtc += heartrateperiod;
                        }
                        keyValOffset += vaildDataLen;
                    }
                }
                break;
            }
            // Step totals per slot: stepperiod is always 0 on entry, so it becomes 900 seconds.
            case ProtocolMarco.key.DOWNLOAD_NRT_STEP_DATA_KEY: {
                if (stepperiod <= 0) {
                    stepperiod = 900;
                }
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "步数数据-------");
                // Shares bit 0x01 with the per-minute step data above.
                if ((Array.deviceSurport.SaveDataField & 0x01) != 0) {
                    // 找有效数据
                    while (len > keyValOffset) {
                        if (!hasBytes(buf, targetOffset + keyValOffset, 5)) {
                            break;
                        }
                        // 有效数据长度计算
                        vaildDataLen = buf[targetOffset + keyValOffset++];
                        if (!hasBytes(buf, targetOffset + keyValOffset + 4, vaildDataLen)) {
                            break;
                        }
                        // utc时间求取
                        utc = (buf[targetOffset + keyValOffset] << 24)
                                + (buf[targetOffset + keyValOffset + 1] << 16)
                                + (buf[targetOffset + keyValOffset + 2] << 8)
                                + buf[targetOffset + keyValOffset + 3];
                        keyValOffset += 4;
                        historyItemUtc = utc - TimeUtils.getZoneOffset();

                        // 根据数据的长度将有效数据提取出来，每一次计算出一个StepData对象，之后进行list添加操作
                        int[] stepData = new int[vaildDataLen];
                        System.arraycopy(buf, targetOffset + keyValOffset, stepData, 0,
                                vaildDataLen);

                        // Bytes are taken two at a time, (0,1), (2,3) and so on, by acting only on
                        // odd k, and HexUtil.byteIntArrayToInt merges each pair into one step
                        // count. Length 4 yields two entries at t and t + 900 seconds. An odd
                        // trailing byte produces no entry but is still skipped by the offset
                        // update after the loop.
                        for (int k = 1; k < stepData.length; k++) {
                            if ((k % 2) == 1) {
                                int sd = HexUtil
                                        .byteIntArrayToInt(stepData[k - 1], stepData[k]);
                                StepData stepData1 = new StepData();
                                stepData1.setUtctime(historyItemUtc * 1000);
                                time = dateFormat.format((new Date(stepData1.getUtctime())).getTime());
                                marktime = time.substring(0, 10);
                                stepData1.setSteptime(time);
                                stepData1.setMarktime(marktime);
                                stepData1.setStepdata(sd);
                                nrtDataTypeModel.getListstep().add(stepData1);
                                historyItemUtc += stepperiod;
                            }
                        }
                        keyValOffset += vaildDataLen;
                    }
                }
                break;
            }
            case ProtocolMarco.key.DOWNLOAD_NRT_SPD_CAD_DATA_KEY: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "单车数据-------");
                if ((Array.deviceSurport.SaveDataField & 0x04) != 0) {
                    // 单车数据
                }
                break;
            }
            case ProtocolMarco.key.DOWNLOAD_NRT_TRAIN_DATA_KEY: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "训练数据-------");
                if ((Array.deviceSurport.SaveDataField & 0x08) != 0) {
                    // 训练数据
                }
                break;
            }
            case ProtocolMarco.key.DOWNLOAD_NRT_SLEEP_DATA_KEY: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "睡眠数据-------");
                // Bit 0x10 gates sleep data; each byte after the time is one sleep value, and
                // values are 5 minutes apart.
                if ((Array.deviceSurport.SaveDataField & 0x10) != 0) {

                    while (len > keyValOffset) {
                        if (!hasBytes(buf, targetOffset + keyValOffset, 5)) {
                            break;
                        }
                        // 有效数据长度计算
                        vaildDataLen = buf[targetOffset + keyValOffset++];
                        if (!hasBytes(buf, targetOffset + keyValOffset + 4, vaildDataLen)) {
                            break;
                        }
                        // utc时间求取
                        utc = (buf[targetOffset + keyValOffset] << 24)
                                + (buf[targetOffset + keyValOffset + 1] << 16)
                                + (buf[targetOffset + keyValOffset + 2] << 8)
                                + buf[targetOffset + keyValOffset + 3];
                        keyValOffset += 4;
                        long sleepUtc = utc - TimeUtils.getZoneOffset();

                        // Times below one billion seconds are only logged as errors; decoding
                        // still goes on with them.
                        if (sleepUtc < 1000000000) {
                            LogUtils.e(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "睡眠数据错误！！！！");
                        }
                        for ( int i = 0 ; i < vaildDataLen ; i ++ ) {
                            SleepData sleepData = new SleepData();
                            // historyItemUtc is recomputed in milliseconds for each sample from
                            // the advancing, second-based sleepUtc.
                            historyItemUtc = sleepUtc * 1000;
                            int sleepData1 = buf[targetOffset + keyValOffset++];
                            time = dateFormat.format((new Date(historyItemUtc)).getTime());
                            // Unlike the other records, sleep time is stored in seconds, not
                            // milliseconds.
                            sleepData.setSleeptime(sleepUtc);
                            sleepData.setSleepdata(sleepData1);
                            // Characters 11 and 12 of the formatted time are the hour. Samples at
                            // hour 12 or earlier keep their own day. From 13:00 on, the day is
                            // taken from the time 12 hours later, so 13:00 maps to 01:00 of the
                            // next day while 12:55 stays on the same day.
                            int hour = Integer.valueOf(time.substring(11,13));
                            if (hour <= 12){
                                sleepData.setMarktime(time.substring(0,10));
                            }else {
                                // 12点之后的睡眠归到下一天
                                String timehour = dateFormat.format((new Date(historyItemUtc + 12 * 60 * 60 * 1000)).getTime());
                                sleepData.setMarktime(timehour.substring(0,10));
                            }
                            LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "睡眠数据：" + sleepData.toString());
                            nrtDataTypeModel.getListsleep().add(sleepData);
                            sleepUtc += 5 * 60;
                        }
                    }
                }
                break;
            }
            case ProtocolMarco.key.DOWNLOAD_NRT_ONEDAY_DATA_KEY: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "每天的总数据-------");
                // Bit 0x20 gates daily totals. Each record is 12 bytes with no length prefix:
                // time, step count and calories, 4 bytes each.
                if ((Array.deviceSurport.SaveDataField & 0x20) != 0) {
                    // utc、步数、卡路里各占4个字节
                    while (len > keyValOffset){
                        int stepcnt,kcalcnt;
                        // Only the time field is checked up front. The step and calorie reads rely
                        // on the catch blocks, which set 0 when a read falls outside buf.
                        if (!hasBytes(buf, targetOffset + keyValOffset, 4)) {
                            break;
                        }
                        utc = (buf[targetOffset + keyValOffset] << 24)
                                + (buf[targetOffset + keyValOffset + 1] << 16)
                                + (buf[targetOffset + keyValOffset + 2] << 8)
                                + buf[targetOffset + keyValOffset + 3];
                        keyValOffset += 4;

                        try {
                            stepcnt = (buf[targetOffset + keyValOffset] << 24)
                                    + (buf[targetOffset + keyValOffset + 1] << 16)
                                    + (buf[targetOffset + keyValOffset + 2] << 8)
                                    + buf[targetOffset + keyValOffset + 3];
                        } catch ( Exception e ) {
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"同步异常  " + e.getMessage());
                            stepcnt = 0;
                        }
                        // The offset advances even after a failed read, so the next pass fails its
                        // 4-byte check and ends the loop.
                        keyValOffset += 4;

                        try {
                            kcalcnt = (buf[targetOffset + keyValOffset] << 24)
                                    + (buf[targetOffset + keyValOffset + 1] << 16)
                                    + (buf[targetOffset + keyValOffset + 2] << 8)
                                    + buf[targetOffset + keyValOffset + 3];
                        } catch ( Exception e ) {
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"同步异常  " + e.getMessage());
                            kcalcnt = 0;
                        }
                        keyValOffset += 4;
                        long sleepUtc = utc - TimeUtils.getZoneOffset();
                        historyItemUtc = sleepUtc * 1000;
                        time = dateFormat.format((new Date(historyItemUtc)).getTime());
                        DaysTotal daysTotal = new DaysTotal();
                        // The stored utc is the raw device value, while time is formatted from the
                        // zone-shifted one.
                        daysTotal.setUtc((int)utc);
                        daysTotal.setTotalStpe(stepcnt);
                        // Integer division by 10: a raw value of 1234 is stored as 123.
                        daysTotal.setTotalKcl(kcalcnt/10);
                        daysTotal.setTime(time);
                        nrtDataTypeModel.getListdaysTotal().add(daysTotal);
                        LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "整天数据：" + daysTotal.toString());
                    }
                }
                break;
            }

            case ProtocolMarco.key.DOWNLOAD_NRT_SORT_CNT_DATA_KEY:{
                // Exercise-count records share bit 0x01 and have a fixed 24-byte layout: start
                // time 4, end time 4, rest seconds 3, weight 1, user number 1 and weight unit 1,
                // then five 2-byte counts.
                if ((Array.deviceSurport.SaveDataField & 0x01) != 0) {
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "KB100运动细分数据-------");
                    int length = 24;
                    // 找有效数据
                    while (len > (keyValOffset + length - 1)) {
                        if (!hasBytes(buf, targetOffset + keyValOffset, length)) {
                            break;
                        }
                        // 开始时间utc时间
                        int[] startSportUtc = new int[4];
                        for (int i = 0; i < startSportUtc.length; i++) {
                            startSportUtc[i] = buf[targetOffset + keyValOffset++];
                        }
                        // Multi-byte fields here go through HexUtil helpers instead of the shift
                        // expressions used by the other keys.
                        long startSportUtcTime = HexUtil.byteIntArrayToLong(startSportUtc)
                                - TimeUtils.getZoneOffset();
                        // 结束时间时间戳
                        int[] endSportUtc = new int[4];
                        for (int i = 0; i < endSportUtc.length; i++) {
                            endSportUtc[i] = buf[targetOffset + keyValOffset++];
                        }
                        long endSportUtcTime = HexUtil.byteIntArrayToLong(endSportUtc)
                                - TimeUtils.getZoneOffset();
                        // 休息时间 int
                        int[] value1 = new int[3];
                        value1[0] = buf[targetOffset + keyValOffset++];
                        value1[1] = buf[targetOffset + keyValOffset++];
                        value1[2] = buf[targetOffset + keyValOffset++];
                        int second = HexUtil.byteIntArrayToInt(value1);
                        // 体重
                        int[] value2 = new int[1];
                        value2[0] = buf[targetOffset + keyValOffset++];
                        int weight = HexUtil.byteIntArrayToInt(value2);
                        // 用户编号
                        int[] value3 = new int[1];
                        value3[0] = buf[targetOffset + keyValOffset++];
                        int userNumber = HexUtil.byteIntArrayToInt(value3);
                        // 体重单位
                        int[] value4 = new int[1];
                        value4[0] = buf[targetOffset + keyValOffset++];
                        int weightUnit = HexUtil.byteIntArrayToInt(value4);
                        SportTypeCntEntity sportTypeCnt = new SportTypeCntEntity();
                        // Start and end times are stored in milliseconds.
                        sportTypeCnt.setStartSportUtc(startSportUtcTime * 1000);
                        sportTypeCnt.setEndSportUtc(endSportUtcTime * 1000);
                        sportTypeCnt.setRestTimeSeconds(second);
                        sportTypeCnt.setWeight(weight);
                        sportTypeCnt.setUserNumber(userNumber);
                        sportTypeCnt.setWeightUnit(weightUnit);

                        int[] otherSportCnt = new int[2];
                        otherSportCnt[0] = buf[targetOffset + keyValOffset++];
                        otherSportCnt[1] = buf[targetOffset + keyValOffset++];
                        sportTypeCnt.setOtherSportCnt(HexUtil.byteIntArrayToInt(otherSportCnt));

                        int[] atlasSwingSportCnt = new int[2];
                        atlasSwingSportCnt[0] = buf[targetOffset + keyValOffset++];
                        atlasSwingSportCnt[1] = buf[targetOffset + keyValOffset++];
                        sportTypeCnt.setAtlasSwingSportCnt(HexUtil.byteIntArrayToInt(atlasSwingSportCnt));

                        int[] pullOverSportCnt = new int[2];
                        pullOverSportCnt[0] = buf[targetOffset + keyValOffset++];
                        pullOverSportCnt[1] = buf[targetOffset + keyValOffset++];
                        sportTypeCnt.setPullOverSportCnt(HexUtil.byteIntArrayToInt(pullOverSportCnt));

                        int[] highPullSportCnt = new int[2];
                        highPullSportCnt[0] = buf[targetOffset + keyValOffset++];
                        highPullSportCnt[1] = buf[targetOffset + keyValOffset++];
                        sportTypeCnt.setHighPullSportCnt(HexUtil.byteIntArrayToInt(highPullSportCnt));

                        int[] extensionSportCnt = new int[2];
                        extensionSportCnt[0] = buf[targetOffset + keyValOffset++];
                        extensionSportCnt[1] = buf[targetOffset + keyValOffset++];
                        sportTypeCnt.setExtensionSportCnt(HexUtil.byteIntArrayToInt(extensionSportCnt));

                        nrtDataTypeModel.getListSportTypeCntData().add(sportTypeCnt);
                    }
                }
                break;
            }

            case ProtocolMarco.key.DOWNLOAD_NRT_END_KEY: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "结束包数据-------");
                LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "解析大数据结束：");
                Log.d("ble-NrtDateDecode", "Nrt END ");
                // Clears the download-in-progress flag, then hands the same accumulated model to
                // the listener. The reference is passed, so a later onClearHistoryData also
                // empties what the listener holds.
                Array.isGettingNrtData = false;
                parseRecieveDataCallback.onParseRecieveData(cmdid, ProtocolMarco.key.DOWNLOAD_NRT_END_KEY,
                        nrtDataTypeModel);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * FIT文件传输大数据包解析接口
     */
    public void decodeFilePublicNrtData(int cmdId, int[] buf, int offset, int len ) {
        // 计算有效数据的起始位置
        int targetOffset = offset + KEY_VAL_Pos;
        // Same framing as the common decoder: key at offset, values from offset + 3.
        int keyValOffset = 0;	// 相对有效数据起始位置的偏移

        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "DATA_KEY==" + buf[offset + KEY_Pos]);
        switch ( buf[offset + KEY_Pos]) {
            case ProtocolMarco.key.DOWNLOAD_FILE_LIST_DATA_KEY: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "Fit文件名列表数据-------");
                // Each file-list entry is 1 length byte, 4 file-size bytes, then that many name
                // bytes decoded as ASCII. The 5-byte check covers the fixed header before the name
                // length is known.
                while (len > keyValOffset) {
                    if (!hasBytes(buf, targetOffset + keyValOffset, 5)) {
                        break;
                    }
                    int[] nameLen = new int[1];
                    nameLen[0] = buf[targetOffset + keyValOffset++];
                    int fileNameLen = HexUtil.byteIntArrayToInt(nameLen);
                    int[] fileSize = new int[4];
                    fileSize[0] = buf[targetOffset + keyValOffset++];
                    fileSize[1] = buf[targetOffset + keyValOffset++];
                    fileSize[2] = buf[targetOffset + keyValOffset++];
                    fileSize[3] = buf[targetOffset + keyValOffset++];
                    int fileSizeint = HexUtil.byteIntArrayToInt(fileSize);
                    if (!hasBytes(buf, targetOffset + keyValOffset, fileNameLen)) {
                        break;
                    }
                    byte[] fileNameBytes = HexUtil.byteIntArrayToByteArray(targetOffset + keyValOffset,
                            fileNameLen, buf);
                    String fileName = HexUtil.getASCIIString(fileNameBytes);

                    nrtDataTypeModel.getListFileInfo().add(new FileInfo(fileNameLen,fileSizeint,fileName));
                    // Skips the name bytes; the header bytes were already consumed one by one
                    // above.
                    keyValOffset += fileNameLen;
                }
                break;
            }
            case ProtocolMarco.key.DOWNLOAD_FILE_DATA_KEY: {
                // A file-data frame carries one chunk: a length byte followed by that many data
                // bytes.
                if (!hasBytes(buf, targetOffset + keyValOffset, 1)) {
                    break;
                }
                int[] nameLen = new int[1];
                nameLen[0] = buf[targetOffset + keyValOffset];
                int dataLen = HexUtil.byteIntArrayToInt(nameLen);
                // Chunks of 1 to 80 bytes that fit in buf are forwarded at once as a byte array
                // and are not added to the model. Any other length is dropped without a callback.
                if (dataLen > 0 && dataLen <= 80 && hasBytes(buf, targetOffset + 1, dataLen)){
                    byte []data = HexUtil.byteIntArrayToByteArray(targetOffset + 1,dataLen,buf);
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "Fit文件数据-------" +
                            "Array.deviceSurport.SaveDataField:"+ Array.deviceSurport.SaveDataField + " fileData:" + HexUtil.encodeHexStr(data));
                    parseRecieveDataCallback.onParseRecieveData(cmdId,ProtocolMarco.key.DOWNLOAD_FILE_DATA_KEY,data);
                }
                break;
            }
            case ProtocolMarco.key.DOWNLOAD_FILE_DATA_END_KEY: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "结束包数据-------");
                LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "解析大数据结束：");
                Log.d("ble-NrtDateDecode", "Nrt END ");
                // Ends a file transfer the same way as the common end key, passing the model whose
                // file list was filled by list frames.
                Array.isGettingNrtData = false;
                parseRecieveDataCallback.onParseRecieveData(cmdId, ProtocolMarco.key.DOWNLOAD_FILE_DATA_END_KEY,
                        nrtDataTypeModel);
                break;
            }
        }
    }

    @Override
    public void onClearHistoryData( int cmdId, int key, Object object ) {
        // The model field is set at construction and never reassigned in this code, so these
        // checks only guard against getters returning null lists. The lists are cleared in place,
        // so the next download starts empty while the model object stays shared.
        if ( nrtDataTypeModel != null){
            if ( nrtDataTypeModel.getListsleep() != null ) {
                nrtDataTypeModel.getListsleep().clear();
            }
            if ( nrtDataTypeModel.getListstep() != null ) {
                nrtDataTypeModel.getListstep().clear();
            }
            if ( nrtDataTypeModel.getListdaysTotal() != null ) {
                nrtDataTypeModel.getListdaysTotal().clear();
            }
            if ( nrtDataTypeModel.getListHeartRateData() != null ) {
                nrtDataTypeModel.getListHeartRateData().clear();
            }
            if ( nrtDataTypeModel.getListSportTypeCntData() != null ) {
                nrtDataTypeModel.getListSportTypeCntData().clear();
            }
            if ( nrtDataTypeModel.getListFileInfo() != null ) {
                nrtDataTypeModel.getListFileInfo().clear();
            }
        }
    }
}
