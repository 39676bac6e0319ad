/*
 * Handles raw notification packets from an older tracker, both during a history sync and in real
 * time. analyzeData hex-encodes each packet and tests it against a run of independent checks,
 * mostly on the low nibble of the first byte and sometimes on the second byte. Several of these
 * checks answer the device through dataChangeCallBack.onDataToDevice with a frame whose last byte
 * is a checksum. Step and sleep packets are buffered as hex strings in stepDatas and sleepDatas
 * until the end packet; AnalyzeFuntion then parses them, and the result goes to
 * protocolDataCallback. The end packet does not empty the buffers, so unless clearData is called,
 * strings from an earlier sync are parsed again next time.
 */
package com.belnolix.devicelib.tracker.protocol.entity;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DaysTotal;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Description:
 *      旧协议回调数据解析
 */

public class OldProtocolDataAnalyze {
    private final String TAG = OldProtocolDataAnalyze.class.getSimpleName();
    public static final float SETP_FACTOR = 0.414f;

    /**
     * Set once in the constructor and added to the current time when the clock is sent to the
     * device.
     */
    private int zoneOffset = 0;// 时区

    /**
     * One instance serves every real-time packet: its fields are overwritten, and the same object
     * is passed on each time.
     */
    private Array.RtData rtData = new Array.RtData();

    /**
     * Holds hex strings in arrival order, which AnalyzeFuntion relies on to pair step records.
     */
    private List<String> stepDatas = new ArrayList<>();
    private List<String> sleepDatas = new ArrayList<>();
    private AnalyzeFuntion funtion = null;

    private ProtocolDataCallback protocolDataCallback;
    private DataChangeCallBack dataChangeCallBack;


    /**
     * Both callbacks are stored as given and called from analyzeData, so they must be set before
     * packets arrive.
     */
    public OldProtocolDataAnalyze(DataChangeCallBack dataChangeCallBack, ProtocolDataCallback protocolDataCallback) {

        this.dataChangeCallBack = dataChangeCallBack;
        this.protocolDataCallback = protocolDataCallback;

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Same offset in seconds, daylight saving included, as in AnalyzeFuntion, used to send
        // local time to the device.
        zoneOffset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000;// 时区
        funtion = new AnalyzeFuntion();
    }

    /**
     * Nothing else resets the two buffers.
     */
    public void clearData() {
        stepDatas.clear();
        sleepDatas.clear();
    }

    /**
     * The checks are separate ifs rather than else-if, so every packet is tested against each
     * case. data must hold as many bytes as the matching case reads, for example 11 for a
     * real-time packet. user must be non-null for type 1 and for real-time packets.
     */
    public void analyzeData(byte[] data, UserSleepTime sleepTime, TrackerUser user) {


        String value = HexUtil.encodeHexStr(data);

        // Only a first byte of exactly 1 starts a sync, and the reply is the user profile frame.
        if (data[0] == 1) {
            Log.i(TAG, "接收到数据 1  value==" + value);
            // 开始同步历史数据
            Log.e(TAG, "开始同步历史数据--------");
            String str = "E1 00 03 4A 1E AA 14 01 00 27 10 42";
            String mystr = str.replace(" ", "");
            byte[] data1 = Util.hexStringToByte(mystr);
            // The profile frame has 12 bytes: 0xE1, 0, weight as two big-endian bytes, age,
            // height, stride, sex, the step goal as three bytes, then the checksum.
            byte[] newdata = new byte[12];
            int checksum = 0;
            newdata[0] = (byte) 0xE1;
            newdata[1] = 0;
            /** 体重*/
            int weight = (int) user.getWeight();
            Log.e("jj", "weight" + weight);
            newdata[2] = (byte) (weight >> 8);
            newdata[3] = (byte) (weight);
            /** 年龄*/
            int age = user.getAge();
            Log.e("jj", "age" + age);
            newdata[4] = (byte) age;
            /** 公分成身高*/
            int height = user.getHeight();
            Log.e("jj", "height" + height);
            // The byte cast keeps only the low 8 bits, so a height above 255 wraps.
            newdata[5] = (byte) height;

            // Integer division: a height of 175 gives a stride of 25.
            int stride = height / 7;
            newdata[6] = (byte) stride;
            /** 性別*/
            int sex = user.getSex();
            Log.e("jj", "sex" + sex);
            if (sex == 1) {
                newdata[7] = (byte) 1;
            } else {
                newdata[7] = (byte) 0;
            }
            /** 步数目标*/
            int goalWalk = user.getTarget();

            // The goal is written as 24-bit big-endian: 10000 is 0x002710 and gives 00 27 10.
            newdata[8] = (byte) (goalWalk >> 16);
            newdata[9] = (byte) (goalWalk >> 8);
            newdata[10] = (byte) (goalWalk);
            // 校验和：前面各字节无符号累加
            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum = checksum + shuju;
            }
            int checksumByte = checksum & 0xff;
            newdata[11] = (byte) checksumByte;
            Log.e(TAG, "应答设备开始同步--------value==" + HexUtil.encodeHexStr(data1));
            Log.e(TAG, "当前线程===" + Thread.currentThread().getName() + "    OldProtocolDataAnalyze");
            Boolean flag = dataChangeCallBack.onDataToDevice(newdata, "ID_FC00_FC21");
            Log.e(TAG, "同步用户信息===" + flag);
        }
        // Time sync: the reply is 0xE2, 0x01, four clock bytes and a checksum.
        if ((data[0] & 0x0f) == 2) {
            Log.i(TAG, "接收到数据 2  value==" + value);
            int checksum = 0;
            // 获取当前时间
            Calendar calendar = Calendar.getInstance();
            // Epoch seconds plus zoneOffset, so the device keeps local time, and AnalyzeFuntion
            // subtracts the offset when it reads records back.
            long localTime = calendar.getTimeInMillis() / 1000 + zoneOffset;
            // Splits the value into big-endian bytes, highest first: 0x5F5E1000 gives time4 0x5F,
            // time3 0x5E, time2 0x10 and time1 0x00.
            long time4 = localTime / 0x01000000;
            long time3 = localTime % 0x01000000 / 0x010000;
            long time2 = localTime % 0x010000 / 0x0100;
            long time1 = localTime % 0x0100;
            byte[] newdata = new byte[7];
            newdata[0] = (byte) 0xE2;
            newdata[1] = (byte) 0x01;
            newdata[2] = (byte) time4;
            newdata[3] = (byte) time3;
            newdata[4] = (byte) time2;
            newdata[5] = (byte) time1;
            for (int i = 0; i <= newdata.length - 2; i++) {
                int shuju = newdata[i];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum = checksum + shuju;
            }
            int checksumByte = checksum & 0xff;
            newdata[6] = (byte) checksumByte;
            Boolean flag = dataChangeCallBack.onDataToDevice(newdata, "ID_FC00_FC21");
            Log.e(TAG, "同步UTC===" + flag);
            Log.e(TAG, "应答数据 2===" + flag);
        }
        /** 帧事件*/
        if ((data[0] & 0x0f) == 3) {
            Log.i(TAG, "接收到数据 3  value==" + value);
            // 计步
            int totaldata1 = data[5] & 0XFF;
            int totaldata2 = data[6] & 0XFF;
            int totaldata3 = data[7] & 0XFF;
            // Bytes 5 to 7 form a 24-bit big-endian step total, stored in the static
            // Array.totaldata, which every instance shares.
            Array.totaldata = (totaldata3) + (totaldata2 << 8) + (totaldata1 << 16);
            int calorie1 = data[11] & 0XFF;
            int calorie2 = data[12] & 0XFF;
            int calorie3 = data[13] & 0XFF;
            // Integer division by 10 drops the last digit, so 1234 becomes 123.
            Array.totalcalorie = ((calorie3) + (calorie2 << 8) + (calorie1 << 16)) / 10;
            String str = "E0 02 00 E2";
            String mystr = str.replace(" ", "");
            byte[] data2 = Util.hexStringToByte(mystr);
            Boolean flag = dataChangeCallBack.onDataToDevice(data2, "ID_FC00_FC21");
            Log.e(TAG, "应答数据 3===" + flag);
        }
        // Part 1 and part 2 of a step record are both kept; AnalyzeFuntion tells them apart by
        // their command characters.
        if ((data[0] & 0x0f) == 4 && (data[1] & 0x0f) == 1) {
            Log.i(TAG, "接收到数据 4和1  value==" + value);
            // 步数
            stepDatas.add(value);
        }
        if ((data[0] & 0x0f) == 4 && (data[1] & 0x0f) == 2) {
            Log.i(TAG, "接收到数据 4和2  value==" + value);
            // 步数
            stepDatas.add(value);
        }
        // Marks the end of the step block and is answered with the short acknowledgement frame.
        if ((data[0] & 0x0f) == 4 && (data[1] & 0x0f) == 3) {
            Log.i(TAG, "接收到数据 4和3  value==" + value);
            int checksum = 0;
            // The upper nibble of the received first byte is echoed back: a first byte of 0x34
            // gives E0 03 00 E3, because 0xE0 + 0x03 = 0xE3.
            int low2 = (data[0] & 0xf0) >> 4;
            byte[] newdata1 = new byte[4];
            newdata1[0] = (byte) 0xe0;
            newdata1[1] = (byte) low2;
            newdata1[2] = (byte) 0;
            for (int i = 0; i <= newdata1.length - 2; i++) {
                int shuju = newdata1[i];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum = checksum + shuju;
            }
            int checksumByte = checksum & 0xff;
            newdata1[3] = (byte) checksumByte;
            Boolean flag = dataChangeCallBack.onDataToDevice(newdata1, "ID_FC00_FC21");
            Log.e(TAG, "应答数据 4和3===" + flag);
        }
        if ((data[0] & 0x0f) == 5 && (data[1] & 0x0f) == 1) {
            Log.i(TAG, "接收到数据 5和1  value==" + value);
            // 睡眠
            sleepDatas.add(value);
        }
        // Acknowledges the end of the sleep block the same way as the step block.
        if ((data[0] & 0x0f) == 5 && (data[1] & 0x0f) == 3) {
            Log.i(TAG, "接收到数据 5和3  value==" + value);

            int checksum = 0;
            int low3 = (data[0] & 0xf0) >> 4;
            byte[] newdata1 = new byte[4];
            newdata1[0] = (byte) 0xe0;
            newdata1[1] = (byte) low3;
            newdata1[2] = (byte) 0;
            for (int i = 0; i <= newdata1.length - 2; i++) {
                int shuju = newdata1[i];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum = checksum + shuju;
            }
            int checksumByte = checksum & 0xff;
            newdata1[3] = (byte) checksumByte;
            Boolean flag = dataChangeCallBack.onDataToDevice(newdata1, "ID_FC00_FC21");
            Log.e(TAG, "应答数据 5和3===" + flag);
        }
        // The reply has 20 bytes: 0xE4, the echoed nibble, 1, three hour-and-minute pairs, four
        // fixed bytes, six zero bytes and a checksum.
        if ((data[0] & 0x0f) == 7) {
            Log.i(TAG, "接收到数据 7  value==" + value);
            // 应答睡眠时间设置
            byte setting21 = data[2];
            byte setting22 = data[3];
            byte setting31 = data[4];
            byte setting32 = data[5];
            byte setting41 = data[6];
            byte setting42 = data[7];
            int checksum = 0;
            int low7 = (data[0] & 0xf0) >> 4;
            byte[] newdata1 = new byte[20];
            newdata1[0] = (byte) 0xe4;
            newdata1[1] = (byte) low7;
            newdata1[2] = (byte) 1;
            String mSet11 = "21:30";
            String mSet12 = "08:00";
            String mSet13 = "09:30";
            // Without a sleepTime the default times are sent; with one, all three times come from
            // it.
            if (sleepTime != null) {
                mSet11 = sleepTime.getStartTime();
                mSet12 = sleepTime.getNormalGetUpTime();
                mSet13 = sleepTime.getWeekGetUpTime();
            }
            // Expects zero-padded "HH:mm"; a value such as "9:30" makes Integer.valueOf throw
            // NumberFormatException.
            int sethour11 = Integer.valueOf(mSet11.substring(0, 2));
            int setmin11 = Integer.valueOf(mSet11.substring(3, 5));
            newdata1[3] = (byte) sethour11;
            newdata1[4] = (byte) setmin11;
            int sethour12 = Integer.valueOf(mSet12.substring(0, 2));
            int setmin12 = Integer.valueOf(mSet12.substring(3, 5));
            newdata1[5] = (byte) sethour12;
            newdata1[6] = (byte) setmin12;

            int sethour13 = Integer.valueOf(mSet13.substring(0, 2));
            int setmin13 = Integer.valueOf(mSet13.substring(3, 5));
            newdata1[7] = (byte) sethour13;
            newdata1[8] = (byte) setmin13;
            newdata1[9] = 0X0a;
            newdata1[10] = 0x28;
            newdata1[11] = 0x08;
            newdata1[12] = 0x30;
            for (int i = 13; i < 19; i++) {
                newdata1[i] = 0x00;
            }
            for (int i = 0; i <= newdata1.length - 2; i++) {
                int shuju = newdata1[i];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum = checksum + shuju;
            }
            int checksumByte = checksum & 0xff;
            newdata1[19] = (byte) checksumByte;
            Boolean flag = dataChangeCallBack.onDataToDevice(newdata1, "ID_FC00_FC21");
            Log.e(TAG, "应答数据 7===" + flag);
        }
        /** 结束同步*/
        if ((data[0] & 0x0f) == 6) {
            Log.i(TAG, "接收到数据 6 value==" + value);

            Log.e(TAG, "结束同步历史数据--------");
            int checksum = 0;
            // The end packet's nibble is echoed in the same kind of acknowledgement as above.
            int low4 = (data[0] & 0xf0) >> 4;
            byte[] newdata1 = new byte[4];
            newdata1[0] = (byte) 0xe0;
            newdata1[1] = (byte) low4;
            newdata1[2] = (byte) 0;
            for (int i = 0; i <= newdata1.length - 2; i++) {
                int shuju = newdata1[i];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum = checksum + shuju;
            }
            int checksumByte = checksum & 0xff;
            newdata1[3] = (byte) checksumByte;

            // The acknowledgement goes out before the buffers are parsed and delivered.
            dataChangeCallBack.onDataToDevice(newdata1, "ID_FC00_FC21");
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环同步历史数据完成，开始解析数据");

            LogUtils.e(TAG, BleConstanst.SDK_PROTOCOL, "stepDatas==" + stepDatas.toString());
            LogUtils.e(TAG, BleConstanst.SDK_PROTOCOL, "sleepDatas==" + sleepDatas.toString());

            // 解析数据
            List<StepData> analyzeStepData = funtion.analyzeStepData(stepDatas);
            // Empty buffers give empty lists, and the model is still delivered.
            List<SleepData> analyzeSleepData = funtion.analyzeSleepData(sleepDatas);
            // The days-total list is always empty here.
            List<DaysTotal> listdaysTotal = new ArrayList<>();

            NrtDataTypeModel nrtDataTypeModel = new NrtDataTypeModel(analyzeSleepData, analyzeStepData, listdaysTotal);

            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环历史数据解析完成----");

            protocolDataCallback.onAnalyzedData(ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID, ProtocolMarco.key.DOWNLOAD_NRT_END_KEY, nrtDataTypeModel);
        }

        /** 实时数据计算里程和能量*/
        if (((data[0] & 0XFF) == 0xd1 || (data[1] & 0XFF) == 0x0c) &&
                ((data[0] & 0XFF) == 0xd1 || (data[1] & 0XFF) == 0x10) &&
                ((data[0] & 0XFF) == 0xd1 || (data[1] & 0XFF) == 0x0d || (data[2] & 0XFF) == 0x01)) {

            // A first byte of 0xD1 is enough on its own to enter this block. Bytes 2 to 4 hold the
            // step total and bytes 8 to 10 the calorie total, both 24-bit big-endian.
            int totaldata1 = data[2] & 0XFF;
            int totaldata2 = data[3] & 0XFF;
            int totaldata3 = data[4] & 0XFF;
            rtData.totalSteps = (totaldata3) + (totaldata2 << 8) + (totaldata1 << 16);

            int calorie1 = data[8] & 0XFF;
            int calorie2 = data[9] & 0XFF;
            int calorie3 = data[10] & 0XFF;

            rtData.totalCalorie = (calorie3) + (calorie2 << 8) + (calorie1 << 16);

            // Steps × height in cm × 0.414 gives centimetres, e.g. 1000 steps at 170 cm → 70380;
            // the receiver turns them into kilometres.
            float notifyDistance = rtData.totalSteps * user.getHeight() * SETP_FACTOR;
            rtData.totalDistance = (int) notifyDistance;
            // Delivered with type 4 and key 1, unlike the sync-end delivery, which uses the
            // download command and end key.
            protocolDataCallback.onAnalyzedData(4, 1, rtData);
        }
    }
}
