/*
 * Turns app-level settings for a wrist tracker (alarms, reminders, sleep window, body data,
 * pairing, clock, notifications) into command-id/key/payload triples for pushAPPDataToAnalyzer. It
 * also turns decoded device replies arriving in onAnalyzedData back into listener callbacks. One
 * lazily created instance is shared, built on a dispatcher for the tracker device type. Pairing
 * depends on a version reply: until it arrives pair refuses, and afterwards it either asks the
 * device to enter pair mode or sends a six-digit password, with real-time step data held back
 * until confirmPassword runs. History sync is a request/response cycle: synchHistoryData registers
 * a callback and sends the request, status changes fan out to all registered callbacks, and the
 * end-of-data reply delivers the result and empties the callback set. setAlarmPlan and
 * setAlramSwitch both change the shared Array.ctrlSwitch alarm mask, so their effects accumulate
 * in one value.
 */
package com.belnolix.devicelib.tracker.api;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.tracker.api.entity.AlarmPlanEntity;
import com.belnolix.devicelib.tracker.api.entity.AndroidMsgTime;
import com.belnolix.devicelib.tracker.api.entity.HealthSetEntity;
import com.belnolix.devicelib.tracker.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.tracker.api.entity.RealTimeData;
import com.belnolix.devicelib.tracker.api.entity.RemindEntity;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.tracker.api.interfaces.HeartRateValueListener;
import com.belnolix.devicelib.tracker.api.interfaces.MusicListner;
import com.belnolix.devicelib.tracker.api.interfaces.RealTimeDataListner;
import com.belnolix.devicelib.tracker.api.interfaces.RingPhoneListner;
import com.belnolix.devicelib.tracker.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.tracker.api.interfaces.TakePictureListner;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * <p>Descripition:手环设备的控制类<br>
 * </p>
 */

public class TrackerManager extends Manager {
    private static final String TAG = TrackerManager.class.getSimpleName();

    /**
     * Filled by getInstance on its first call and returned to every later caller.
     */
    private static TrackerManager trackerManager;

    /**
     * Stays null until a version reply is decoded in onAnalyzedData, and pair returns false while
     * it is null; true selects the pair-mode path and false the password path.
     */
    private Boolean needSysBlePaired = null;
    /**
     * Starts true, is cleared by sendPairPassword and set again by confirmPassword; while it is
     * false, real-time step packets are dropped.
     */
    private boolean isPairedSuccess = true;

    private HeartRateValueListener heartRateValueListener;
    private RingPhoneListner ringPhoneListner;
    private TakePictureListner takePictureListner;
    private MusicListner musicListner;

    /**
     * Sets, so registering the same listener twice keeps one entry and the second add returns
     * false.
     */
    private HashSet<RealTimeDataListner> realTimeDataListnerSet = new HashSet<>();
    /**
     * Emptied after the end-of-history reply has been delivered, so each registration receives one
     * result.
     */
    private HashSet<SynchHistoryDataCallBack> synchHistoryDataCallBackSet = new HashSet<>();

    /**
     * Exactly six digits with nothing before or after; pair checks this before it sends a
     * password.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";
    /**
     * Version replies above this value select password pairing; this value or below selects
     * pair-mode pairing.
     */
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;

    private UserSleepTime sleepTime;

    private TrackerUser userinfo;

    /**
     * -1 until the first status update; synchHistoryData refuses a new request while this is 7 or
     * 8, and a finished sync sets 9.
     */
    private int synDataStatus = -1;//同步状态

    private TrackerManager(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Creates the instance with a tracker-type dispatcher on the first call and returns that same
     * object afterwards.
     */
    public static TrackerManager getInstance() {
        if (trackerManager == null) {
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Tracker);
            trackerManager = new TrackerManager(dispatcher);
        }
        return trackerManager;
    }

    /**
     * 连接手环设备
     *
     * */
    @Override
    public boolean connectDevice(BaseDevice device, BaseUserInfo baseUserInfo) {
        // Stores the user only when it is a TrackerUser; otherwise the user passed on is whatever
        // an earlier connect or setUserBodyInfo stored, possibly null.
        if(baseUserInfo instanceof TrackerUser)
            this.userinfo = (TrackerUser)baseUserInfo;
        return super.connectDevice(device, userinfo);
    }

    /**
     * 取消监听实时步数回调
     *
     * @param dataListner
     * @return
     */
    public synchronized boolean unregistRealTimeDataListner(RealTimeDataListner dataListner) {

        // Null is reported as false; otherwise returns whether the listener was present. Shares
        // the instance lock with registration and updateRealTimeData, so these methods do not
        // change the set while it is being iterated.
        return dataListner != null ? realTimeDataListnerSet.remove(dataListner) : false;
    }

    /**
     * 监听实时步数回调
     *
     * @param dataListner
     */
    public synchronized boolean registerRealTimeDataListner(RealTimeDataListner dataListner) {
        // Returns false for null and for a listener that is already registered.
        return dataListner != null ? realTimeDataListnerSet.add(dataListner) : false;
    }

    /**
     * Tri-state: null means no version reply has been decoded yet.
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }



    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    private void setPairedSuccess(boolean pairedSuccess) {
        isPairedSuccess = pairedSuccess;
    }

    /**
     * 发送密钥配对成功
     */
    public void confirmPassword() {
        // Re-enables delivery of real-time step data, which sendPairPassword suspended, then tells
        // the device the password was accepted with a payload of 0.
        isPairedSuccess = true;

        Integer confirm = 0;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY, confirm);
    }

    /**
     * Writes the given value, unchecked, into the real-time data field of a new switch payload;
     * the last-sync reply handler calls this with 1.
     */
    public void setRTSwitch(int position) {

        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        uploadCtrlSwitch.RtDatSetting = position;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_RT_DATA_REMIND_KEY, uploadCtrlSwitch);
    }

    public void setUTC() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Zone plus daylight-saving offset, converted from milliseconds to seconds; e.g. UTC+8
        // without DST gives 28800000 / 1000 = 28800.
        int time_zone_offset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
        // Epoch seconds shifted by that offset, so the device receives local wall-clock seconds
        // rather than true UTC.
        long utc = calendar.getTimeInMillis() / 1000 + time_zone_offset;
        // The value is kept in memory and in shared preferences under lastSyncUtc; the last-sync
        // reply handler compares the in-memory copy with the device's value.
        Array.syncUtc.lastSyncUtc = utc;

        FitBleSPUtils.getInstance(FitBleKit.getContext())
                .addOrModify("lastSyncUtc",Array.syncUtc.lastSyncUtc);

        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_UTC_KEY, utc);
    }

    /**
     * 主动同步历史数据
     */
    public int synchHistoryData(SynchHistoryDataCallBack callBack) {
        int result = -1;

        // Three refusals are checked in order: a new-protocol device whose named channel is not
        // open, an old-protocol device whose services are not yet discovered, and a sync already
        // marked 7 or 8. The first two report 10 to the callbacks already registered and return
        // -1. In none of the three cases is the new callback added.
        if (getProtocolType() == CommonProtocol.NEW_PROTOCOL && !isOpenChannel("ID_FD00_FD19")) {
            updateSysnchStatus(10);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  设备通道未打开，不可同步数据");
        } else if (getProtocolType() == CommonProtocol.OLD_PROTOCOL && getConnectState() < BleDevice.STATE_SERVICES_DISCOVERED) {
            updateSysnchStatus(10);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  服务未发现，不可同步数据");
        } else if (synDataStatus >= 7 && synDataStatus <= 8) {
            // Re-broadcasts the current status to existing callbacks and returns it, so a caller
            // can tell a running sync from a refusal.
            updateSysnchStatus(synDataStatus);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "已开始同步，或正在同步");
            result = synDataStatus;
        } else {
            // A registered callback stays in the set until its sync has delivered its data.
            synchHistoryDataCallBackSet.add(callBack);
            // Requests all non-real-time data with no payload; status 8 is set after the push, and
            // the reply is handled in onParseRecieveNrtDataHandle.
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID, ProtocolMarco.key.UPLOAD_GET_NRT_ALL_DATA_KEY, null);
            updateSysnchStatus(8);
            result = 8;
        }
        return result;
    }

    public void setAndroidRemindSwitch(RemindEntity remindEntity) {

        // A new switch is built on each call, so bits set here do not carry over from earlier
        // calls. Each type flagged 1 ORs in its own bit of MsgSetting; e.g. missed call plus
        // WeChat contribute 0x0100 | 0x0800 = 0x0900, and any value other than 1 leaves that bit
        // as the new object had it.
        Array.UploadCtrlSwitch swtihInfo = new Array.UploadCtrlSwitch();
        if (remindEntity.getFaceBook() == 1) {//脸书开启
            swtihInfo.MsgSetting = (swtihInfo.MsgSetting | (0x8000));
        }
        if (remindEntity.getMissedCall() == 1) {//未接电话开启
            swtihInfo.MsgSetting = (swtihInfo.MsgSetting | (0x0100));
        }
        if (remindEntity.getMail() == 1) {//邮箱开启
            swtihInfo.MsgSetting = (swtihInfo.MsgSetting | (0x0200));
        }
        if (remindEntity.getQq() == 1) {//QQ开启
            swtihInfo.MsgSetting = (swtihInfo.MsgSetting | (0x1000));
        }
        if (remindEntity.getShortMessage() == 1) {//短信开启
            swtihInfo.MsgSetting = (swtihInfo.MsgSetting | (0x0400));
        }
        if (remindEntity.getWeChat() == 1) {//微信开启
            swtihInfo.MsgSetting = (swtihInfo.MsgSetting | (0x0800));
        }
        if (remindEntity.getWhatsAPP() == 1) {//whatsAPP开启
            swtihInfo.MsgSetting = (swtihInfo.MsgSetting | (0x4000));
        }
        if (remindEntity.getSkype() == 1) {//skype开启
            swtihInfo.MsgSetting = swtihInfo.MsgSetting | (0x2000);
        }
        if (remindEntity.getOthers() == 1) {//其他开启
            swtihInfo.MsgSetting = (swtihInfo.MsgSetting | 0x0001);
        }

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "开关信息==" + swtihInfo.toString());
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_MESSAGE_REMIND_KEY, swtihInfo);
    }

    /**
     * 设置闹钟方案
     */
    public void setAlarmPlan(List<AlarmPlanEntity> alarmPlanDatas) {
        try {
            // getAlarmInfo runs first because it updates the shared alarm mask from each entry's
            // open status; the mask is then sent before the alarm times. If encoding a name fails,
            // neither command is sent.
            List<Array.UploadSettingAlarmTime> alarmList = getAlarmInfo(alarmPlanDatas);
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_ALARM_REMIND_KEY, Array.ctrlSwitch);
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_ALARM_TIME_REMIND_KEY, alarmList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置闹钟开关
     */
    public void setAlramSwitch(int alarmSeq, int openStatus) {
        // Toggles bit alarmSeq of the shared mask and leaves the other alarms' bits as they were;
        // e.g. alarmSeq 3 opens with |= 0x08 and closes with &= ~0x08. Any openStatus other than 1
        // closes, and the whole mask is sent, not just the changed bit.
        if (openStatus == 1)    // 打开alarmSeq闹钟开关
            Array.ctrlSwitch.AlarmSetting |= (1 << alarmSeq);
        else    // 关闭alarmSeq闹钟开关
            Array.ctrlSwitch.AlarmSetting &= (~(1 << alarmSeq));
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_ALARM_REMIND_KEY, Array.ctrlSwitch);
    }

    /**
     * Builds one alarm record per entry, in list order, and a null list yields an empty one. A
     * single repeat day of 0 or 8 makes a one-off alarm with a full date and time; anything else
     * makes a weekly alarm with an hour, a minute and a weekday mask.
     */
    private List<Array.UploadSettingAlarmTime> getAlarmInfo(List<AlarmPlanEntity> alarmPlanDatas) throws UnsupportedEncodingException {
        List<Array.UploadSettingAlarmTime> alarmList = new ArrayList<Array.UploadSettingAlarmTime>();
        byte[] unicode;

        long tmpUtc = 0;
        if (alarmPlanDatas != null) {
            for (int i = 0; i < alarmPlanDatas.size(); i++) {
                Array.UploadSettingAlarmTime alarmInfo = new Array.UploadSettingAlarmTime();

                int alarmSeqId = alarmPlanDatas.get(i).getNumbers();
                int alarmFormat = 0;

                // Only a single-element repeat array can mark a one-off, so {0, 3} is still
                // weekly.
                if (alarmPlanDatas.get(i).getRepeatDay().length == 1) {

                    int mark = alarmPlanDatas.get(i).getRepeatDay()[0];
                    if (mark == 0 || mark == 8) {
                        alarmFormat = 1;
                    }
                }

                // UNICODE is Java's alias for UTF-16, whose encoder puts a two-byte big-endian
                // byte-order mark ahead of big-endian characters.
                unicode = alarmPlanDatas.get(i).getPlanName().getBytes("UNICODE");
                byte[] alarmContext = new byte[10];
                int j;

                // The 12-byte cap keeps the mark plus five characters, whose 10 bytes exactly fill
                // alarmContext. E.g. "Wake" encodes to 2 + 8 = 10 bytes, the loop copies 4
                // characters and alarmContextLen becomes 8, while a seven-character name is cut to
                // its first five.
                int alaramLen = unicode.length;
                if (alaramLen > 12)
                    alaramLen = 12;

                // 跳过BOM，并交换每个字符的高低字节
                for (j = 0; j < (alaramLen - 2) / 2; j++) {
                    alarmContext[j * 2] = unicode[(j + 1) * 2 + 1];
                    alarmContext[j * 2 + 1] = unicode[(j + 1) * 2];
                }

                alarmInfo.isAvailable = true;
                alarmInfo.alarmSeq = alarmSeqId;
                alarmInfo.alarmFormat = alarmFormat;
                // With fewer than 2 bytes the loop copies nothing, and alarmContextLen keeps the
                // new record's initial value.
                if (alaramLen >= 2) {
                    alarmInfo.alarmContextLen = alaramLen - 2;
                }
                alarmInfo.alarmContext = alarmContext;

                if (alarmFormat == 1) {

                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    int time_zone_offset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;

                    // One-off alarms expect remindTime as yyyy-MM-dd HH:mm; the seconds are fixed
                    // at 00 to fit the pattern below.
                    String dateString = alarmPlanDatas.get(i).getRemindTime() + ":00";


                    // A SimpleDateFormat with no zone set parses in the default time zone, so the
                    // parsed epoch is true UTC before the offset is added.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // Adds the zone offset, daylight saving included, to epoch seconds, so
                        // the device gets local wall-clock seconds. On a parse
                        // failure tmpUtc keeps the value of an earlier one-off alarm in this list,
                        // or 0.
                        tmpUtc = sdf.parse(dateString).getTime() / 1000 + time_zone_offset;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    alarmInfo.alarmTimeUtc = (int) tmpUtc;

                } else {
                    // Weekday mask: day 7 maps to bit 0 and day d to bit d, so repeat days {1, 3,
                    // 7} give 0x02 | 0x08 | 0x01 = 0x0B.
                    int alarmWeek = 0;
                    for (j = 0; j < alarmPlanDatas.get(i).getRepeatDay().length; j++) {
                        if (alarmPlanDatas.get(i).getRepeatDay()[j] == 7) {
                            alarmWeek |= 0x01;
                        } else {
                            alarmWeek |= (0x01 << alarmPlanDatas.get(i).getRepeatDay()[j]);
                        }
                    }

                    String timeString = alarmPlanDatas.get(i).getRemindTime();
                    // Weekly alarms expect remindTime as HH:mm; a non-numeric part throws
                    // NumberFormatException out of setAlarmPlan, which catches only encoding
                    // errors.
                    String[] splitTime = timeString.split(":");

                    alarmInfo.alarmTimeHH = Integer.parseInt(splitTime[0]);
                    alarmInfo.alarmTimeMM = Integer.parseInt(splitTime[1]);
                    alarmInfo.alarmTimeE = alarmWeek;
                }
                alarmList.add(alarmInfo);

                // Updates the shared mask as a side effect: 1 sets this alarm's bit, 2 clears it,
                // and any other value leaves it unchanged, unlike setAlramSwitch, where every
                // value other than 1 clears.
                int openStatus = alarmPlanDatas.get(i).getOpenStatus();
                if (openStatus == 1)    // 打开alarmSeq闹钟开关
                    Array.ctrlSwitch.AlarmSetting |= (1 << alarmSeqId);
                else if (openStatus == 2)    // 关闭alarmSeq闹钟开关
                    Array.ctrlSwitch.AlarmSetting &= (~(1 << alarmSeqId));
            }
        }
        return alarmList;
    }


    /**
     * 设置健康提醒方案
     *
     * @param healthSetEntity
     */
    public void setHealthInfo(HealthSetEntity healthSetEntity, int healthType) {
        // Null input sends nothing. healthType 1 selects the water-reminder key and every other
        // value the move-reminder key, with the same payload layout.
        if (healthSetEntity != null) {
            Array.UploadSettingHealthTime waterInfo = new Array.UploadSettingHealthTime();
            getHealthTimeMsg(healthSetEntity, waterInfo, healthType);
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID,
                    healthType == 1 ? ProtocolMarco.key.UPLOAD_SET_WATER_TIME_KEY : ProtocolMarco.key.UPLOAD_SET_MOVE_TIME_KEY,
                    waterInfo);
        }
    }

    /**
     * Copies the morning window, the afternoon window and the interval from the entity into the
     * payload passed in; that payload object is what setHealthInfo sends.
     */
    private Array.UploadCtrlSwitch getHealthTimeMsg(HealthSetEntity waterSetInfo, Array.UploadSettingHealthTime healthTimeInfo,
                                                    int healthType) {
        Array.UploadCtrlSwitch waterStatus = new Array.UploadCtrlSwitch();

        healthTimeInfo.startTimeHH1 = waterSetInfo.getAmStartHH();
        healthTimeInfo.startTimeMM1 = waterSetInfo.getAmStartMM();
        healthTimeInfo.EndTimeHH1 = waterSetInfo.getAmEndHH();
        healthTimeInfo.EndTimeMM1 = waterSetInfo.getAmEndMM();
        healthTimeInfo.startTimeHH2 = waterSetInfo.getPmStartHH();
        healthTimeInfo.startTimeMM2 = waterSetInfo.getPmStartMM();
        healthTimeInfo.EndTimeHH2 = waterSetInfo.getPmEndHH();
        healthTimeInfo.EndTimeMM2 = waterSetInfo.getPmEndMM();
        healthTimeInfo.period = waterSetInfo.getIntervalTime();

        return waterStatus;
    }


    /**
     * 给设置设置睡眠时间段
     *
     * @param sleepTime
     */
    public void setUserSleep(UserSleepTime sleepTime) {
        // A time that fails to parse stops here without being stored. A valid one is sent only to
        // new-protocol devices but is cached for getSleepTime in either case.
        if (sleepTime != null) {
            Array.UserSleepInfo userSleepInfo = getSleepInfo(sleepTime);
            if (userSleepInfo == null) {
                LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "睡眠时间格式不正确");
                return;
            }
            int type = getProtocolType();
            if (type == CommonProtocol.NEW_PROTOCOL) {//协议版本为1
                pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_SLEEPINFO_KEY, userSleepInfo);
            }
            this.sleepTime = sleepTime;
        }
    }

    /**
     * 获取睡眠信息
     * <p/>
     * startDetectSleepHH // 开始探测睡眠时
     * startDetectSleepMM // 开始探测睡眠分
     * wdStopDetectSleepHH 平日停止探测睡眠时
     * wdStopDetectSleepMM 平日停止探测睡眠分
     * rdStopDetectSleepHH 节假日停止探测睡眠时
     * rdStopDetectSleepMM 节假日停止探测睡眠分
     */
    private Array.UserSleepInfo getSleepInfo(UserSleepTime sleepInfo) {
        // Each time must split on ':' into at least two parts, e.g. "22:30" gives 22 and 30, and
        // extra parts are ignored. If any of the three has fewer parts, null is returned; a
        // non-numeric part throws NumberFormatException.
        Array.UserSleepInfo userSleepInfo = null;
        String[] userSleepStart = sleepInfo.getStartTime().split(":");
        String[] userSleepWd = sleepInfo.getNormalGetUpTime().split(":");
        String[] userSleepRd = sleepInfo.getWeekGetUpTime().split(":");
        if (userSleepStart.length >= 2 && userSleepWd.length >= 2
                && userSleepRd.length >= 2) {
            userSleepInfo = new Array.UserSleepInfo();
            userSleepInfo.startDetectSleepHH = Integer.valueOf(userSleepStart[0]);
            userSleepInfo.startDetectSleepMM = Integer.valueOf(userSleepStart[1]);
            userSleepInfo.wdStopDetectSleepHH = Integer.valueOf(userSleepWd[0]);
            userSleepInfo.wdStopDetectSleepMM = Integer.valueOf(userSleepWd[1]);
            userSleepInfo.rdStopDetectSleepHH = Integer.valueOf(userSleepRd[0]);
            userSleepInfo.rdStopDetectSleepMM = Integer.valueOf(userSleepRd[1]);
        }
        return userSleepInfo;
    }

    public UserSleepTime getSleepTime() {
        return sleepTime;
    }

    /**
     * 设置用户身体信息
     *
     * @param userinfo
     */
    public void setUserBodyInfo(TrackerUser userinfo) {
        // The entity itself is the payload. It is also cached for getUserinfo and for
        // connectDevice calls whose user is not a TrackerUser.
        if (userinfo != null) {
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_USERBODYINFO_KEY, userinfo);
            this.userinfo = userinfo;
        }
    }

    public TrackerUser getUserinfo() {
        return userinfo;
    }

    public void setHealthSwitch(int water, int motion) {

        // Bit 0x01 is water and 0x02 is motion; 1 turns a bit on and any other value turns it off,
        // so water 1 and motion 0 give 0x01 in those two bits.
        Array.UploadCtrlSwitch swtih = new Array.UploadCtrlSwitch();

        if (motion == 1)
            swtih.HealthSetting = swtih.HealthSetting | (0x02);
        else
            swtih.HealthSetting = (swtih.HealthSetting & (~0x02));

        if (water == 1)
            swtih.HealthSetting = swtih.HealthSetting | (0x01);
        else
            swtih.HealthSetting = (swtih.HealthSetting & (~0x01));

        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_HEALTH_REMIND_KEY, swtih);
    }


    private void setAlarmSwitch(int dat) {
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        uploadCtrlSwitch.HealthSetting = dat;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_ALARM_REMIND_KEY, uploadCtrlSwitch);
    }


    private void setMSMSwitch(int dat) {
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        uploadCtrlSwitch.HealthSetting = dat;
        pushAPPDataToAnalyzer(1, 2, uploadCtrlSwitch);
    }


    /**
     * 心率开关
     *
     * @param switchStatus
     */
    public void setHearRateSwitch(int switchStatus) {
        // Puts switchStatus unchanged into the heart-rate field of a new switch payload, with no
        // range check.
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        uploadCtrlSwitch.HeartRateSetting = switchStatus;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "switchStatus==" + switchStatus);
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_HEART_RATE_KEY, uploadCtrlSwitch);

    }

    /**
     * 拍照
     *
     * @param switchStatus
     */
    public void setCameraSwitch(int switchStatus) {
        // Puts switchStatus unchanged into the camera field of a new switch payload.
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        uploadCtrlSwitch.CameraSetting = switchStatus;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_CAMERA_KEY, uploadCtrlSwitch);
    }

    /**
     * 传入密钥
     *
     * @param password 密钥
     */
    public boolean pair(String password) {
        // Returns false while the version is unknown, or on the password path when the password is
        // empty or not exactly six digits. Otherwise it sends the matching command and returns
        // true before the device has answered.
        if (needSysBlePaired != null) {
            if (needSysBlePaired) {
                // Version 1 or below: the device is told to enter pair mode and the password is
                // ignored.
                setEnterPairMode();
            } else {
                if (TextUtils.isEmpty(password) || !password.matches(VALID_PAIR_PWD_FORMAT))
                    return false;
                sendPairPassword(password);
            }
            return true;
        } else
            return false;
    }

    private void setEnterPairMode() {
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        uploadCtrlSwitch.PairSetting = 0;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_PAIR_KEY, uploadCtrlSwitch);
    }


    /**
     * 密钥检测。
     *
     * @param password
     */
    private void sendPairPassword(String password) {
        // Spaces are stripped before the length check and before sending, and a password coming
        // from pair has already matched six digits. A failing check throws instead of returning.
        if (password == null || password.replace(" ", "").length() < 6 || !Utils.isNumeric(password)) {
            throw new RuntimeException("Password format is invalid.");
        }
        // From here until confirmPassword, real-time step data is dropped.
        isPairedSuccess = false;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY, password.replace(" ", ""));
    }


    /**
     * 检索特定长度的字符串的合法截取点。
     *
     * @param pos 指定长度
     * @return the appropriated length.
     */
    private int checkUTF8ValidPosInLegth(String s, int pos) {
        // Returns how many leading bytes of the string's encoding can be taken without splitting a
        // character, with pos the index of the last byte allowed. getBytes uses the default
        // charset, UTF-8 on Android, which the lead-byte tests below rely on.
        byte[] data = s.getBytes();
        int[] dat = new int[data.length];
        // Copies the bytes as unsigned values 0..255 so the masks compare against positive
        // numbers; e.g. byte -29 becomes 227 (0xE3).
        for (int m = 0; m < data.length; m++) {
            dat[m] = data[m];
            if (data[m] < 0) {
                dat[m] = data[m] + 256;
            }
        }

        // If the whole encoding fits within indexes 0..pos, it is taken entire.
        if (data.length <= pos + 1) {
            return data.length;
        } else {
            // Walks back from pos. Continuation bytes are skipped, an ASCII byte at i keeps i + 1
            // bytes, and a lead byte keeps its character only if the sequence ends exactly at pos.
            // E.g. pos 14 with a three-byte character at 13..15: i = 14 is skipped, i = 13 is a
            // lead with pos - i = 1, not 2, so 13 bytes are kept; with the character at 12..14 the
            // result is 15.
            for (int i = pos; i > 0; i--) {
                if ((dat[i] & 0xC0) == 0x80)
                    continue;
                if (dat[i] >= 0 && dat[i] <= 0x7F)//0xxxxxxx
                    return i + 1;
                if ((dat[i] & 0xE0) == 0xC0) {// 110xxxxx 10xxxxxx
                    if (pos - i == 1)
                        return pos + 1;
                    else
                        return i;
                }
                if ((dat[i] & 0xF0) == 0xE0) {// 1110xxxx 10xxxxxx 10xxxxxx
                    if (pos - i == 2)
                        return pos + 1;
                    else
                        return i;
                }
                if ((dat[i] & 0xF8) == 0xF0) {// 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
                    if (pos - i == 3)
                        return pos + 1;
                    else
                        return i;
                }
            }
        }

        // Reached only if every byte from pos down to index 1 is a continuation byte or matches
        // none of the tests; index 0 is never examined.
        return 0;
    }

    /**
     * 发送电话状态
     *
     * @param callName
     * @param ctrlcode
     */
    public void sendAndroidCallinfo(String callName, int ctrlcode) {
        Log.e(TAG, "phone===" + callName + "  ctrlcode==" + ctrlcode);
        // Only control codes 0 and 1 are sent, and a null name sends nothing. The name bytes go
        // into the payload only for code 1, cut at a character boundary to at most 15 bytes (last
        // index 14).
        if (callName != null && (ctrlcode == 0 || ctrlcode == 1)) {
            Array.AndroidCallInfo androidCallInfo = new Array.AndroidCallInfo();
            androidCallInfo.ctrlCode = ctrlcode;
            if (androidCallInfo.ctrlCode == 1) {
                byte[] data = callName.getBytes();
                androidCallInfo.phoneNumLen = checkUTF8ValidPosInLegth(callName, 15 - 1);
                System.arraycopy(data, 0, androidCallInfo.phoneNumber, 0, androidCallInfo.phoneNumLen);
            }

            LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "phoneNumLen==" + androidCallInfo.phoneNumLen + "--------callName==" + new String(androidCallInfo.phoneNumber).toString());
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_ANDRIOD_MSG_CMDID, ProtocolMarco.key.UPLOAD_ANDROID_CALL_KEY, androidCallInfo);
        }
    }

    // latest message time of each type; older messages of that type are ignored.
    AndroidMsgTime[] androidMsgTime = new AndroidMsgTime[9];

    /**
     * 下发推送的信息
     *
     * @param msgUtc
     * @param msgTime
     * @param context
     * @param msgtype
     */
    public void sendAndroidMessageInfo(long msgUtc, String msgTime, String context, int msgtype, int remindCount) {
        AndroidMsgTime androidMsgTimeTmp = new AndroidMsgTime();
        Array.AndroidMsgInfo androidMsgInfo = new Array.AndroidMsgInfo();

        // msgTime must be 8 characters (HH:mm:ss), msgtype must be 0..8 so it can index
        // androidMsgTime, and remindCount must be positive; otherwise nothing is sent.
        if (msgTime.length() != 8 || msgtype >= 9 || msgtype < 0 || remindCount <= 0) {
            return;
        }

        // A missing or non-numeric part throws here, before the duplicate check; e.g. "12345678"
        // splits into one element, so index 1 is out of bounds.
        String[] timeArray = msgTime.split("[:]");
        androidMsgTimeTmp.msgWhenHH = Integer.valueOf(timeArray[0]);
        androidMsgTimeTmp.msgWhenMM = Integer.valueOf(timeArray[1]);
        androidMsgTimeTmp.msgWhenSS = Integer.valueOf(timeArray[2]);
        // A message whose UTC is not newer than the last one sent for its type is dropped, so a
        // repeat with the same UTC goes out only once.
        if (androidMsgTime[msgtype] != null && msgUtc <= androidMsgTime[msgtype].msgUTC) {
            return;
        }


        // Recorded before sending, so the next call compares against this UTC. The seconds are
        // kept in the record but are not sent.
        androidMsgTime[msgtype] = androidMsgTimeTmp;
        androidMsgTime[msgtype].msgUTC = msgUtc;

        androidMsgInfo.msgTotal = remindCount;
        androidMsgInfo.msgType = msgtype;
        androidMsgInfo.msgWhenHH = androidMsgTimeTmp.msgWhenHH;
        androidMsgInfo.msgWhenMM = androidMsgTimeTmp.msgWhenMM;

        byte[] data = context.getBytes();

        // Content over 60 bytes is cut at a character boundary within the first 57 bytes (last
        // index 56) and "..." is appended, so at most 60 bytes go out; e.g. 100 ASCII bytes keep
        // 57 + 3 = 60.
        if (data.length > 60) {
            androidMsgInfo.msgContxtLen = checkUTF8ValidPosInLegth(context, 60 - 4);
            System.arraycopy(data, 0, androidMsgInfo.msgContxt, 0, androidMsgInfo.msgContxtLen);
            System.arraycopy("...".getBytes(), 0, androidMsgInfo.msgContxt, androidMsgInfo.msgContxtLen, 3);
            androidMsgInfo.msgContxtLen += 3;
        } else {
            androidMsgInfo.msgContxtLen = data.length;
            // Short content replaces msgContxt with the encoded array as it is, so its size is the
            // content's own length.
            androidMsgInfo.msgContxt = data;
        }

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "消息 type ==" + msgtype + "   xiaoxi==" + context);
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_ANDRIOD_MSG_CMDID, ProtocolMarco.key.UPLOAD_ANDROID_MESSAGE_KEY, androidMsgInfo);
    }

    public void setRingPhoneListner(RingPhoneListner ringRhoneListner) {
        this.ringPhoneListner = ringRhoneListner;
    }

    public void setTakePictureListner(TakePictureListner takePictureListner) {
        this.takePictureListner = takePictureListner;
    }

    public void setMusicListner(MusicListner musicListner) {
        this.musicListner = musicListner;
    }

    public void setHeartRateValueListener(HeartRateValueListener heartRateValueListener) {
        this.heartRateValueListener = heartRateValueListener;
    }

    /**
     * 更新实时计步数据
     *
     * @param dataModle
     */
    private synchronized void updateRealTimeData(RealTimeData dataModle) {
        // Holds the instance lock shared with register and unregister while it calls each listener
        // in turn.
        for (RealTimeDataListner callback : realTimeDataListnerSet) {
            callback.onRealTimeData(dataModle);
        }
    }

    /**
     * The connection-state, channel-open and raw-data hooks are left empty; decoded packets arrive
     * through onAnalyzedData instead.
     */
    @Override
    public void onConnectStateChange(String macAddress, int state) {
    }

    @Override
    public void onOpenSuccessChannel(String channelMac) {
    }

    @Override
    public void onDeviceData(byte[] data, UUID characticsUUID, String channelMac) {
    }

    /**
     * 历史数据同步状态回调
     *
     * @param state
     */
    public void updateSysnchStatus(int state) {
        // The stored state is what synchHistoryData checks. Every registered callback hears each
        // change, including the 10 from refused requests.
        synDataStatus = state;
        for (SynchHistoryDataCallBack callback : synchHistoryDataCallBackSet) {
            callback.onSynchStateChange(state);
        }
    }

    /**
     * 同步ALL历史数据，对象是一个实体对象，集合了历史数据对象（步数，心率，睡眠）
     */
    public void onAllHistoryDataCallBack(HistoryDataEntity data) {
        // Delivers to every registered callback; the caller empties the set afterwards.
        for (SynchHistoryDataCallBack callback : synchHistoryDataCallBackSet) {
            callback.onSynchAllHistoryData(data);
        }
    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object object) {
        // Routes decoded packets by command id; ids not listed here are ignored.
        switch (cmdid) {
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                onParseRecieveGetRtDataHandle(cmdid, key, object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID:
                onParseRecieveRtDataHandle(cmdid, key, object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_CTRL_CMDID:
                onParseRecieveCtrlDataHandle(cmdid, key, object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID:
                onParseRecieveNrtDataHandle(cmdid, key, object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID:
                // A non-Integer version payload leaves needSysBlePaired unchanged, so pair keeps
                // returning false if it was still null. E.g. version 2 selects the password path,
                // while version 1 or 0 selects the pair-mode path.
                if (object instanceof Integer) {
                    if (((Integer) object).intValue() > TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED)
                        needSysBlePaired = false;
                    else
                        needSysBlePaired = true;
                }
                break;
        }
    }

    private void onParseRecieveGetRtDataHandle(int cmdId, int keyId, Object value) {
        switch (keyId) {
            // Only logged; no state changes.
            case ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY:    // 手环上传支持类型
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传支持类型==" + value.toString());
                break;
            case ProtocolMarco.key.DOWNLOAD_LAST_SYNC_UTC_KEY:
                // The payload must be a Long; any other type throws ClassCastException.
                long lastSyncUtc = (Long) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传上次同步UTC ==" + lastSyncUtc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC==" + lastSyncUtc);
                // setUTC overwrites Array.syncUtc, so the saved time is read first. The
                // write-enable flag is true when the device's last sync time is not the one this
                // app saved.
                setRTSwitch(1);
                long savedUtc = Array.syncUtc.lastSyncUtc;
                setUTC();
                onEnableWriteToDevice(getDeviceAddress(), savedUtc != lastSyncUtc);
                break;
        }
    }

    /**
     * 处理实时数据相关的事件。
     *
     * @param cmdId
     * @param keyId
     * @param value
     */
    private void onParseRecieveRtDataHandle(int cmdId, int keyId, Object value) {
        switch (keyId) {
            case ProtocolMarco.key.DOWNLOAD_RT_DATA_KEY:    // 实时计步数据
                if (isPairedSuccess()) {

                    Array.RtData stepData = (Array.RtData) value;
                    // Distance is scaled by 1/100000 and passed with 2 to
                    // Utils.getReservedDecimal, and calories are divided by 10, so 1234 becomes
                    // 123.4. Packets are discarded entirely while a password pairing awaits
                    // confirmation.
                    float totalDistance = (float) Utils.getReservedDecimal(stepData.totalDistance / 100000.0f, 2);
                    RealTimeData data = new RealTimeData(stepData.totalSteps, stepData.totalCalorie / 10.0f, totalDistance);
                    updateRealTimeData(data);
                }
                break;
            case ProtocolMarco.key.DOWNLOAD_RT_UNIVERSAL_HEART_RATE_KEY:    // 实时心率数据
                // Passed through unchanged; without a listener it is only logged.
                RTHeartRate rtHeartRate = (RTHeartRate) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "实时心率 ==" + rtHeartRate.toString());
                if (heartRateValueListener != null) {
                    heartRateValueListener.onRTHeartRate(rtHeartRate);
                }
                break;
        }
    }

    private void onParseRecieveCtrlDataHandle(int cmdId, int keyId, Object value) {
        switch (keyId) {
            case ProtocolMarco.key.DOWNLOAD_CTRL_FINDPHONE_KEY:    // 找手机
                // Each control key carries an Integer that is forwarded to its own listener if one
                // is set, and is otherwise only logged.
                int find = (Integer) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环发送找手机指令==" + find);
                if (ringPhoneListner != null) {
                    ringPhoneListner.onNeedRingPhone(find);
                }
                break;
            case ProtocolMarco.key.DOWNLOAD_CTRL_TAKE_PICTURE_KEY:
                int camera = (Integer) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环发送拍照指令==" + camera);
                if (takePictureListner != null) {
                    takePictureListner.onTakePicture(camera);
                }
                break;
            case ProtocolMarco.key.DOWNLOAD_CTRL_PLAY_MUSIC_KEY:
                int music = (Integer) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环发送音乐指令==" + music);
                if (musicListner != null) {
                    musicListner.onPlayMusic(music);
                }
                break;
        }
    }

    /**
     * 返回历史同步数据
     */
    private void onParseRecieveNrtDataHandle(int cmdId, int keyId, Object value) {
        switch (keyId) {
            case ProtocolMarco.key.DOWNLOAD_NRT_END_KEY:
                if (value instanceof NrtDataTypeModel) {

                    NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) value;
                    LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据  " + nrtDataTypeModel.toString());
                    // Status 9 goes out before the data, then the set is cleared, so every
                    // callback receives one result per sync and a later sync must register again.
                    // A payload that is not an NrtDataTypeModel changes nothing and leaves the
                    // status as it was.
                    updateSysnchStatus(9);
                    onAllHistoryDataCallBack(new HistoryDataEntity(nrtDataTypeModel.getListsleep(),
                            nrtDataTypeModel.getListstep()
                            , nrtDataTypeModel.getListdaysTotal(), nrtDataTypeModel.getListHeartRateData()));
                    synchHistoryDataCallBackSet.clear();
                }
                break;
            default:

                break;
        }
    }

}
