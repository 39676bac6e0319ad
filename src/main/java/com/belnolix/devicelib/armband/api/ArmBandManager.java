/*
 * Drives an armband through a singleton that talks to the device by a Dispatcher built for
 * DeviceType.ArmBand. Outgoing requests go through pushAPPDataToAnalyzer as a command id, a key
 * and a payload, and decoded replies come back in onAnalyzedData, which routes them first by
 * command id and then by data key. The version reply sets hardwareVersion and needSysBlePaired,
 * and pair() does nothing until that has happened. The reply with the device's last sync time
 * turns on real-time upload, sends the clock and reports that the device can be written to.
 * Real-time heart rate and step frequency fan out to registered listeners, while a history sync
 * registers a callback, tracks its progress in synDataStatus and drops all callbacks once the
 * end-of-data reply has been delivered.
 */
package com.belnolix.devicelib.armband.api;

import android.text.TextUtils;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.armband.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.armband.api.entity.StepFrequencyEntity;
import com.belnolix.devicelib.armband.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.armband.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * 接口管理类
 */
public class ArmBandManager extends Manager {
    private static final String TAG = ArmBandManager.class.getSimpleName();

    /**
     * The pairing password must be exactly six digits. For example, "123456" passes, while "12345"
     * and "12a456" make pair return false without sending anything.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";

    /**
     * transfer layer version reported by the hardware.
     * version <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED: the device needs system BLE pairing.
     * version > TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED: the device is paired by password.
     */
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static ArmBandManager armBandManager;
    /**
     * Stays null until a version reply with an Integer payload arrives in onAnalyzedData.
     */
    private Integer hardwareVersion;
    /**
     * A set, so the same listener is held once however often it is registered.
     */
    private HashSet<RealTimeDataListener> realTimeDataListenerSet;
    /**
     * Callbacks of the running history sync. The set is cleared after the end-of-data reply has
     * been handed to them.
     */
    private HashSet<SynchHistoryDataCallBack> synchHistoryDataCallBackSet;

    /**
     * Starts true, becomes false when a password is sent and true again in confirmPassword.
     * Real-time step frequency is forwarded only while it is true.
     */
    private boolean isPairedSuccess;
    /**
     * A value from SYNCH_STATUS_START to SYNCH_STATUS_SYNCHING means a sync is under way, and
     * synchHistoryData then returns early.
     */
    private int synDataStatus;

    /**
     * Null while the version is unknown, true for version 1 or lower, false above. For example,
     * version 1 means system BLE pairing and version 2 means password pairing.
     */
    private Boolean needSysBlePaired;

    private ArmBandManager(Dispatcher dispatcher) {
        super(dispatcher);
        realTimeDataListenerSet = new HashSet<>();
        synchHistoryDataCallBackSet = new HashSet<>();
        hardwareVersion = null;
        needSysBlePaired = null;
        isPairedSuccess = true;
        synDataStatus = SynchHistoryDataCallBack.SYNCH_STATUS_NOT_SYNCH;
    }

    /**
     * 获取单例对象
     *
     * @return ArmBandManager
     */
    public static ArmBandManager getInstance() {
        if (armBandManager == null) {
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.ArmBand);
            armBandManager = new ArmBandManager(dispatcher);
        }
        return armBandManager;
    }

    /**
     * 取消注册实时数据回调接口
     *
     * @param dataListner 数据监听器
     * @return 若传入回调接口为空，则返回false, 传入回调接口不为空，则返回取消结果
     */
    public synchronized boolean unregistRealTimeDataListner(RealTimeDataListener dataListner) {
        return dataListner != null && realTimeDataListenerSet.remove(dataListner);
    }

    /**
     * 注册实时数据回调接口
     *
     * @param dataListner 数据监听器
     * @return 若传入回调接口为空或已存在，则返回false, 传入回调接口不为空,且已不存在，则返回注册结果
     */
    public synchronized boolean registerRealTimeDataListner(RealTimeDataListener dataListner) {
        return dataListner != null && realTimeDataListenerSet.add(dataListner);
    }

    /**
     * 获取硬件版本
     *
     * @return Integer 硬件版本号
     */
    public Integer getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * 打开或关闭实时数据上传开关
     *
     * @param switch_on 0 关 ,  1 开
     */
    public void setRTSwitch(int switch_on) {
        // Only RtDatSetting is filled in, and the object goes out as an upload-set command.
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.RtDatSetting = switch_on;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_RT_DATA_REMIND_KEY, ctrlSwitch);
    }

    /**
     * 设置时间戳
     */
    public void setUTC() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        //Calendar获取的是毫秒，需要转成秒
        int zoneOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
        // Local wall-clock seconds: epoch seconds plus the zone offset, daylight saving included.
        // For example, 1000000000 s at UTC+8 becomes 1000028800.
        long timeInMills = calendar.getTimeInMillis() / 1000 + zoneOffset;
        // The same seconds value is kept in Array.syncUtc, saved under "lastSyncUtc" through
        // FitBleSPUtils and sent to the device. Later it is compared with the last sync time the
        // device reports.
        Array.syncUtc.lastSyncUtc = timeInMills;
        FitBleSPUtils.getInstance(FitBleKit.getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_UTC_KEY, timeInMills);
    }

    /**
     * 同步所有数据，包括通道通信
     */
    public int synchHistoryData(SynchHistoryDataCallBack callBack) {
        // Returns NOT_SYNCH when the channel is closed, the current status when a sync is already
        // running, or SYNCHING when a new sync is started.
        int retResult = SynchHistoryDataCallBack.SYNCH_STATUS_NOT_SYNCH;
        if (getProtocolType() == CommonProtocol.NEW_PROTOCOL) { // 未打开设备通道时，不允许往下执行
            // The failure status reaches only callbacks that are already registered. The callback
            // passed in is not added on this path, so it is told nothing.
            if (!isOpenChannel("ID_FD00_FD19")) {
                updateSysnchStatus(SynchHistoryDataCallBack.SYNCH_STATUS_FEILURE);
                LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  设备通道未打开，不可同步数据");
                return retResult;
            }
        }

        // A sync is already running, so its status is announced again to the registered callbacks
        // and returned, and no second request is sent.
        if (synDataStatus >= SynchHistoryDataCallBack.SYNCH_STATUS_START && synDataStatus <= SynchHistoryDataCallBack.SYNCH_STATUS_SYNCHING) {
            updateSysnchStatus(synDataStatus);
            retResult = synDataStatus;
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "已开始同步，或正在同步");
            return retResult;
        }

        // A callback stays registered until its sync has delivered its data. Adding the same one
        // again has no effect because this is a HashSet.
        synchHistoryDataCallBackSet.add(callBack);
        //发起数据同步
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID, ProtocolMarco.key.UPLOAD_GET_NRT_ALL_DATA_KEY, null);
        // Set only after the request has been pushed. It moves on to SUCCESS when the end-of-data
        // reply arrives.
        updateSysnchStatus(SynchHistoryDataCallBack.SYNCH_STATUS_SYNCHING);
        retResult = SynchHistoryDataCallBack.SYNCH_STATUS_SYNCHING;
        return retResult;
    }

    /**
     * Null until the version reply has arrived, and pair refuses to act while it is null.
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }

    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    /**
     * set paired result
     */
    private void setPairedSuccess(boolean pairedSuccess) {
        this.isPairedSuccess = pairedSuccess;
    }

    /**
     * 发送配对成功应答
     */
    public void confirmPassword() {
        // Marks pairing as done before sending the confirmation, so step-frequency data is
        // forwarded again right away.
        isPairedSuccess = true;
        Integer cmdData = 0;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY, cmdData);
    }

    /**
     * 发起配对
     *
     * @param pairPwd
     * @return true 配对
     */
    public boolean pair(String pairPwd) {
        // Returns true only when a pairing request was actually sent.
        boolean isTriggerPair = false;

        // Without a known version it cannot be chosen whether system pairing or a password is
        // needed.
        if (needSysBlePaired == null) {
            return isTriggerPair;
        }

        if (needSysBlePaired) {
            setEnterPairMode();
            isTriggerPair = true;
        } else {
            // A null, empty or non-six-digit password sends nothing and leaves the result false.
            if (!TextUtils.isEmpty(pairPwd) && pairPwd.matches(VALID_PAIR_PWD_FORMAT)) {
                sendPairPassword(pairPwd);
                isTriggerPair = true;
            }
        }
        return isTriggerPair;
    }

    private void setEnterPairMode() {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        // 0: enter pair status
        ctrlSwitch.PairSetting = 0;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_PAIR_KEY, ctrlSwitch);
    }

    private void sendPairPassword(String pariPwd) {
        // Spaces are stripped before the length is counted. Fewer than six remaining characters,
        // or a non-numeric value, throws a RuntimeException.
        if (pariPwd == null || pariPwd.replace(" ", "").length() < 6 || !Utils.isNumeric(pariPwd))
            throw new RuntimeException("Password format is invalid.");

        // Real-time step frequency is dropped from here until confirmPassword sets the flag back.
        isPairedSuccess = false;

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY, pariPwd.replace(" ", ""));
    }

    /**
     * 更新实时心率数据
     *
     * @param rtHeartRate 实时数据对象
     */
    private void updateRealTimeHeartRateData(RTHeartRate rtHeartRate) {
        for (RealTimeDataListener realTimeDataListener : realTimeDataListenerSet) {
            realTimeDataListener.onRealTimeHeartRateData(rtHeartRate);
        }
    }

    /**
     * 更新实时步频数据
     *
     * @param stepFrequencyEntity of RtStepFrequencyData .
     */
    private void updateRealTimeStepFrequencyData(StepFrequencyEntity stepFrequencyEntity) {
        for (RealTimeDataListener realTimeDataListener : realTimeDataListenerSet) {
            realTimeDataListener.onRealTimeStepFrequencyData(stepFrequencyEntity);
        }
    }

    /**
     * 更新同步状态
     */
    private void updateSysnchStatus(int status) {
        synDataStatus = status;
        // The status is stored even when no callback is registered, so the in-progress check in
        // synchHistoryData still sees it.
        for (SynchHistoryDataCallBack synchHistoryDataCallBack : synchHistoryDataCallBackSet) {
            synchHistoryDataCallBack.onSynchStateChange(status);
        }
    }

    /**
     * 历史数据回调
     */
    private void onAllHistoryDataCallBack(HistoryDataEntity historyDataEntity) {
        for (SynchHistoryDataCallBack synchHistoryDataCallBack : synchHistoryDataCallBackSet) {
            synchHistoryDataCallBack.onSynchAllHistoryData(historyDataEntity);
        }
    }

    @Override
    public void onConnectStateChange(String address, int state) {
    }

    @Override
    public void onOpenSuccessChannel(String address) {
    }

    @Override
    public void onDeviceData(byte[] bytes, UUID characterId, String address) {
    }

    @Override
    public void onAnalyzedData(int cmdId, int dataKey, Object obj) {
        // Command ids not listed here are ignored.
        switch (cmdId) {
            case ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID: // 实时数据上传
                onParseRecieveRtDataHandle(cmdId, dataKey, obj);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID: // 应答上传设置
                onParseRecieveGetRtDataHandle(cmdId, dataKey, obj);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID: // 历史数据上传
                onParseRecieveNrtDataHandle(cmdId, dataKey, obj);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID: // 查询版本
                // A payload that is not an Integer is ignored, which leaves the version and the
                // pairing mode unknown.
                if (obj instanceof Integer) {
                    hardwareVersion = (int) obj;
                    needSysBlePaired = hardwareVersion <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED;
                }
                break;
        }
    }

    private void onParseRecieveGetRtDataHandle(int cmdid, int dataKey, Object obj) {
        switch (dataKey) {
            case ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传支持类型==" + obj.toString());
                break;
            case ProtocolMarco.key.DOWNLOAD_LAST_SYNC_UTC_KEY:
                // The device's last sync time, which is compared below with the time this app
                // saved.
                long last_sync_utc = (long) obj;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传上次同步UTC ==" + last_sync_utc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC==" + last_sync_utc);
                // Order matters. setUTC updates Array.syncUtc, so the saved time is read first; the
                // flag is true when the device's last sync time is not the one this app saved.
                setRTSwitch(1);
                long savedUtc = Array.syncUtc.lastSyncUtc;
                setUTC();
                onEnableWriteToDevice(getDeviceAddress(), savedUtc != last_sync_utc);
                break;
        }
    }

    private void onParseRecieveRtDataHandle(int cmdId, int dataKey, Object obj) {
        switch (dataKey) {
            case ProtocolMarco.key.DOWNLOAD_RT_UNIVERSAL_HEART_RATE_KEY://实时心率
                // The payload for this key is used as an RTHeartRate object and passed unchanged
                // to each listener.
                RTHeartRate result = (RTHeartRate) obj;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "实时心率 ==" + result.toString());
                updateRealTimeHeartRateData(result);
                break;
            case ProtocolMarco.key.DOWNLOAD_RT_STEP_FREQUENCY_KEY://实时步频
                // While a password pairing is awaiting confirmation, step-frequency packets are
                // discarded rather than queued.
                if (isPairedSuccess) {
                    Array.RtStepFrequencyData rsd = (Array.RtStepFrequencyData) obj;
                    LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "实时步频" + rsd.toString());
                    updateRealTimeStepFrequencyData(new StepFrequencyEntity(rsd.currentTotalSteps, rsd.stepFrequency));
                }
                break;
        }
    }

    private void onParseRecieveNrtDataHandle(int cmdid, int dataKey, Object obj) {
        switch (dataKey) {
            case ProtocolMarco.key.DOWNLOAD_NRT_END_KEY:
                // Only an NrtDataTypeModel payload completes the sync, and any other payload
                // leaves the status at SYNCHING.
                if (obj instanceof NrtDataTypeModel) {
                    NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) obj;
                    LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据  " + nrtDataTypeModel.toString());
                    // SUCCESS goes out first, then the data, then the set is cleared. This way
                    // every callback of this sync gets both, and the next sync starts with a fresh
                    // set.
                    updateSysnchStatus(SynchHistoryDataCallBack.SYNCH_STATUS_SUCCESS);
                    onAllHistoryDataCallBack(new HistoryDataEntity(nrtDataTypeModel.getListstep(), nrtDataTypeModel.getListHeartRateData()));
                    synchHistoryDataCallBackSet.clear();
                }
                break;
        }
    }
}
