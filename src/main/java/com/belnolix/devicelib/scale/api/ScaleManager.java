/*
 * Manages a body-fat scale over BLE as a lazily created singleton. Connecting stores a ScaleUser
 * whose height, age, sex, id and unit feed later setting commands, and every outgoing command goes
 * through pushAPPDataToAnalyzer with frame type 1001 and a key per command. When the channel
 * opens, a new-protocol scale gets time and unit once. An old-protocol scale instead starts a
 * main-thread Handler loop that resends each setting every 500 ms until its acknowledgement flips
 * the matching initState entry. Parsed replies come back through onAnalyzedData, which routes them
 * by frame type to the new-protocol, old-protocol data or old-protocol acknowledgement handlers,
 * and those forward results to whichever listeners have been set.
 */
package com.belnolix.devicelib.scale.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.ScaleRTEntity;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.scale.api.entity.EditUserEntity;
import com.belnolix.devicelib.scale.api.entity.ScaleUser;
import com.belnolix.devicelib.scale.api.interfaces.ScaleInfoCallBack;
import com.belnolix.devicelib.scale.api.interfaces.ScaleNewProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleOldProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleUserInfoCallBack;
import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.scale.protocol.entity.Time;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @Description: 体脂称的管理类
 */
public class ScaleManager extends Manager {

    private static final String TAG = ScaleManager.class.getSimpleName();

    /**
     * The first old-protocol send after the channel opens waits 600 ms instead of this interval.
     */
    private static final long AGAIN_WRITE_TIME = 500; // 再次写入间隔时间
    private static ScaleManager scaleManager;
    /**
     * Replaced on every connectDevice call and read by the handler and onOpenSuccessChannel, so it
     * must hold a user before the channel opens.
     */
    private ScaleUser scaleUser; // 存放用户信息-
    /**
     * Keys 1, 2, 3 and 5 are shared by the handler message codes, the pushAPPDataToAnalyzer keys
     * and the acknowledgement keys, and a true value stops that key's resend loop. The map is null
     * until the first old-protocol channel open and is rebuilt with all entries false on each one.
     */
    private Map<Integer, Boolean> initState = null; // 记录初效准备执行类型状态

    // 数据回调协议

    private ScaleUserInfoCallBack scaleUserInfoCallBack; // 本地获取用户信息的监听
    private ScaleInfoCallBack scaleInfoCallBack; // 本地获取设备信息的监听
    private ScaleNewProtocolDataListener newScaleDataListener; // 新协议数据回调
    private ScaleOldProtocolDataListener oldScaleDataListener; // 旧协议数据回调

    /**
     * Runs on the main looper, so resends and acknowledgement bookkeeping happen on one thread.
     * Each case sends its command and schedules itself again. For an old scale the chain is: key 1
     * (time) at 600 ms, repeated at 1100 ms, 1600 ms and so on until ack 1, which posts 3 (unit).
     * Ack 3 then posts 2 (user info), and ack 2 ends the chain.
     */
    private Handler settingHangler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            // An acknowledged key returns here without rescheduling, which is what ends its loop.
            // A key with no entry in the map counts as not yet done.
            Boolean isSetSuccess = initState.get(msg.what);
            if (isSetSuccess != null && isSetSuccess) {
                LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "命令已经设置成功，无需重发  key==" + msg.what);
                return;
            }
            switch (msg.what) {

                case 1: // 同步时间
                    setUTC();
                    settingHangler.sendEmptyMessageDelayed(1, AGAIN_WRITE_TIME);
                    break;
                case 2: // 同步用户信息
                    // Builds a single-entry list from the stored ScaleUser, carrying its id as
                    // well as its height, age and sex.
                    BUserInfo syncUser = new BUserInfo(scaleUser.getHeight(), scaleUser.getAge(), scaleUser.getSex());
                    syncUser.setId(scaleUser.getId());
                    List<BUserInfo> users = new ArrayList<>();
                    users.add(syncUser);
                    synUserInfo(users);
                    settingHangler.sendEmptyMessageDelayed(2, AGAIN_WRITE_TIME);
                    break;
                case 3: // 同步单位
                    setUnit(scaleUser.getUnit());
                    settingHangler.sendEmptyMessageDelayed(3, AGAIN_WRITE_TIME);
                    break;
                case 5: // 指定用户信息
                    editUserInfo((BUserInfo) msg.obj, 2);
                    // A fresh Message carries the same user forward because Android recycles the
                    // dispatched message once handleMessage returns, so msg itself cannot be
                    // queued again.
                    android.os.Message msTemp = settingHangler.obtainMessage();
                    msTemp.obj = msg.obj;
                    msTemp.what = msg.what;
                    settingHangler.sendMessageDelayed(msTemp, AGAIN_WRITE_TIME);
                    break;
            }
        }
    };

    /**
     * 单例模式获取Manager，如：ScaleManager manager = ScaleManager.getInstance()
     */
    public static ScaleManager getInstance() {
        // Created on the first call with a dispatcher for DeviceType.Scale. Later calls return the
        // same instance unless setScaleManager replaces it.
        if (scaleManager == null) {
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Scale);
            scaleManager = new ScaleManager(dispatcher);
        }
        return scaleManager;
    }

    private ScaleManager(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public boolean connectDevice(BaseDevice device) {
        // 绑定设备的时候，如果BaseUserInfo为空，初始化步骤，在openChannel时，作为默认值输入
        scaleUser = new ScaleUser();
        // Delegates with a default ScaleUser, so the unit and user values sent later are whatever
        // a new ScaleUser holds.
        return connectDevice(device, scaleUser);
    }

    @Override
    public boolean connectDevice(BaseDevice device, BaseUserInfo userInfo) {
        //需要在通道回调之前，对变量赋值
        if (userInfo instanceof ScaleUser) {
            this.scaleUser = (ScaleUser) userInfo;
        } else {
            // A null or non-ScaleUser value reaches this branch and is copied into a new ScaleUser
            // through initData. The base class still receives the original userInfo.
            scaleUser = new ScaleUser();
            scaleUser.initData(userInfo);
        }
        return super.connectDevice(device, userInfo);
    }

    /**
     * 初始化同步时间、用户信息、单位、指定用户信息的设置状态
     */
    private void initSettingState() {
        // Called on each old-protocol channel open, so acknowledgements from an earlier connection
        // cannot suppress the new resend loop.
        initState = new HashMap<>();
        initState.put(1, false);
        initState.put(2, false);
        initState.put(3, false);
        initState.put(5, false);
    }

    /**
     * 同步时间 旧协议和新协议——合并
     */
    private boolean setUTC() {
        long utc = TimeUtils.getLocalUTC();// 系统時間
        LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "设置秤的时间");
        // Pushes key 1 with the local UTC value from TimeUtils for both protocols. The method
        // returns true whatever happens to the write.
        pushAPPDataToAnalyzer(1001, 1, utc);
        return true;
    }

    /**
     * 同步用户信息
     */
    private boolean synUserInfo(List<BUserInfo> userInfoList) {
        boolean isSync = false;
        LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "同步的用户信息--" + userInfoList.toString());
        // Sends only when the list has at least one entry and the first entry is non-null;
        // otherwise it returns false and nothing is pushed.
        if (userInfoList.size() > 0 && userInfoList.get(0) != null) {
            Log.i(TAG, "同步的用户信息--" + userInfoList.toString());
            pushAPPDataToAnalyzer(1001, 2, userInfoList);
            isSync = true;
        }
        return isSync;
    }

    /**
     * 设置单位
     *
     * @param unit 取值0~3
     */
    public boolean setUnit(int unit) {
        LogUtils.i(TAG, "设置单位--" + unit);
        boolean isSuccess = false;
        // For example, unit 4 or -1 is logged as invalid and returns false with nothing sent,
        // while a value from 0 to 3 is pushed under key 3.
        if (unit < 0 || unit > 3) {
            LogUtils.e(TAG, BleConstanst.SDK_PROTOCOL, "单位不正确，请确认unit的值");
        } else {
            pushAPPDataToAnalyzer(1001, 3, unit);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 编辑用户信息
     */
    public boolean editUserInfo(BUserInfo userInfo, int type) {
        boolean isSuccess = false;
        // A null user or a type outside 0..2 returns false without sending. Accepted input is
        // wrapped in EditUserEntity and pushed under key 5, the same key the old-protocol
        // acknowledgement marks in initState.
        if (userInfo != null && type <= 2 && type >= 0) {
            EditUserEntity editUserEntity = new EditUserEntity(userInfo, type);
            pushAPPDataToAnalyzer(1001, 5, editUserEntity);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 请求历史数据，分新旧协议情况
     */
    public boolean requestHistory() {
        boolean isSuccess = false;
        // Old-protocol scales push history on their own, delivered as key 7 in onOldScaleData, so
        // this returns false. New-protocol scales get key 41 with no payload, and their history is
        // delivered as dataType 2 in onNewScaleWeight.
        if (getProtocolType() == CommonProtocol.OLD_PROTOCOL) { // 旧协议
            LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "旧协议秤，历史数据，被动监听");
        } else { // 新协议
            pushAPPDataToAnalyzer(1001, 41, null);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 设置测量模式
     */
    public boolean setWeightModel(int model) {
        boolean isSuccess = false;
        // Only new-protocol scales take a mode, and the value is pushed unchecked under key 40.
        // Old-protocol scales return false.
        if (getProtocolType() == CommonProtocol.OLD_PROTOCOL) { // 旧协议
            LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "旧协议秤，无模式设定");
        } else { // 新协议
            pushAPPDataToAnalyzer(1001, 40, model);
            isSuccess = true;
        }
        return isSuccess;
    }

    // /////////数据回调/////////

    /**
     * 设置单例实例
     */
    public static void setScaleManager(ScaleManager scaleManager) {
        // Overwrites the instance that getInstance returns. Passing null makes the next
        // getInstance call build a new instance.
        ScaleManager.scaleManager = scaleManager;
    }

    /**
     * 新协议秤数据回调
     */
    public void setNewScaleDataListener(ScaleNewProtocolDataListener newScaleDataListener) {
        this.newScaleDataListener = newScaleDataListener;
    }

    /**
     * 旧协议秤数据回调
     */
    public void setOldScaleDataListener(ScaleOldProtocolDataListener oldScaleDataListener) {
        this.oldScaleDataListener = oldScaleDataListener;
    }

    /**
     * 秤本地获取用户信息的回调
     */
    public void setScaleUserInfoCallBack(ScaleUserInfoCallBack scaleUserInfoCallBack) {
        this.scaleUserInfoCallBack = scaleUserInfoCallBack;
    }

    /**
     * 秤本地获取设备信息的回调
     */
    public void setScaleInfoCallBack(ScaleInfoCallBack scaleInfoCallBack) {
        this.scaleInfoCallBack = scaleInfoCallBack;
    }

    @Override
    public void onDeviceData(byte[] bs, UUID characterUUID, String address) {

    }

    @Override
    public void onAnalyzedData(int frameType, int key, Object object) {
        // Routes by frame type: the new-protocol download id goes to onNewScaleWeight, 1002
        // carries old-protocol measurements and 1003 carries old-protocol acknowledgements of
        // settings. Any other frame type is dropped.
        switch (frameType) {
            case ProtocolMarco.cmd.DOWNLOAD_SCALE_CMDID: // 秤的新协议返回
                onNewScaleWeight(key, object);
                break;
            case 1002: // 秤的旧协议返回
                onOldScaleData(key, object);
                break;
            case 1003: // 旧协议设置返回
                onOldScaleSettingRespond(key, object);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectStateChange(String address, int status) {
        // A lost link ends the old-protocol retry loop; the next open channel starts it again.
        if (status == BleDevice.STATE_DISCONNECTED) {
            // Clearing the queue also drops a pending key 5 message together with the user it
            // carries.
            settingHangler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onOpenSuccessChannel(String address) {
        // New-protocol scales receive time and unit once, with no acknowledgement tracking.
        // Old-protocol scales reset initState and start the chain with key 1 after 600 ms.
        int protocolType = getProtocolType();
        switch (protocolType){
            case CommonProtocol.NEW_PROTOCOL: // 新协议秤
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "新协议通道成功-----");
                setUTC();
                setUnit(scaleUser.getUnit());
                break;
            case CommonProtocol.OLD_PROTOCOL: // 旧协议秤
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "旧协议通道成功-----");
                initSettingState();
                settingHangler.sendEmptyMessageDelayed(1, 600);
                break;
            default:
                break;
        }
    }

    private boolean checkWriteChannelOpen(){
        // Asks the base class whether the channel registered under this key is open.
        return isOpenChannel("ID_FC00_FC22");
    }

    /**
     * 旧协议秤数据回调
     *
     * @param key   数据类型
     * @param value 解析好的数据状态
     */
    private void onOldScaleData(int key, Object value) {
        // Each key's value is cast to the type that key carries. Key 6, the device time, is only
        // logged.
        switch (key) {
            case 2:
                // 稳定体重
                Float weightValue = (Float) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的稳定体重==" + weightValue);
                if (oldScaleDataListener != null) {
                    oldScaleDataListener.onStableWeightData(getDeviceAddress(), weightValue);
                }
                break;
            case 3:
                // 脂肪数据
                BUserFatInfo userFatInfo = (BUserFatInfo) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的脂肪数据==" + value.toString());
                if (oldScaleDataListener != null) {
                    oldScaleDataListener.onFatDataChange(getDeviceAddress(), userFatInfo);
                }
                break;
            case 4:
                // 设备信息
                ScaleInfo deviceInfo = (ScaleInfo) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的设备信息==" + value.toString() + "-------");
                if (scaleInfoCallBack != null) {
                    scaleInfoCallBack.onSucess(deviceInfo);
                }
                break;
            case 5:
                List<BUserInfo> userList = (List<BUserInfo>) value; // 解析好的用户信息
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的用户信息==" + value.toString());
                // Null or empty lists are ignored. Callbacks receive the whole list but only the
                // first entry's id. If the stored id is 0xFF, the stored user first takes the
                // scale's id; the first user is then given the stored id. Example: stored 0xFF and
                // scale reports 3, so both become 3. Stored 1 and scale reports 3, so the user is
                // sent back with id 1.
                if (userList != null && userList.size() > 0) {
                    BUserInfo user = userList.get(0);
                    LogUtils.i(TAG,"秤分配好ID后的回调-----onSuccessGetID(mac, user.getId())--mac=="+getDeviceAddress());
                    if (scaleUserInfoCallBack != null) {
                        scaleUserInfoCallBack.onSucess(userList);
                        scaleUserInfoCallBack.onSuccessGetID(getDeviceAddress(), user.getId());
                    }
                    if (scaleUser.getId() == 0xFF) {
                        scaleUser.setId(user.getId());
                    }
                    user.setId(scaleUser.getId());
                    // Posting key 5 starts its resend loop, which calls editUserInfo with type 2
                    // every 500 ms until acknowledgement key 5 arrives.
                    android.os.Message msTemp = settingHangler.obtainMessage();
                    msTemp.what = 5;
                    msTemp.obj = user;
                    settingHangler.sendMessage(msTemp);
                }
                break;
            case 6:
                Integer time = (Integer) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备时间" + new Time(time) + "-------");
                break;
            case 7:
                BHistoryDataInfo historyData = (BHistoryDataInfo) value;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据==" + value.toString());
                if (oldScaleDataListener != null) {
                    oldScaleDataListener.onHistoryDataChange(getDeviceAddress(), historyData);
                }
                break;
        }
    }

    /**
     * 旧协议秤，同步设置的响应
     *
     * @param key   数据类型
     * @param value 解析好的数据状态
     */
    private void onOldScaleSettingRespond(int key, Object value) {
        // Each acknowledgement marks its key done. Time (1) posts unit (3), and unit posts user
        // info (2), so the three settings go out one after another rather than all at once.
        switch (key) {
            case 1:
                // 同步时间
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "同步时间成功");
                initState.put(1, true);
                settingHangler.sendEmptyMessage(3);
                break;
            case 2:
                // 同步用戶信息
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "同步用戶信息成功");
                initState.put(2, true);
                break;
            case 3:
                // 同步单位
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "同步单位成功");
                initState.put(3, true);
                settingHangler.sendEmptyMessage(2);
                break;
            case 5:
                // 指定用戶信息
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "指定用戶信息成功");
                initState.put(5, true);
                break;
        }
    }

    /**
     * 新协议秤数据回调
     */
    private void onNewScaleWeight(int dataType, Object response) {
        switch (dataType) {
            case 1:
                ScaleRTEntity entity = (ScaleRTEntity) response;
                if (newScaleDataListener != null) {
                    newScaleDataListener.onWeightData(entity);
                }
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "新协议秤上传的稳定数据==" + entity);
                break;
            case 2:
                List<ScaleRTEntity> nrtWeights = (List<ScaleRTEntity>) response;
                // The listener gets history only for a non-empty list, while the list is logged
                // either way.
                if (newScaleDataListener != null && nrtWeights.size()>0) {
                    newScaleDataListener.onHistoryWeightData(nrtWeights);
                }
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "新协议秤上传的历史数据==" + nrtWeights.toString());
                break;
            default:
                break;
        }
    }
    

}
