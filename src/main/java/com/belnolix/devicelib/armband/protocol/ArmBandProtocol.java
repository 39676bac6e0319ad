/*
 * Sits between the app and a generic ProtocolManager for an armband. Outgoing commands pass
 * through pushAPPDataToAnalyzer, which blocks them until the device's support data has arrived and
 * also blocks features that data marks as missing. Incoming bytes go either to a local heart-rate
 * parser or to the manager. Parsed results come back through onAnalyzedData, which stores the
 * support data and, on a transport-layer version report, requests support data and the last sync
 * time. initProtocol must run before any push or incoming data, since both use protocolManager.
 */
package com.belnolix.devicelib.armband.protocol;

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

/**
 *  手环协议处理
 */
public class ArmBandProtocol extends CommonProtocol {
    private static final String TAG = ArmBandProtocol.class.getSimpleName();
    private ProtocolManager protocolManager;

    /**
     * 设备支持的数据
     */
    private DeviceSupportEntity deviceSupport = null;

    /**
     * Set only when support data is parsed; until then checkIsIntercept blocks every command
     * outside its exempt list.
     */
    private boolean isProtocolReady = false;

    /**
     * Gates the requests made when the device reports its transport-layer version; starts true and
     * is set true again after the confirm-password command.
     */
    private boolean isPairedSuccess = true;

    public ArmBandProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        super(protocolDataCallback, dataChangeCallBack);
    }

    public ArmBandProtocol() {
    }

    /**
     *  初始化协议
     */
    @Override
    public void initProtocol() {
        // Hands this object to the manager in both constructor slots, so it serves as both of the
        // manager's callbacks.
        protocolManager = new ProtocolManager(this, this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "手环创建协议对象");
    }

    @Override
    public void pushAPPDataToAnalyzer(int messageId, int messageSubId, Object data) {
        // Blocked commands are only logged inside isInterceptCommand; the caller gets no callback.
        if (!isInterceptCommand(messageId, messageSubId)) {
            protocolManager.pushAPPDataToAnalyzer(messageId, messageSubId, data);
            // After the confirm-password command is forwarded, the support and last-sync requests
            // go out at once. They re-enter this method, but they are exempt from the readiness
            // block and use a different command id, so they do not loop back here.
            if (messageId == ProtocolMarco.cmd.UPLOAD_SET_CMDID && messageSubId == ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY) {
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
                isPairedSuccess = true;
                getDeviceoriginalData();
            }
        }
    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID, String deviceAddress) {
        // Data from characteristic 2a37 is parsed locally; every other characteristic goes to the
        // manager.
        if ("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(characterUUID.toString())) {
            handleRealTimeHeartRate(deviceAddress, values);
        } else {
            protocolManager.onDataToApp(values, characterUUID, deviceAddress);
        }
    }

    @Override
    public void onAnalyzedData(int messageId, int messageSubId, Object data) {
        // The base handling runs first; only two command ids get extra local handling.
        super.onAnalyzedData(messageId, messageSubId, data);
        switch (messageId) {
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                //App获取数据
                onParseRecieveGetRtDataHandle(messageId, messageSubId, data);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID:
                //protocol返回数据开始同步数据
                onParseRecieveVersionHandle(messageSubId, data);
                break;
        }
    }

    /**
     * 处理实时心率数据
     * @param bleAddress
     * @param values
     */
    private void handleRealTimeHeartRate(String bleAddress, byte[] values){
        if (values != null) {
            // Takes the second byte as the rate, so values needs at least two bytes. The timestamp
            // is the phone's current UTC time, not one sent by the device.
            int heartRate = HexUtil.byteArrayToInt(values[1]);
            RTHeartRate realTimeDataEntity = new RTHeartRate(bleAddress,
                    heartRate, TimeUtils.getNowTimeUtc());
            // Delivered straight to the callback as a real-time heart-rate record, bypassing
            // protocolManager.
            protocolDataCallback.onAnalyzedData(ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID, ProtocolMarco.key.DOWNLOAD_RT_UNIVERSAL_HEART_RATE_KEY, realTimeDataEntity);
        }
    }

    /**
     * 处理获取设备数据的回调
     * @param msgId
     * @param msgSubId
     * @param o
     */
    private void onParseRecieveGetRtDataHandle(int msgId, int msgSubId, Object o) {
        switch (msgSubId){
            case ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY:
                //解析协议返回的设备支持类型
                deviceSupport = (DeviceSupportEntity) o;
                isProtocolReady = true;
                break;
        }
    }

    /**
     * 数据下发拦截
     * @param messageId     命令ID
     * @param messageSubId  命令码
     * @return true:拦截；false:不拦截
     */
    private boolean isInterceptCommand(int messageId, int messageSubId) {
        boolean isIntercept = false;
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + messageId + "  Key==" + messageSubId);
        // 未配对成功，所有命令拦截
        if(checkIsIntercept(messageId, messageSubId)){
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
            isIntercept =  true;
        }else if (!checkDeviceIsSupport(messageId, messageSubId)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
            isIntercept = true;
        }
        return isIntercept;
    }

    /**
     * 具体拦截功能开关
     * @param cmdid
     * @param key
     * @return true:支持; false:不支持
     */
    private boolean checkDeviceIsSupport(int cmdid, int key) {
        boolean isSupport = true;
        // Until support data is stored, everything counts as supported here; in that period only
        // the readiness check blocks commands.
        if (deviceSupport != null) {

            // Only settings and Android-message command ids are checked against support flags; any
            // other id passes.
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

    /**
     * A flag of 0 means unsupported. The call key passes when either the telephone flag or the
     * call-message flag is nonzero, so call=0, msg=1 passes and both 0 blocks. The message key
     * needs its own flag, and other keys pass.
     */
    private boolean checkAndroidSupport(int key) {
        boolean isSupport = false;
        switch (key) {
            case ProtocolMarco.key.UPLOAD_ANDROID_CALL_KEY:
                int call = deviceSupport.getRemind().getTelephone();//来电
                int msg = deviceSupport.getRemind().getCallMsgShow();
                if (call == 0 && msg == 0) {//来电、来信息显示
                    Log.e(TAG, "设备不支持电话或来电提醒，下发无效");
                    return false;
                }
                isSupport = true;
                break;
            case ProtocolMarco.key.UPLOAD_ANDROID_MESSAGE_KEY:
                int aadroid = deviceSupport.getRemind().getMessageRemind();//Android消息显示
                if (aadroid == 0) {
                    Log.e(TAG, "设备不支持Android消息显示，下发无效");
                }
                isSupport = aadroid != 0;
                break;
            default:
                isSupport = true;
                break;
        }
        return isSupport;
    }

    /**
     * Same zero-means-unsupported rule for settings keys. The health key passes if either drink or
     * seate is nonzero (drink=0, seate=1 passes). The other listed keys each need their single
     * flag, and unknown keys pass.
     */
    private boolean checkRemindSupport(int key) {
        boolean isSupport = false;
        switch (key) {
            case ProtocolMarco.key.UPLOAD_SET_ALARM_REMIND_KEY://闹钟提醒
                int alarm = deviceSupport.getRemind().getAlarmReimd();
                if (alarm == 0) {
                    Log.e(TAG, "设备不支持闹钟提醒，设置无效");
                }
                isSupport = alarm != 0;
                break;
            case ProtocolMarco.key.UPLOAD_SET_HEALTH_REMIND_KEY://喝水和久坐
                int drink = deviceSupport.getRemind().getDrinkWater();//喝水
                int seate = deviceSupport.getRemind().getLongSeate();//久坐
                if (drink == 0 && seate == 0) {
                    Log.e(TAG, "设备不支持喝水提醒和久坐，设置无效");
                    return false;
                }
                isSupport = true;
                break;
            case ProtocolMarco.key.UPLOAD_SET_ALARM_TIME_REMIND_KEY:
                int show = deviceSupport.getRemind().getAlarmShow();
                if (show == 0) {
                    Log.e(TAG, "设备不支持闹钟信息展示，设置无效");
                }
                isSupport = show != 0;
                break;
            case ProtocolMarco.key.UPLOAD_SET_MOVE_TIME_KEY://久坐
                int longSeate = deviceSupport.getRemind().getLongSeate();
                if (longSeate == 0) {
                    Log.e(TAG, "设备不支持久坐提醒，设置无效");
                }
                isSupport = longSeate != 0;
                break;
            case ProtocolMarco.key.UPLOAD_SET_WATER_TIME_KEY:
                int drinkWater = deviceSupport.getRemind().getDrinkWater();
                if (drinkWater == 0) {
                    Log.e(TAG, "设备不支持喝水提醒，设置无效");
                }
                isSupport = drinkWater != 0;
                break;
            default:
                isSupport = true;
                break;
        }
        return isSupport;

    }

    private boolean checkIsIntercept(int cmdid, int key) {
        // Blocked by default until ready. The cases below exempt the password commands, the
        // last-sync and support requests, and command id 5. The support request has to stay
        // exempt, because readiness is only set by its reply.
        boolean isIntercept = !isProtocolReady;
        switch (cmdid) {
            case ProtocolMarco.cmd.UPLOAD_SET_CMDID:
                if (key == ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY) {
                    isIntercept = false;
                }
                if (key == ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY) {
                    isIntercept = false;
                }
                break;
            case ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID:
                if (key == ProtocolMarco.key.UPLOAD_GET_LAST_SYNC_UTC_KEY) {
                    isIntercept = false;
                } else if (key == ProtocolMarco.key.UPLOAD_GET_DEVICE_SUPPORT_KEY) {
                    isIntercept = false;
                }
                break;
            case 5:
                isIntercept = false;
                break;
            default:
                break;
        }
        return isIntercept;
    }

    private void onParseRecieveVersionHandle(int messageSubId, Object data) {
        switch (messageSubId) {
            case ProtocolMarco.key.DOWNLOAD_TRANS_LAYER_VERSION_KEY:
                // data is cast straight to int, so this key's payload has to arrive as an Integer.
                int trLayerVersion = (int) data;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号" + "==" + trLayerVersion);
                // This is a second trigger for the same requests, alongside the confirm-password
                // path.
                if(isPairedSuccess){
                    getDeviceoriginalData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Support is requested before the last sync time; both requests are exempt in
     * checkIsIntercept, so they go out while isProtocolReady is false.
     */
    private void getDeviceoriginalData(){
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取设备支持类型");
        getSupport();
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取上次同步是时间");
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取上次同步是时间");
        getSyncLastUtc();
    }

    /**
     * 获取设备支持的功能
     */
    public void getSupport() {
        // Sent with no payload, through the same interception as app commands.
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID, ProtocolMarco.key.UPLOAD_GET_DEVICE_SUPPORT_KEY, null);
    }

    /**
     * 获取设备活动数据同步位置
     */
    public void getSyncLastUtc() {
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID, ProtocolMarco.key.UPLOAD_GET_LAST_SYNC_UTC_KEY, null);
    }
}
