package com.belnolix.devicelib.base.protocol.entity;

/**
 * Shared protocol state and the value holders that the managers hand to BleEncodeData. The
 * holders are plain structs with public fields, named as the device's protocol names them.
 */
public class Array {

    /**
     * What the connected device supports, written when its 3/1 reply is parsed.
     */
    public static DeviceSurport deviceSurport = new DeviceSurport();

    /**
     * The clock value last sent to the device (local wall-clock seconds).
     */
    public static SyncUtc syncUtc = new SyncUtc();

    /**
     * True from a history request until its end frame (key 255) is decoded.
     */
    public static boolean isGettingNrtData = false;

    public static class DeviceSurport {
        public int RemindField;
        public int SaveDataField;
    }

    public static class SyncUtc {
        public long lastSyncUtc;
    }

    public static class UploadCtrlSwitch {
        public int MsgSetting;
        public int AlarmSetting;
        public int HealthSetting;
        public int RtDatSetting;
        public int HeartRateSetting;
        public int CameraSetting;
        public int PairSetting;
    }

    public static class UploadSettingAlarmTime {
        public boolean isAvailable;
        public int alarmSeq;
        public int alarmFormat;
        public int alarmTimeUtc;
        public int alarmTimeHH;
        public int alarmTimeMM;
        public int alarmTimeE;
        public byte[] alarmContext;
        public int alarmContextLen;
    }

    public static class UploadSettingHealthTime {
        public int startTimeHH1;
        public int startTimeMM1;
        public int EndTimeHH1;
        public int EndTimeMM1;
        public int startTimeHH2;
        public int startTimeMM2;
        public int EndTimeHH2;
        public int EndTimeMM2;
        public int period;
    }

    public static class UserSleepInfo {
        public int enableAutoSleepWakeup;
        public int startDetectSleepHH;
        public int startDetectSleepMM;
        public int wdStopDetectSleepHH;
        public int wdStopDetectSleepMM;
        public int rdStopDetectSleepHH;
        public int rdStopDetectSleepMM;
        public int autoSleepNoMoveMinCntsThreshold;
        public int autoWakeupActiveIndexValThreshold;
    }

    public static class AndroidCallInfo {
        public int ctrlCode;
        public byte[] phoneNumber;
        public int phoneNumLen;
    }

    public static class AndroidMsgInfo {
        public int msgTotal;
        public int msgType;
        public int msgWhenHH;
        public int msgWhenMM;
        public byte[] msgContxt;
        public int msgContxtLen;
    }

    /**
     * Live step count and step frequency (download 1/2).
     */
    public static class RtStepFrequencyData {
        public int currentTotalSteps;
        public int stepFrequency;

        @Override
        public String toString() {
            return "RtStepFrequencyData{" +
                    "currentTotalSteps=" + currentTotalSteps +
                    ", stepFrequency=" + stepFrequency +
                    '}';
        }
    }

    public static class FileToDeleteInfo {
        public byte fileFlag;
        public byte fileNameLength;
        public byte[] fileNameBytes;
    }
}
