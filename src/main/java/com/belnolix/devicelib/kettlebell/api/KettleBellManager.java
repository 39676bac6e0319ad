/*
 * Singleton that drives a kettlebell over its dispatcher, handling pairing, clock setting and
 * history sync. Outgoing requests go through pushAPPDataToAnalyzer. Decoded replies come back to
 * onAnalyzedData, which routes them by command. A version reply decides whether pairing uses
 * system Bluetooth pairing or a six-digit password. A last-sync-UTC reply turns real-time data on,
 * sets the clock and reports whether a write to the device is needed. The end of a history
 * transfer goes to the registered callbacks, which are then dropped. synDataStatus keeps a second
 * history sync from starting while one is running.
 */
package com.belnolix.devicelib.kettlebell.api;

import android.text.TextUtils;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.kettlebell.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

public class KettleBellManager extends Manager {
    private static final String TAG = KettleBellManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static KettleBellManager kettleBellManager;

    //硬件版本号不大于此值时，需要系统蓝牙配对
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;

    //有效的配对密码：6位数字
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";

    /**
     * Null until a DOWNLOAD_VSESION_CMDID reply carries an Integer.
     */
    private Integer hardwareVersion = null;

    //Need setting or not by hardware version
    private Boolean needSysBlePaired = null;

    //下发配对码后置为false，确认配对后置为true
    private boolean isPairedSuccess = true;
    /**
     * Callbacks waiting on the current history sync. They receive status changes and the final
     * data, and the set is cleared when the data arrives.
     */
    private HashSet<SynchHistoryDataCallBack> synchHistoryDataCallBackSet = new HashSet<>();

    /**
     * The last status sent to the callbacks. synchHistoryData reads it to refuse a new request
     * while one is under way.
     */
    private int synDataStatus = SynchHistoryDataCallBack.SYNCH_STATUS_NOT_SYNCH;

    private KettleBellManager(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * The dispatcher comes from DispatcherFactory for DeviceType.KettleBell.
     */
    public static KettleBellManager getInstance() {
        if (kettleBellManager == null) {
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.KettleBell);
            kettleBellManager = new KettleBellManager(dispatcher);
        }
        return kettleBellManager;
    }

    @SuppressWarnings("unused")
    private Integer getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * 设置实时数据开关
     *
     * @param Data 开关值
     */
    private void setRTSwitch(int Data) {
        // Only RtDatSetting is filled in. This runs with 1 once the device reports its last sync
        // UTC.
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.RtDatSetting = Data;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_RT_DATA_REMIND_KEY, ctrlSwitch);
    }

    /**
     * 设置UTC，并保存为上次同步时间
     */
    public void setUTC() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET and DST_OFFSET are in milliseconds. Adding them to epoch seconds sends local
        // wall-clock time, not true UTC; at UTC+8 the value is 28800 s ahead.
        int appTimeZoneOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
        long appUtc = calendar.getTimeInMillis() / 1000 + appTimeZoneOffset;
        // Saved both in the shared Array.syncUtc and in preferences under "lastSyncUtc". The
        // last-sync-UTC handler compares this saved value with the one the device reports.
        Array.syncUtc.lastSyncUtc = appUtc;
        FitBleSPUtils.getInstance(FitBleKit.getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);

        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_UTC_KEY, appUtc);
    }

    /**
     * 同步历史数据
     *
     * @return 通道未打开时返回-1，否则返回当前同步状态
     */
    public int synchHistoryData(SynchHistoryDataCallBack callBack) {

        // The channel check applies only to the new protocol. The failure status reaches callbacks
        // already in the set, not the one passed here, since it has not been added yet.
        if (getProtocolType() == CommonProtocol.NEW_PROTOCOL && !isOpenChannel("ID_FD00_FD19")) {
            updateSysnchStatus(SynchHistoryDataCallBack.SYNCH_STATUS_FEILURE);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  设备通道未打开，不可同步数据");
            return SynchHistoryDataCallBack.SYNCH_STATUS_NOT_SYNCH;
        } else if (synDataStatus >= SynchHistoryDataCallBack.SYNCH_STATUS_START && synDataStatus <= SynchHistoryDataCallBack.SYNCH_STATUS_SYNCHING) {//已开始或正在同步
            updateSysnchStatus(synDataStatus);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "已开始同步，或正在同步");
            return synDataStatus;
        } else {
            // Because this is a HashSet, a callback added twice is notified once. Callbacks are
            // dropped once their sync has delivered its data.
            synchHistoryDataCallBackSet.add(callBack);
            // A null payload asks for all non-real-time data. The SYNCHING status that follows
            // also reaches the callback just added.
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID, ProtocolMarco.key.UPLOAD_GET_NRT_ALL_DATA_KEY, null);
            updateSysnchStatus(SynchHistoryDataCallBack.SYNCH_STATUS_SYNCHING);
            return SynchHistoryDataCallBack.SYNCH_STATUS_SYNCHING;
        }
    }

    /**
     * Null until the hardware version has been received. In that state pair does nothing and
     * returns false.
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
     * 确认配对成功并通知设备
     */
    public void confirmPassword() {
        // The flag is set before a value of 0 goes out under the confirm-password key.
        isPairedSuccess = true;
        Integer value = 0;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");

        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY, value);
    }

    /**
     * 需要系统蓝牙配对时让设备进入配对模式，否则下发有效的配对密码
     *
     * @param inputPassword 用户键入的密码
     * @return 已下发配对指令时返回true
     */
    public boolean pair(String inputPassword) {

        // Returns false while the version is unknown, or in password mode when the input fails the
        // six-digit check. For example "123456" passes, while "12345", "1234567" and "12 456"
        // fail. Returns true once either command has been sent. In system-pairing mode the
        // password is ignored.
        boolean pairedSuccess = false;

        if (needSysBlePaired != null) {

            if (needSysBlePaired) {
                setEnterPairMode();
            } else {
                // Checking the format here means sendPairPassword's exception is not reached from
                // this path.
                if (!TextUtils.isEmpty(inputPassword) && inputPassword.matches(VALID_PAIR_PWD_FORMAT)) {
                    sendPairPassword(inputPassword);
                } else {
                    return pairedSuccess;
                }
            }

            pairedSuccess = true;
        }

        return pairedSuccess;
    }

    /**
     * 给设备下发进入配对模式
     */
    private void setEnterPairMode() {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.PairSetting = 0;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_PAIR_KEY, ctrlSwitch);
    }

    /**
     * 发送最终的配对密码
     *
     * @param inputPassword 配对密码，格式无效时抛出异常
     */
    private void sendPairPassword(String inputPassword) {
        // Throws RuntimeException for null, for fewer than six characters once spaces are removed,
        // or when Utils.isNumeric rejects the string. For example, "12345" throws.
        if (inputPassword == null || inputPassword.replace(" ", "").length() < 6 || !Utils.isNumeric(inputPassword)) {
            throw new RuntimeException("Password format is invalid.");
        }

        isPairedSuccess = false;//等待设备确认配对
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
        //去掉可能存在的空格后发送到设备
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY, inputPassword.replace(" ", ""));
    }

    /**
     * The status is stored first, then each callback in the set is told, in HashSet iteration
     * order.
     */
    private void updateSysnchStatus(int status) {
        synDataStatus = status;
        Iterator<SynchHistoryDataCallBack> iterator = synchHistoryDataCallBackSet.iterator();
        SynchHistoryDataCallBack callBack;
        while (iterator.hasNext()) {
            callBack = iterator.next();
            callBack.onSynchStateChange(status);
        }
    }


    /**
     * Each callback receives the same entity instance.
     */
    private void onAllHistoryDataCallBack(HistoryDataEntity historyDataEntity) {
        Iterator<SynchHistoryDataCallBack> iterator = synchHistoryDataCallBackSet.iterator();
        SynchHistoryDataCallBack callBack;
        while (iterator.hasNext()) {
            callBack = iterator.next();
            callBack.onSynchAllHistoryData(historyDataEntity);
        }
    }


    @Override
    public void onConnectStateChange(String address, int status) {

    }

    /**
     * 设备通道打开成功
     *
     * @param deviceAddress 设备地址
     */
    @Override
    public void onOpenSuccessChannel(String deviceAddress) {

    }

    @Override
    public void onDeviceData(byte[] values, UUID characterUUID, String deviceAddress) {

    }

    @Override
    public void onAnalyzedData(int Cmd, int Key, Object object) {
        // Commands not matched here are ignored.
        switch (Cmd) {
            case ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID:

                onParseRecieveRtDataHandle(Cmd, Key, object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                onParseRecieveGetRtDataHandle(Cmd, Key, object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID:
                onParseRecieveNrtDataHandle(Cmd, Key, object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID:
                // System pairing is needed when the version is at most 1. Version 1 gives true and
                // version 2 gives false. A payload that is not an Integer leaves both fields
                // unchanged.
                if (object instanceof Integer) {
                    hardwareVersion = (Integer) object;
                    needSysBlePaired = (int) object <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED;
                }

                break;
            default:
                break;

        }
    }

    /**
     * Only the supported-types key and the last-sync-UTC key are handled; any other key is
     * ignored.
     */
    private void onParseRecieveGetRtDataHandle(int cmd, int key, Object object) {
        switch (key) {
            case ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY:/*手环上传支持类型*/
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传支持类型==" + object.toString());
                break;
            case ProtocolMarco.key.DOWNLOAD_LAST_SYNC_UTC_KEY:

                // The payload must be a Long. Any other boxed type makes this cast throw
                // ClassCastException.
                long utc = (long) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传上次同步UTC ==" + utc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC==" + utc);
                setRTSwitch(1);//下面 utc 的赋值，是判断要不要强制下发到单片机的因素之一

                // setUTC overwrites lastSyncUtc with the phone time, so the saved value is read
                // first.
                long savedUtc = Array.syncUtc.lastSyncUtc;
                setUTC();

                boolean isNeedWrite2Device = true;
                // If the device reports 5000 and the app saved 5000, no forced write follows. A
                // report of 0 against a saved 5000 gives true.
                if (savedUtc == utc) {
                    isNeedWrite2Device = false;
                }
                // isNeedWrite2Device is false only when the device's last sync time is the one
                // this app saved when it last set the time.
                onEnableWriteToDevice(getDeviceAddress(), isNeedWrite2Device);
                break;
        }

    }

    @SuppressWarnings("EmptyMethod")
    private void onParseRecieveRtDataHandle(int cmd, int key, Object object) {

    }

    //历史数据处理数据
    private void onParseRecieveNrtDataHandle(int cmd, int key, Object object) {

        switch (key) {
            // Only an NrtDataTypeModel payload ends the sync; anything else leaves the status at
            // SYNCHING. The order is: report SUCCESS, then deliver the data, then clear the set so
            // the next sync starts with no callbacks.
            case ProtocolMarco.key.DOWNLOAD_NRT_END_KEY://接收到历史数据包
                if (object instanceof NrtDataTypeModel) {
                    NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) object;
                    LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据  " + nrtDataTypeModel.toString());
                    updateSysnchStatus(SynchHistoryDataCallBack.SYNCH_STATUS_SUCCESS);
                    onAllHistoryDataCallBack(new HistoryDataEntity(nrtDataTypeModel.getListSportTypeCntData()));
                    synchHistoryDataCallBackSet.clear();
                }

                break;
        }

    }
}
