/*
 * Turns raw cadence notification bytes into revolution counts and tick times, then into per-second
 * rates by comparing each packet with the one before. handleCadenceData passes the bytes to
 * analyzeCadenceData, which picks a parser by byte 0, then differences the result against
 * lastData, the only state, and replaces it. The first valid packet after creation or
 * resetParameter only seeds lastData, so rates appear from the second packet on.
 */
package com.belnolix.devicelib.cadence.protocol;

import com.belnolix.devicelib.cadence.api.entity.CadencePrimitivEntity;
import com.belnolix.devicelib.cadence.api.entity.CadenceSportEntity;

/**
 * Desc:   踏频、车速处理
 *
 */
public class CadenceModel {
    /**
     * Null until the first valid packet arrives and again after resetParameter; bytes that fail to
     * parse leave it unchanged.
     */
    private CadencePrimitivEntity lastData;   //记录之前的数据用于计算
    private static final int DEV_TYPE_SPEED = 0x01;       //速度
    private static final int DEV_TYPE_CADENCE = 0x02;      //踏频
    private static final int DEV_TYPE_SPEED_AND_CADENCE = 0x03;   //速度和踏频

    /**
     * Minimum sizes include the leading type byte: 1+4+2 for speed, 1+2+2 for cadence, 1+4+2+2+2
     * for both. A shorter array makes the parser return null.
     */
    private static final int DATA_LENGTH_MIN_SPEED_AND_CADENCE = 11;   //数据长度
    private static final int DATA_LENGTH_MIN_SPEED = 7;
    private static final int DATA_LENGTH_MIN_CADENCE = 5;

    /**
     * Returns null for null or unparseable bytes and for a seeding packet; otherwise returns a new
     * entity with the differences and rates against the previous packet.
     */
    public CadenceSportEntity handleCadenceData(byte[] data) {
        CadenceSportEntity sportEntity = null;
        //分析数据，获取原始的数据
        CadencePrimitivEntity cadenceInfo = analyzeCadenceData(data);
        if (cadenceInfo != null) {
            // There is nothing to difference against yet, so this packet is stored and null is
            // returned.
            if (lastData == null) {
                lastData = cadenceInfo;
            } else {
                sportEntity = new CadenceSportEntity();
                int cadenceClyNumber, cadenceTime, wheelClyNumber, wheelTime;
                float cadenceRate, wheelRate;
                // A negative current count, for example a 32-bit wheel count whose top byte is
                // 0x80 or more, yields 0 revolutions.
                if (cadenceInfo.getTaNum() >= 0) {
                    cadenceClyNumber = cadenceInfo.getTaNum() - lastData.getTaNum();
                } else {
                    cadenceClyNumber = 0;
                }
                // A count that went backwards, as on counter wrap, gives 0 revolutions instead of
                // a negative number.
                if (cadenceClyNumber < 0) {
                    cadenceClyNumber = 0;
                }
                if (cadenceInfo.getTaTime() >= 0) {
                    cadenceTime = cadenceInfo.getTaTime() - lastData.getTaTime();
                } else {
                    cadenceTime = 0;
                }
                // The event time is a 16-bit tick counter, so a negative difference means it
                // wrapped: last 65000 and now 500 give 500-65000+65536 = 1036 ticks.
                if (cadenceInfo.getTaTime() >= 0) {
                    if (cadenceTime < 0) {
                        cadenceTime = cadenceTime + 65536;
                    }
                } else {
                    cadenceTime = 0;
                }

                // Revolutions per second: the tick difference is divided by 1024, so 3 turns in
                // 2048 ticks give 1.5. With no elapsed time the rate is 0.
                cadenceRate = cadenceTime > 0 ? cadenceClyNumber / (cadenceTime / 1024f) : 0;

                if (cadenceInfo.getWheelNum() >= 0) {
                    wheelClyNumber = cadenceInfo.getWheelNum() - lastData.getWheelNum();
                } else {
                    wheelClyNumber = 0;
                }
                if (wheelClyNumber < 0) {
                    wheelClyNumber = 0;
                }
                if (cadenceInfo.getWheelTime() >= 0) {
                    wheelTime = cadenceInfo.getWheelTime() - lastData.getWheelTime();
                } else {
                    wheelTime = 0;
                }
                if (cadenceInfo.getWheelTime() >= 0) {
                    if (wheelTime < 0) {
                        wheelTime = wheelTime + 65536;
                    }
                } else {
                    wheelTime = 0;
                }
                // Two wheel revolutions in 1024 ticks give 2.0 per second.
                wheelRate = wheelTime > 0 ? wheelClyNumber / (wheelTime / 1024f) : 0;

                sportEntity.setCadenceClyNumber(cadenceClyNumber);               //距离脉冲输出次数的差值
                sportEntity.setCadenceTime(cadenceTime);                //距离脉冲输出次数的差值的时间
                sportEntity.setCadenceRate(cadenceRate);
                sportEntity.setWheelClyNumber(wheelClyNumber);
                sportEntity.setWheelTime(wheelTime);
                sportEntity.setWheelRate(wheelRate);
                // Advanced only after a full computation, so each result compares two consecutive
                // valid packets.
                lastData=cadenceInfo;

            }
        }
        return  sportEntity;
    }

    private CadencePrimitivEntity analyzeCadenceData(byte[] data) {
        CadencePrimitivEntity cadenceInfo;
        if (data != null && data.length >= 1) {
            // The type byte is read unsigned; null or empty input never reaches a parser.
            int devType = data[0] & 0xFF;
            switch (devType) {
                case DEV_TYPE_SPEED:
                    cadenceInfo = parseSpeedRealTimeDta(data);
                    break;
                case DEV_TYPE_CADENCE:
                    cadenceInfo = parseCadenceRealTimeDta(data);
                    break;
                // Type 3 and every unrecognised type value take the combined path, so they need 11
                // bytes.
                default:
                    cadenceInfo = parseSpeedAndCadenceRealTimeDta(data);
                    break;
            }
        } else {
            cadenceInfo = null;
        }
        return cadenceInfo;
    }


    /**
     * In the speed-only layout, bytes 1-4 hold the wheel revolution count and bytes 5-6 a 16-bit
     * time, low byte first; the cadence fields are marked not available.
     */
    private CadencePrimitivEntity parseSpeedRealTimeDta(byte[] data) {
        CadencePrimitivEntity cadenceInfo = null;
        if (data != null && data.length >= DATA_LENGTH_MIN_SPEED) {
            cadenceInfo = new CadencePrimitivEntity();
            int devID = data[1] & 0xFF;
            int devType = data[2] & 0xFF;
            int icmTime = data[3] & 0xFF;
            int cmdMark = data[4] & 0xFF;
            // The four bytes are assembled low byte first: 10 27 00 00 gives 0x00002710 = 10000.
            int clyNumber = (cmdMark <<24) + (icmTime <<16) + (devType << 8) + devID;
            cadenceInfo.setWheelNum(clyNumber);
            int reportInterval = data[5] & 0xFF;
            cmdMark = data[6] & 0xFF;
            int intervalNum = (cmdMark << 8) + reportInterval;
            cadenceInfo.setWheelTime(intervalNum);
            cadenceInfo.setTaNum(CadencePrimitivEntity.DATA_NOT_AVAILABLE);
            cadenceInfo.setTaTime(CadencePrimitivEntity.DATA_NOT_AVAILABLE);
        }
        return cadenceInfo;
    }

    /**
     * In the cadence-only layout, bytes 1-2 hold the crank revolution count and bytes 3-4 a 16-bit
     * time, both low byte first; the wheel fields are marked not available.
     */
    private CadencePrimitivEntity parseCadenceRealTimeDta(byte[] data) {
        CadencePrimitivEntity cadenceInfo = null;
        if (data != null && data.length >= DATA_LENGTH_MIN_CADENCE) {
            cadenceInfo = new CadencePrimitivEntity();
            cadenceInfo.setWheelNum(CadencePrimitivEntity.DATA_NOT_AVAILABLE);
            cadenceInfo.setWheelTime(CadencePrimitivEntity.DATA_NOT_AVAILABLE);
            int devID = data[1] & 0xFF;
            int devType = data[2] & 0xFF;
            int clyNumber = (devType << 8) + devID;
            cadenceInfo.setTaNum(clyNumber);
            devID = data[3] & 0xFF;
            devType = data[4] & 0xFF;
            int intervalNum = (devType << 8) + devID;
            cadenceInfo.setTaTime(intervalNum);
        }
        return cadenceInfo;
    }

    private CadencePrimitivEntity parseSpeedAndCadenceRealTimeDta(byte[] data) {
        CadencePrimitivEntity cadenceInfo = null;
        if (data != null && data.length >= DATA_LENGTH_MIN_SPEED_AND_CADENCE) {
            cadenceInfo = new CadencePrimitivEntity();
            int devID = data[1] & 0xFF;
            int devType = data[2] & 0xFF;
            int icmTime = data[3] & 0xFF;
            int cmdMark = data[4] & 0xFF;
            int clyNumber = (cmdMark <<24) + (icmTime <<16) + (devType << 8) + devID;
            cadenceInfo.setWheelNum(clyNumber);
            int reportInterval = data[5] & 0xFF;
            cmdMark = data[6] & 0xFF;
            int intervalNum = (cmdMark << 8) + reportInterval;
            cadenceInfo.setWheelTime(intervalNum);

            // The crank fields follow the wheel fields, so they start at byte 7 instead of byte 1.
            devID = data[7] & 0xFF;
            devType = data[8] & 0xFF;
            clyNumber = (devType << 8) + devID;
            cadenceInfo.setTaNum(clyNumber);
            devID = data[9] & 0xFF;
            devType = data[10] & 0xFF;
            intervalNum = (devType << 8) + devID;
            cadenceInfo.setTaTime(intervalNum);
        }
        return cadenceInfo;
    }


    /**
     * Right after handleCadenceData this holds the packet just parsed, or the earlier one if the
     * new bytes did not parse.
     */
    public CadencePrimitivEntity getLastData() {
        return lastData;
    }

    /**
     * 重置参数
     */
    public void resetParameter() {
        // The next valid packet becomes a seed again, so no rate is computed across the gap.
        lastData = null;
    }
}
