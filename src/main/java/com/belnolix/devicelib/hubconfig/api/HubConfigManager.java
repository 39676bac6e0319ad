/*
 * Drives a BLE hub through setup (battery read, time push, pairing, login and Wi-Fi configuration)
 * and passes the hub's replies on to registered listeners. Outgoing calls check that the channel
 * is open, and for some Wi-Fi writes that the last reported Wi-Fi status is Idle. They then build
 * and validate a request entity and hand it to pushAPPDataToAnalyzer. Replies arrive in
 * onAnalyzedData, where command ids -1 and 8 are posted to a main-thread Handler and fanned out by
 * key to every RealTimeDataListener. The transfer-layer version reply must arrive before pair()
 * can succeed, because it chooses between system and password pairing; it also triggers a time
 * push. The cached wifiStatus gates the Wi-Fi set operations.
 */
package com.belnolix.devicelib.hubconfig.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubPwd;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubRemarks;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetInternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiWorkingMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.InternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.hubconfig.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class HubConfigManager extends Manager {

    private static final String TAG = HubConfigManager.class.getSimpleName();

    /**
     * Highest transfer-layer version that still uses system BLE pairing: versions at or below 1
     * set needSysBlePaired to true, and higher versions set it to false.
     */
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;

    /**
     * Exactly six digits, matched against the whole string: "123456" passes, while "12345",
     * "1234567" and "12345a" fail.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";

    /**
     * Created lazily by getInstance; every later call returns this same instance.
     */
    private static HubConfigManager hubConfigManager;
    /**
     * Null until the transfer-layer version reply arrives in onAnalyzedData.
     */
    private Integer hardwareVersion = null;
    private Boolean needSysBlePaired = null; // true为系统配对, false为密码配对, null为未确定

    /**
     * Set to false when a pairing password is sent, and back to true by confirmPassword.
     */
    private boolean isPairedSuccess = true;
    /**
     * A HashSet, so a listener registered twice is kept only once.
     */
    private Set<RealTimeDataListener> realTimeDataListenerSet = new HashSet<>();
    private int synDataStatus = -1;

    /**
     * Last Wi-Fi status reported by the hub. It is null until the first report, which keeps
     * isDevIdle false and so blocks the Wi-Fi set operations that need Idle.
     */
    private WifiStatus wifiStatus;

    private HubConfigManager(Dispatcher dispatcher) {
        super(dispatcher);
    }

    public static HubConfigManager getInstance() {
        if (hubConfigManager == null) {
            // The dispatcher for the HubConfig device type is built only on the first call.
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.HubConfig);
            hubConfigManager = new HubConfigManager(dispatcher);
        }
        return hubConfigManager;
    }

    /**
     * 注册回调接口。
     * @param l 回调方法。
     */
    public synchronized boolean registerRealTimeDataListner(RealTimeDataListener l) {
        // Returns false for null or for a listener already in the set.
        return l != null ? realTimeDataListenerSet.add(l) : false;
    }

    /**
     * 移除回调接口。
     * @param l 回调方法。
     */
    public synchronized boolean unregisterRealTimeDataListner(RealTimeDataListener l) {
        // Returns false for null or for a listener that was not registered.
        return l != null ? realTimeDataListenerSet.remove(l) : false;
    }

    /**
     * 是否已打开HubConfig的通道。
     */
    public boolean isOpenChannel() {
        return isOpenChannel("ID_FD00_FD19");
    }

    /**
     * 获取硬件版本号，连接之后才能够拿到。
     */
    public Integer getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * 手动调用获取电池电量。
     * 通过回调返回设备信息。
     */
    public boolean getBatteryLevel() {
        // Gated on connection state rather than on the open channel. The read targets the standard
        // Bluetooth Battery Service and its Battery Level characteristic, and the value is not
        // returned here.
        if (getConnectState() < BleDevice.STATE_CONNECTED)
            return false;
        return readData(new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * 设置UTC，下发本地时区的时间(秒)。
     */
    public boolean setUTC() {
        boolean result = true;
        if(!isOpenChannel()){
            result = false;
        }else {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // ZONE_OFFSET is the raw zone offset in milliseconds and DST_OFFSET the daylight
            // saving time; both are added.
            int timeZoneOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
            // Whole seconds since the epoch; the zone and daylight offset is added on the next
            // line.
            long syncUTC = calendar.getTimeInMillis() / 1000;
            // Local time in seconds. For a zone at UTC+8 with no daylight saving, the offset is
            // 28800000 ms, so 28800 s, and epoch second 1000 becomes 29800.
            long utc = syncUTC + timeZoneOffset;
            // The sent value is kept in memory and stored through FitBleSPUtils under
            // "lastSyncUtc", so a later last-sync reply can be compared against it.
            Array.syncUtc.lastSyncUtc = utc;
            FitBleSPUtils.getInstance(FitBleKit.getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_UTC_KEY, utc);
        }
        return result;
    }

    /**
     * 获取是否需要系统配对的标志。
     * @return true为系统配对, false为密码配对, null为未确定
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }

    /**
     * 发送确认配对密码成功，密码配对模式。(ins=17)
     */
    public boolean confirmPassword(){
        boolean result = false;
        if(isOpenChannel()){
            // Pairing is marked done locally before the confirmation is queued; the command
            // carries the value 0.
            setPairedSuccess(true);
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
            Integer data = 0;
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY, data);
            result = true;
        }
        return result;
    }

    /**
     * 发送写配对的命令。
     */
    public boolean pair(String password) {
        boolean result = false;
        // Refused until the transfer-layer version reply has set needSysBlePaired.
        if (!isOpenChannel() || needSysBlePaired == null)
            return result;

        if (needSysBlePaired) { // 系统配对
            // System pairing ignores the password argument entirely.
            setEnterPairMode();
        } else { // 密码配对
            if (TextUtils.isEmpty(password))
                return result;
            // Null and empty passwords were already rejected above. This keeps only six-digit
            // strings, so "123456" is sent while "12 3456" returns false.
            if (!password.matches(VALID_PAIR_PWD_FORMAT))
                return result;

            sendPairPassword(password);
        }
        result = true;
        return result;
    }

    /**
     * Exposes the same rule LoginStatus applies, so callers can check input before calling
     * loginToHub.
     */
    public static boolean isValidHubPwd(String pwd) {
        return LoginStatus.isValidHubPwd(pwd);
    }

    public static boolean isValidHubRemarks(String remarks) {
        return GetOrSetHubRemarks.isValidHubRemarks(remarks);
    }

    public boolean isConfigSuccess() {
        return wifiStatus != null && WifiStatus.WifiConfigStatus.ConfigureSuccess == wifiStatus.getWifiConfigStatus();
    }

    public boolean isDevIdle() {
        return wifiStatus != null && WifiStatus.WifiConfigStatus.Idle == wifiStatus.getWifiConfigStatus();
    }

    public boolean loginToHub(String pwd) {
        boolean result = true;
        if (!isOpenChannel() || !isValidHubPwd(pwd)) {
            result = false;
        } else {
            // Sent as command 7, key 1 with the raw password. True only means the request was
            // queued; a LoginStatus reply is delivered under command 8, key 1.
            pushAPPDataToAnalyzer(7, 1, pwd);
        }
        return result;
    }

    public boolean getOrSetHubPwd(boolean getOr, boolean needPwd, String pwd) {
        boolean result = false;
        if (!isOpenChannel())
            return result;

        GetOrSetHubPwd getOrSetHubPwd = new GetOrSetHubPwd(getOr, needPwd, pwd);
        // The entity's isValid decides whether the combination of getOr, needPwd and pwd may be
        // sent; otherwise nothing is sent and false is returned.
        if (GetOrSetHubPwd.isValid(getOrSetHubPwd)) {
            pushAPPDataToAnalyzer(7, 2, getOrSetHubPwd);
            result = true;
        }
        return result;
    }

    public boolean getOrSetWifiWorkingMode(boolean getOr, WifiWorkingMode workingMode) {
        boolean result = false;
        // Reads are allowed whenever the channel is open. Writes also need the last reported
        // status to be Idle, so with getOr false and wifiStatus null or not Idle nothing is sent.
        if (!isOpenChannel() || !(getOr || isDevIdle()))
            return result;

        GetOrSetWifiWorkingMode gaosWifiWorkingMode = new GetOrSetWifiWorkingMode(getOr, workingMode);
        if (GetOrSetWifiWorkingMode.isValid(gaosWifiWorkingMode)) {
            pushAPPDataToAnalyzer(7, 3, gaosWifiWorkingMode);
            result = true;
        }
        return result;
    }

    public boolean getOrSetWifiStaInfo(boolean get, WifiStaInfo setWifiStaInfo) {
        if (!isOpenChannel() || !(get || isDevIdle())) {
            return false;
        }

        // A read sends the GetWifiStaInfo operation; a write always uses SetWifiStaInfoDirectly
        // with setWifiStaInfo.
        GetOrSetWifiStaInfo getOrSetWifiStaInfo = new GetOrSetWifiStaInfo(get ? GetOrSetWifiStaInfo.Operation.GetWifiStaInfo : GetOrSetWifiStaInfo.Operation.SetWifiStaInfoDirectly, setWifiStaInfo);
        if (!GetOrSetWifiStaInfo.isValid(getOrSetWifiStaInfo)) {
            return false;
        }

        pushAPPDataToAnalyzer(7, 4, getOrSetWifiStaInfo);
        return true;
    }

    public boolean getOrSetWifiSocketInfo(boolean get, boolean socketAOrSocketB, WifiSocketInfo setWifiSocketInfo) {
        boolean result = false;
        // Same read/Idle rule as the working-mode call. socketAOrSocketB goes into the request and
        // is handed back with the reply through onGotWifiSocketInfo.
        if (!isOpenChannel() || !(get || isDevIdle()))
            return result;

        GetOrSetWifiSocketInfo getOrSetWifiSocketInfo = new GetOrSetWifiSocketInfo(get, socketAOrSocketB, setWifiSocketInfo);
        if (GetOrSetWifiSocketInfo.isValid(getOrSetWifiSocketInfo)) {
            pushAPPDataToAnalyzer(7, 5, getOrSetWifiSocketInfo);
            result = true;
        }
        return result;
    }

    public boolean getOrSetInternalOrExternalNetMode(boolean get, InternalOrExternalNetMode internalOrExternalNetMode) {
        boolean result = false;
        // Unlike the Wi-Fi working-mode, station and socket writes, this write is not gated on the
        // Idle status.
        if (!isOpenChannel())
            return result;

        GetOrSetInternalOrExternalNetMode gaosInternalOrExternalNetMode = new GetOrSetInternalOrExternalNetMode(get, internalOrExternalNetMode);
        if (GetOrSetInternalOrExternalNetMode.isValid(gaosInternalOrExternalNetMode)) {
            pushAPPDataToAnalyzer(7, 6, gaosInternalOrExternalNetMode);
            result = true;
        }
        return result;
    }

    public boolean getOrSetHubRemarks(boolean get, byte[] remarks) {
        boolean result = false;
        // Remarks are not gated on the Idle status either; GetOrSetHubRemarks.isValid checks the
        // byte array before sending.
        if (!isOpenChannel())
            return result;

        GetOrSetHubRemarks getOrSetHubRemarks = new GetOrSetHubRemarks(get, remarks);
        if (GetOrSetHubRemarks.isValid(getOrSetHubRemarks)) {
            pushAPPDataToAnalyzer(7, 7, getOrSetHubRemarks);
            result = true;
        }
        return result;
    }

    public boolean getHubIp() {
        boolean result;
        if (!isOpenChannel())
            result = false;
        else {
            pushAPPDataToAnalyzer(7, 8, null);
            result = true;
        }
        return result;
    }

    public boolean setHubToScanWifi() {
        boolean result;
        // Scanning carries no payload but still needs Idle status. A List reply under command 8,
        // key 9 is delivered to listeners as the Wi-Fi list.
        if (!isOpenChannel() || !isDevIdle())
            result = false;
        else {
            pushAPPDataToAnalyzer(7, 9, null);
            result = true;
        }
        return result;
    }

    public boolean resetRestartHub() {
        boolean result;
        if (!isOpenChannel())
            result = false;
        else {
            pushAPPDataToAnalyzer(7, 10, null);
            result = true;
        }
        return result;
    }

    public boolean restoreHubFactorySettings() {
        boolean result;
        if (!isOpenChannel())
            result = false;
        else {
            pushAPPDataToAnalyzer(7, 11, null);
            result = true;
        }
        return result;
    }

    public boolean getHubWifiStatus() {
        boolean result;
        if (!isOpenChannel())
            result = false;
        else {
            // A WifiStatus reply under command 8, key 10 replaces the cached wifiStatus.
            pushAPPDataToAnalyzer(7, 12, null);
            result = true;
        }
        return result;
    }

    private boolean setRTSwitch(int on) {
        boolean result = true;
        if (!isOpenChannel())
            result= false;
        else {
            // Only RtDatSetting is assigned; the other fields keep the defaults of a new
            // Array.UploadCtrlSwitch.
            Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
            uploadCtrlSwitch.RtDatSetting = on;
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_RT_DATA_REMIND_KEY, uploadCtrlSwitch);
        }
        return result;
    }

    private void updateRealTimeDataBatteryLevel(int batteryLevel) {
        // Listeners are called in HashSet iteration order, which is unspecified.
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                callback.onGotBatteryLevel(batteryLevel);
        }
    }

    private void updateRealTimeDataLoginStatus(LoginStatus loginStatus) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                callback.onGotLoginStatus(loginStatus);
        }
    }

    private void updateRealTimeDataLoginPwd(boolean needPwd, String pwd) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                callback.onGotLoginPwd(needPwd, pwd);
        }
    }

    private void updateRealTimeDataWifiWorkingMode(WifiWorkingMode workingMode) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                callback.onGotWifiWorkingMode(workingMode);
        }
    }

    private void updateRealTimeDataWifiStaInfo(WifiStaInfo wifiStaInfo) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                callback.onGotWifiStaInfo(wifiStaInfo);
        }
    }

    private void updateRealTimeDataWifiSocketInfo(GetOrSetWifiSocketInfo wifiSocketInfo) {
        // A null reply is dropped. Otherwise each listener gets the socket selector and the socket
        // info as separate arguments.
        if (wifiSocketInfo != null) {
            for (RealTimeDataListener callback : realTimeDataListenerSet) {
                if (callback != null)
                    callback.onGotWifiSocketInfo(wifiSocketInfo.isSocketAOrSocketB(), wifiSocketInfo.getWifiSocketInfo());
            }
        }
    }

    private void updateRealTimeDataInternalOrExternalNetMode(InternalOrExternalNetMode internalOrExternalNetMode) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                ;
        }
    }

    private void updateRealTimeDataHubRemarksInfo(byte[] hubRemarksInfo) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                ;
        }
    }

    private void updateRealTimeDataHubIpInfo(HubIpInfo hubIPInfo) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                callback.onGotHubIpInfo(hubIPInfo);
        }
    }

    private void updateRealTimeDataWifiList(List<ScannedWifiInfo> wifiInfoList) {
        // A null list is dropped before any listener is called; an empty list is still delivered.
        if (wifiInfoList != null) {
            for (RealTimeDataListener callback : realTimeDataListenerSet) {
                if (callback != null)
                    callback.onGotWifiList(wifiInfoList);
            }
        }
    }

    private void updateRealTimeDataWifiConfigStatus(WifiStatus wifiStatus) {
        // Cached before notifying, so isDevIdle and isConfigSuccess called from a listener already
        // see the new status.
        this.wifiStatus = wifiStatus;
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null)
                callback.onGotWifiStatus(wifiStatus);
        }
    }

    /**
     * 返回配对状态。
     */
    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    /**
     * 设置配对状态。
     */
    private void setPairedSuccess(boolean isPair) {
        isPairedSuccess = isPair;
    }

    /**
     * 发送进入配对模式的命令。
     */
    private void setEnterPairMode() {
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        // PairSetting is the only field set on the fresh switch object sent with the pair key.
        uploadCtrlSwitch.PairSetting = 0;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_PAIR_KEY, uploadCtrlSwitch);
    }

    /**
     * 发送配对密码。
     */
    private void sendPairPassword(String password) {
        // Spaces are removed both for the length check and for the value sent. An invalid string
        // throws rather than returning false.
        if(password == null || (password.replace(" ", "").length() < 6) || !Utils.isNumeric(password))
        {
            throw new RuntimeException("Password format is invalid.");
        }else
        {
            // Pairing is marked unfinished until confirmPassword sets it back.
            setPairedSuccess(false);
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY, password.replace(" ", ""));
        }
    }

    @Override
    public void onConnectStateChange(String deviceAddr, int state) {

    }

    @Override
    public void onOpenSuccessChannel(String macAddress) {

    }

    @Override
    public void onDeviceData(byte[] data, UUID serviceUUID, String deviceAddr) {

    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object data) {
        // Command ids -1 and 8 are posted to the main-looper handler, so their listener callbacks
        // run on the main thread. The other ids are handled on the calling thread.
        switch (cmdid) {
            case -1: // 电池电量
            case 8:
                Message message = handler.obtainMessage();
                // what carries the command id and arg1 the key; handleMessage uses them to pick
                // the parser.
                message.what = cmdid;
                message.arg1 = key;
                message.obj = data;
                handler.sendMessage(message);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID:
                onParseRecieveRtDataHandle(cmdid, key, data);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                onParseRecieveGetRtDataHandle(cmdid, key, data);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID:
                onParseRecieveNrtDataHandle(cmdid, key, data);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID: // 获取传输层版本号
                if (data instanceof Integer) {
                    hardwareVersion = (Integer) data;
                    // Version 1 gives true (system pairing) and version 2 gives false (password
                    // pairing). A non-Integer payload leaves both fields unchanged.
                    needSysBlePaired = (Integer) data <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED;
                    // Time is pushed as soon as the version is known; setUTC sends nothing if the
                    // channel is not open.
                    setUTC();
                }
                break;
        }
    }

    /**
     * Bound to the main looper, so messages posted from any thread are handled on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null){
                switch (msg.what){
                    case -1:
                        onParseReceiveUniversalDataHandle(msg.what, msg.arg1, msg.obj);
                        break;
                    case 8:
                        onParseReceiveHubDataHandle(msg.what, msg.arg1, msg.obj);
                        break;
                }
            }
        }
    };

    private void onParseReceiveUniversalDataHandle(int cmdid, int key, Object data) {
        // Only key 1 with an Integer payload is used, as the battery level; other keys and payload
        // types are ignored.
        switch (key) {
            case 1:
                if (data instanceof Integer) {
                    updateRealTimeDataBatteryLevel((Integer) data);
                }
                break;
        }
    }

    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object data) {
        switch (key) {
            case ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备上传支持类型==" + data.toString());
                break;
            case ProtocolMarco.key.DOWNLOAD_LAST_SYNC_UTC_KEY:
                long last_sync_utc = (long) data;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备上传上次同步UTC ==" + last_sync_utc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，，上次同步UTC=="+last_sync_utc);
                // Turns the real-time data switch on before the time is sent.
                setRTSwitch(1);
                // setUTC() replaces lastSyncUtc with the time it sends, so the previously stored
                // time is read first and compared with the device's reported value.
                long savedUtc = Array.syncUtc.lastSyncUtc;
                setUTC();
                // True when the device's last sync time differs from the value stored before this
                // push. For example, stored 29800 and reported 29800 gives false. The flag goes to
                // onEnableWriteToDevice with the current device address.
                boolean needSetUtc = !(savedUtc == last_sync_utc);
                onEnableWriteToDevice(getDeviceAddress(), needSetUtc);
                break;
        }
    }

    private void onParseRecieveRtDataHandle(int cmdid, int key, Object data) {
    }

    private void onParseRecieveNrtDataHandle(int cmdid, int key, Object data) {
        switch (key) {
            case ProtocolMarco.key.DOWNLOAD_NRT_END_KEY:
                // History data is only logged; no listener is notified.
                if (data instanceof NrtDataTypeModel) {
                    NrtDataTypeModel model = (NrtDataTypeModel) data;
                    LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据  " + model.toString());
                }
                break;
        }
    }

    private void onParseReceiveHubDataHandle(int cmdid, int key, Object data) {
        switch (key) {
            case 1:
                if (data instanceof LoginStatus)
                    updateRealTimeDataLoginStatus((LoginStatus) data);
                break;
            case 2:
                // A String reply is passed on as needPwd true with that password. An Integer reply
                // is passed on as needPwd false with a null password.
                if (data instanceof String) {
                    updateRealTimeDataLoginPwd(true, (String) data);
                } else if (data instanceof Integer) {
                    updateRealTimeDataLoginPwd(false, null);
                }
                break;
            case 3:
                if (data instanceof WifiWorkingMode)
                    updateRealTimeDataWifiWorkingMode((WifiWorkingMode) data);
                break;
            case 4:
                if (data instanceof WifiStaInfo)
                    updateRealTimeDataWifiStaInfo((WifiStaInfo) data);
                break;
            case 5:
                if (data instanceof GetOrSetWifiSocketInfo)
                    updateRealTimeDataWifiSocketInfo((GetOrSetWifiSocketInfo) data);
                break;
            case 6:
                if (data instanceof InternalOrExternalNetMode)
                    updateRealTimeDataInternalOrExternalNetMode((InternalOrExternalNetMode) data);
                break;
            case 7:
                if (data instanceof byte[])
                    updateRealTimeDataHubRemarksInfo((byte[]) data);
                break;
            case 8:
                if (data instanceof HubIpInfo)
                    updateRealTimeDataHubIpInfo((HubIpInfo) data);
                break;
            case 9:
                // Only the List type is checked; the elements are cast to ScannedWifiInfo without
                // inspection.
                if (data instanceof List)
                    updateRealTimeDataWifiList((List<ScannedWifiInfo>) data);
                break;
            case 10:
                // Goes through updateRealTimeDataWifiConfigStatus, which also refreshes the
                // wifiStatus cache that gates later Wi-Fi writes.
                if (data instanceof WifiStatus)
                    updateRealTimeDataWifiConfigStatus((WifiStatus) data);
                break;
        }
    }
}
