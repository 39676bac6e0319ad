/*
 * Sits between the app and a ProtocolManager and gates traffic in both directions. Outgoing app
 * commands pass isInterceptCommand before being forwarded. Incoming notifications from the
 * heart-rate characteristic are parsed here, while everything else goes to ProtocolManager, whose
 * decoded results come back through onAnalyzedData. A transport-layer version reply or a confirmed
 * password triggers requests for device support and last sync time. The support reply stores
 * deviceSupport and sets isProtocolReady, which unlocks the rest of the command set. initProtocol
 * must run before any data flows, since it creates protocolManager.
 */
package com.belnolix.devicelib.kettlebell.protocol;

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
 * =========================================================
 * 类名：KettleBellProtocol
 * 描述：运动类设备的协议管理
 * =========================================================
 */
public class KettleBellProtocol extends CommonProtocol {
    /**
     * Log tag; the class's simple name.
     */
    private final static String TAG = KettleBellProtocol.class.getSimpleName();

    /**
     * 协议分析
     */
    private ProtocolManager protocolManager;

    /**
     * 设备支持命令
     */
    private DeviceSupportEntity deviceSupport = null;

    /**
     * 协议准备是否准备就绪
     */
    private boolean isProtocolReady = false;

    /**
     * 是否配对成功，防止多次发送命令return
     */
    private boolean isPairedSuccess = true;


    public KettleBellProtocol(){
        super();
    }

    public KettleBellProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataCallBack) {
        super(protocolDataCallback, dataCallBack);
    }

    @Override
    public void initProtocol() {
        // The same object is passed for both constructor arguments, so ProtocolManager reports
        // back into this class. The controllerOperation inherited from CommonProtocol must already
        // be set when this runs, because it is handed over here.
        protocolManager = new ProtocolManager(this,this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL,"手环创建协议对象");
    }


    /**
     * 从app端指向分析器的接口
     * @param cmdid
     * @param key
     * @param object
     */
    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, final Object object) {

        // The gate is checked first; a blocked command is only logged and is neither forwarded nor
        // able to trigger the follow-up requests below.
        if (!isInterceptCommand(cmdid,key)){
            protocolManager.pushAPPDataToAnalyzer(cmdid,key,object);

            // After the confirm-password command goes out, device support and last sync time are
            // requested. Both requests use whitelisted keys, so they pass the gate even before the
            // protocol is ready.
            if(cmdid == ProtocolMarco.cmd.UPLOAD_SET_CMDID && key == ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY){
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"APP获取设备支持类型");
                isPairedSuccess = true;//防止多次发送命令return
                getDeviceoriginalData();
            }

        }
    }

    @Override
    public void onDataToApp(byte[] value, UUID characterUUID, String mac) {
        // The comparison ignores case so the UUID string matches regardless of letter case;
        // heart-rate frames bypass ProtocolManager entirely.
        if ("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(characterUUID.toString())){
//            任何一个UUID数据状态改变，都会回调到这里
            handleRealTimeHeartRate(mac,value);
        }else {
            protocolManager.onDataToApp(value,characterUUID,mac);
        }

    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object object) {
        // The base class handles the result first; only two command groups get extra local
        // handling here.
        super.onAnalyzedData(cmdid, key, object);
        switch (cmdid){
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                onParseRecieveGetRtDataHandle(cmdid,key,object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID:
                onParseRecieveVersionHandle(key, object);
                break;
            default:
                break;
        }
    }


    /**
     * 分析心跳数据
     * @param mac
     * @param data
     */
    private void handleRealTimeHeartRate(String mac, byte[] data) {
        // A null frame is dropped silently. Any non-null frame must have at least two bytes,
        // because index 1 is read.
        if (data == null) return;
        // In the standard Heart Rate Measurement layout, byte 0 holds flags and byte 1 the 8-bit
        // rate, so only the one-byte format is read here.
        int heart = HexUtil.byteArrayToInt(data[1]);
        // The timestamp is the phone's current UTC time at receipt, not a time sent by the device.
        long timestamp = TimeUtils.getNowTimeUtc();
        RTHeartRate rtHeartRate = new RTHeartRate(mac,heart,timestamp);
        // The reading is reported upward directly, bypassing onAnalyzedData in this class, so it
        // never reaches the local switch.
        protocolDataCallback.onAnalyzedData(ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID, ProtocolMarco.key.DOWNLOAD_RT_UNIVERSAL_HEART_RATE_KEY,rtHeartRate);
    }


    /**
     * 解析接收的实时数据命令
     * @param object
     */
    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {
        switch (key){
            case ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY:
                // The object is cast without a check. Once set, isProtocolReady stays true for the
                // life of this object, because nothing in this class resets it.
                deviceSupport = (DeviceSupportEntity)object;
                isProtocolReady = true;
                break;
        }
    }


    /**
     *   在下发命令之前做登录判断，只有登录之后或者调设备支持命令之后才能通讯
     * @return 是否拦截命令
     */
    private boolean isInterceptCommand(int cmdid,int key){
        // Returns true to block. Readiness is checked before device support, so an unready
        // protocol reports "not ready" even for unsupported commands. For example, a move-time
        // setting sent before the support reply is blocked by checkIsIntercept.
        boolean isIntercept = true;
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV,BleConstanst.BLE_APP_LAYER_RAW_DATA +"      cmdid=="+cmdid+"  Key=="+key);
        if(checkIsIntercept(cmdid,key)){
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER,"设备通信未准备就绪，无法下发数据");
        }else if(!checkDeviceIsSupport(cmdid,key)){
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER,"设备不支持");
        }else {
            isIntercept = false;
        }
        return isIntercept;
    }


    /**
     * 检查设备是否支持
     * @param cmdid
     * @param key
     * @return
     */
    private boolean checkDeviceIsSupport(int cmdid, int key) {
        // While deviceSupport is still null, every command is treated as supported. Only the
        // settings and Android-message command groups are checked at all; any other cmdid passes.
        boolean isSupport = true;
        if(deviceSupport != null){
            switch (cmdid){
                case ProtocolMarco.cmd.UPLOAD_SET_CMDID:
                    isSupport = checkRemindSupport(key);
                    break;
                case ProtocolMarco.cmd.UPLOAD_ANDRIOD_MSG_CMDID:
                    isSupport = checkAndroidSupport(key);
                    break;
                default:
                    break;
            }
        }
        return isSupport;
    }

    /**
     * 检查Android功能设置支持
     * @param key
     * @return
     */
    private boolean checkAndroidSupport(int key) {
        // Unlisted keys pass. Calls pass if either the telephone flag or the call-message flag is
        // non-zero; for example, telephone 0 and callMsgShow 1 is supported. getRemind() is
        // dereferenced without a null check.
        boolean isSupport = false;
        switch (key){
            case ProtocolMarco.key.UPLOAD_ANDROID_CALL_KEY:
                int telephone = deviceSupport.getRemind().getTelephone();
                int callMsgShow = deviceSupport.getRemind().getCallMsgShow();
                if(telephone == 0 && callMsgShow == 0){
                    Log.e(TAG,"设备不支持电话或来电提醒，下发无效");
                }else {
                    isSupport = true;
                }
                break;
            case ProtocolMarco.key.UPLOAD_ANDROID_MESSAGE_KEY:
                int messageRemind = deviceSupport.getRemind().getMessageRemind();
                if(messageRemind == 0){
                    Log.e(TAG,"设备不支持Android消息显示，下发无效");
                }
                if(messageRemind != 0){
                    isSupport = true;
                }
                break;
            default:
                isSupport = true;
                break;
        }
        return isSupport;
    }

    /**
     * 检查提醒设置支持
     * @param key
     * @return
     */
    private boolean checkRemindSupport(int key) {
        // Each listed key maps to one remind flag, where non-zero means supported and unlisted
        // keys pass. The health-remind key passes if either the drink-water flag or the long-seat
        // flag is non-zero.
        boolean isSupport = false;
        switch (key){
            case ProtocolMarco.key.UPLOAD_SET_MOVE_TIME_KEY:
                int longSeate = deviceSupport.getRemind().getLongSeate();
                if(longSeate == 0){
                    Log.e(TAG,"设备不支持久坐提醒，设置无效");
                }
                if(longSeate != 0){
                    isSupport = true;
                }
                break;
            case ProtocolMarco.key.UPLOAD_SET_HEALTH_REMIND_KEY:
                int drink = deviceSupport.getRemind().getDrinkWater();
                int seate = deviceSupport.getRemind().getLongSeate();
                if(drink == 0 && seate == 0){
                    Log.e(TAG,"设备不支持喝水提醒和久坐，设置无效");
                }else {
                    isSupport = true;
                }
                break;
            case ProtocolMarco.key.UPLOAD_SET_ALARM_REMIND_KEY:
                int alarmReimd = deviceSupport.getRemind().getAlarmReimd();
                if(alarmReimd == 0){
                    Log.e(TAG,"设备不支持闹钟提醒，设置无效");
                }
                if(alarmReimd != 0){
                    isSupport = true;
                }
                break;
            case ProtocolMarco.key.UPLOAD_SET_WATER_TIME_KEY:
                int drinkWater = deviceSupport.getRemind().getDrinkWater();
                if(drinkWater == 0){
                    Log.e(TAG,"设备不支持喝水提醒，设置无效");
                }
                if(drinkWater != 0){
                    isSupport = true;
                }
                break;
            case ProtocolMarco.key.UPLOAD_SET_ALARM_TIME_REMIND_KEY:
                int alarmShow = deviceSupport.getRemind().getAlarmShow();
                if(alarmShow == 0){
                    Log.e(TAG,"设备不支持闹钟信息展示，设置无效");
                }
                if(alarmShow != 0){
                    isSupport = true;
                }
                break;
            default:
                isSupport = true;
                break;
        }

        return isSupport;
    }

    /**
     * 不同的命令判断逻辑
     * @param cmdid
     * @param key
     * @return
     */
    private boolean checkIsIntercept(int cmdid, int key) {
        // Starts from the readiness state and only ever clears the block. Password exchange,
        // last-sync time, device support and every key under cmdid 5 are let through before the
        // support reply arrives; once ready, nothing is blocked here.
        boolean isIntercept = !isProtocolReady;
        switch (cmdid){
            case ProtocolMarco.cmd.UPLOAD_SET_CMDID:
                if(key == ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY){
                    isIntercept = false;
                }
                if(key == ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY){
                    isIntercept = false;
                }
                break;
            case ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID:
                if(key == ProtocolMarco.key.UPLOAD_GET_LAST_SYNC_UTC_KEY){
                    isIntercept = false;
                }
                if(key == ProtocolMarco.key.UPLOAD_GET_DEVICE_SUPPORT_KEY){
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


    /**
     * 解析接收的版本号命令
     * @param key
     * @param object
     */
    private void onParseRecieveVersionHandle(int key, Object object) {
        switch (key) {
            case ProtocolMarco.key.DOWNLOAD_TRANS_LAYER_VERSION_KEY:
                // The payload is unboxed from Integer. The value is only logged; what matters is
                // that the reply triggers the support and last-sync requests.
                int trLayerversion =(Integer) object;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"设备上传传输层版本号=="+trLayerversion);
                // isPairedSuccess starts true and is only ever assigned true in this class, so
                // each transport-layer version reply starts the fetch.
                if(isPairedSuccess){
                    getDeviceoriginalData();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 获取设备支持类型和上次同步时间
     */
    private void getDeviceoriginalData() {
        // Support is requested before the last sync time; both go through pushAPPDataToAnalyzer,
        // and both pass the gate because their keys are whitelisted.
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"APP获取设备支持类型");
        getSupport();
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"APP获取上次同步是时间");
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"APP获取上次同步是时间");
        getSyncLastUtc();
    }


    /**
     * 获取设备支持特性
     */
    public void getSupport() {
        // The answer arrives asynchronously via onAnalyzedData under the device-support key, where
        // it fills deviceSupport and marks the protocol ready.
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID,ProtocolMarco.key.UPLOAD_GET_DEVICE_SUPPORT_KEY,null);
    }

    /**
     * 获取上次同步时间
     */
    public void getSyncLastUtc() {
        // This goes through the same gate as app commands; its key is whitelisted, so it is sent
        // even before the protocol is ready.
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID,ProtocolMarco.key.UPLOAD_GET_LAST_SYNC_UTC_KEY,null);
    }


}
