/*
 * Runs the connection life cycle of one BLE device and acts as the GATT callback for it.
 * connectDevice builds a BleDevice and connects it. A connected state posts service discovery
 * after 1500 ms, and discovery is retried on a 5000 ms timer. A successful discovery schedules a
 * 500 ms task that calls the subclass hook, then opens the notify channels. Once the channels are
 * open, a runnable 1000 ms later reports that the device is writable. The device field and the
 * userDisconnect flag are shared by every path, and status values are compared by order. A
 * receiver registered in the constructor tracks ACL links and the adapter switch until
 * unRegisterDeviceStatusReceiver is called.
 */
package com.belnolix.devicelib.base.control.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.Map;

import static com.belnolix.devicelib.utils.BleConstanst.BLE_FLOW_KEY_CONNECT;

/**
 * Subclasses supply the two abstract hooks. prepareNotifyChannel runs after services are found,
 * before channels open, and afterNotifySuccess runs once the channels are open.
 */
public abstract class BleController extends BluetoothGattCallback implements ControllerOperation {
    private static final String TAG = BleController.class.getSimpleName();

    /**
     * The Handler is bound to the Looper of the constructing thread, so the controller must be
     * built on a thread that has one, such as the main thread. Every API callback below is posted
     * here, so it runs on that thread rather than on the GATT callback thread.
     */
    protected Handler controllerHandler = new Handler(Looper.myLooper());
    private Context context;
    /**
     * Holds the single current device, which connectDevice replaces. Almost every method first
     * checks it through checkEnableController.
     */
    private BleDevice device;

    private BaseUserInfo userInfo;

    /**
     * Set true by disconnect and back to false by connectDevice. While true, writes, notify
     * changes, service discovery, channel opening and reconnect after a link loss are all skipped.
     */
    private boolean userDisconnect;

    private CheckSystemBleCallback checkSystemBleCallback;
    private DataChangeCallBack dataChangeCallBack;
    private DeviceStateChangeCallback stateChangeCallback;

    /**
     * The receiver is registered as soon as the controller exists. The context is kept so the same
     * receiver can be unregistered later.
     */
    public BleController(Context context) {
        this.context = context;
        registerDeviceStatusReceiver();
    }

    /**
     * The gatt is read from the device when this runs, not when it is posted, so it uses the
     * latest one stored by onConnectionStateChange.
     */
    private Runnable discoveryServiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (device != null && device.getBluetoothGatt() != null) {
                BluetoothGatt bluetoothGatt = device.getBluetoothGatt();
                discoveryGattService(bluetoothGatt.getDevice().getAddress(), bluetoothGatt);

            }
        }
    };

    /**
     * Runs 1000 ms after the channels open. The adapter, the user flag and the status are checked
     * again because any of them may have changed during the delay. The hook runs before the
     * writable state is set and reported.
     */
    private Runnable openChannelSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            // Using >= lets the success runnable proceed from STATE_SERVICES_DISCOVERED or from
            // any later status.
            if (checkSystemBle(false) && !userDisconnect && device != null && device.getDeviceStatus() >= BleDevice.STATE_SERVICES_DISCOVERED) {
                afterNotifySuccess(device);
                updateDeviceState(BleDevice.STATE_SERVICES_OPENCHANNELSUCCESS); //可以进行写操作的状态
                if(stateChangeCallback!=null) {
                    stateChangeCallback.onEnableWriteToDevice(device.getMacAddress(),true);
                }
            }
        }
    };

    @Override
    public void setCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        this.checkSystemBleCallback = checkSystemBleCallback;
    }

    @Override
    public void setStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        this.stateChangeCallback = stateChangeCallback;
    }

    public void setDataChangeCallBack(DataChangeCallBack dataChangeCallBack) {
        this.dataChangeCallBack = dataChangeCallBack;
    }

    /**********************************************************************************
     * 外部操作区*****************BLE连接管理+BLE数据写入**************************************   *
     **********************************************************************************/
    @Override
    public boolean connectDevice(BaseDevice baseDevice) {
        // Passing null leaves any userInfo stored by an earlier call in place, because null never
        // overwrites it.
        return connectDevice(baseDevice, null);
    }

    @Override
    public boolean connectDevice(BaseDevice baseDevice, BaseUserInfo userInfo) {
        // With isApi true and the adapter off, this asks the callback to switch Bluetooth on and
        // returns false without creating a device.
        if (checkSystemBle(false, true)) {
            if (userInfo != null) {
                this.userInfo = userInfo;
            }

            // Each call makes a new device object from the factory, so status, counters and UUID
            // state start fresh for this connection.
            this.device = BleDeviceFactory.newInstance(baseDevice);
            userDisconnect = false;
            // The result is whatever device.connect returns. This controller is passed in, so all
            // GATT events for the link arrive in the overrides below.
            return device.connect(baseDevice.getMacAddress(), this);
        }
        return false;
    }

    @Override
    public boolean writeData(String uuidID, byte[] data) {
        boolean writeSuccess = false;
        if (checkSystemBle(false, true) && !userDisconnect && checkEnableController()) {
            // The id is resolved to a service and characteristic pair by the device before the
            // write.
            DeviceUUID deviceUUID = device.getUUIDByID(uuidID);
            writeSuccess = device.writeData(data, deviceUUID.getServiceUUID(), deviceUUID.getCharacterUUID());
        }

        return writeSuccess;
    }

    @Override
    public boolean writeData(DeviceUUID deviceUUID, byte[] data) {
        boolean writeSuccess = false;
        // A null deviceUUID, adapter off, user disconnect or no device all return false without a
        // write.
        if (deviceUUID != null && checkSystemBle(false, true) && !userDisconnect && checkEnableController()) {
            writeSuccess = device.writeData(data, deviceUUID.getServiceUUID(), deviceUUID.getCharacterUUID());
        }

        return writeSuccess;
    }

    @Override
    public int notifyByUUID(DeviceUUID deviceUUID, boolean isOpen) {
        // The request is refused with STATE_NO_EXECUTE rather than false. Because isApi is not
        // set, no switch-on request is sent to the callback.
        if (!checkSystemBle(false) || userDisconnect || !checkEnableController()) {
            return DeviceUUID.STATE_NO_EXECUTE;
        }
        return device.notifyByUUID(deviceUUID,isOpen);
    }

    /**
     * @return 测试蓝牙开关是否打开
     */
    private boolean checkSystemBle(boolean isBySystem) {
        return checkSystemBle(isBySystem, false);
    }

    /**
     * @return 测试蓝牙开关是否打开
     */
    private boolean checkSystemBle(boolean isBySystem, boolean isApi) {
        // The default adapter is null on hardware without Bluetooth, which is treated the same as
        // switched off.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean result = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        if (isBySystem) {
            if (!result) {
                clearTimerTask();
            }
            if(isApi&&checkSystemBleCallback!=null) {
                checkSystemBleCallback.onBleSwitchedBySystem(result);
            }
        } else if(isApi) {
            if (checkSystemBleCallback != null && !result) {
                checkSystemBleCallback.onRequestSwitchOnBle();
            }
        }
        return result;
    }

    /**
     * 清除定时任务
     */
    private  void clearTimerTask(){
        LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, "clearTimerTask macAddress:" + (device != null ? device.getMacAddress() : null));
        if(device!=null) {
            BleTimerUtil.stopTimerMsg(new TimerEventType(29, 8, device.getMacAddress()));
            BleTimerUtil.stopTimerMsg(new TimerEventType(25, 4, device.getMacAddress()));
            BleTimerUtil.stopTimerMsg(new TimerEventType(28, 4, device.getMacAddress()));
            device.resetDeviceStatus();
        }
        controllerHandler.removeCallbacks(openChannelSuccessRunnable);
        controllerHandler.removeCallbacks(discoveryServiceRunnable);
    }

    /**
     * Only checks that a device exists. It does not look at the connection status.
     */
    private boolean checkEnableController() {
        if (device == null) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "  设备不存在");
            return false;
        }
        return true;
    }

    @Override
    public int getConnectState() {
        // With no device, callers see STATE_DISCONNECTED rather than an error.
        if (!checkEnableController()) {
            return BleDevice.STATE_DISCONNECTED;
        }
        return device.getDeviceStatus();
    }

    @Override
    public boolean isOpenChannel(String uuidid) {
        boolean isOpen = false;
        if (checkEnableController()) {
            // Reads the map directly. An unknown id, or a channel never opened, gives false.
            DeviceUUID deviceUUID = device.getUUIDMap().get(uuidid);
            if (deviceUUID != null) {
                isOpen = deviceUUID.isOpen();
            }
        }
        return isOpen;
    }

    //******************************************************************************************
    //设备连接状态改变相关
    //******************************************************************************************

    private void removeConnectResultTimer() {
        if (checkEnableController()) {
            LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, "mac==" + device.getMacAddress() + "  连接有回调，移除检测");
            //1.移除连接超时检测
            BleTimerUtil.stopTimerMsg(new TimerEventType(29, 8, device.getMacAddress()));
        }
    }

    /*
     * 底层通知已连接设备后，搜索服务
     **/
    private void discoveryGattService(String macAdress, BluetoothGatt bluetoothGatt) {
        LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, macAdress + "  尝试去发现服务");
        if (!checkEnableController()) {
            return;
        }

        if (userDisconnect) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "mac==" + macAdress + "  用户已断开连接，无需搜索服务");
            return;
        }

        /*
         *********************************************************************************************************************************************************************************
         **********************************************判定设备状态，已断开或已发现服务就直接停止
         **********************************************************************************************************************************************************************************
         */
        if (device.getDeviceStatus() < BleDevice.STATE_CONNECTED) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "mac==" + macAdress + "  设备已断开连接，无法搜索服务,移除发现服务检索");
            return;
        } else if (device.getDeviceStatus() == BleDevice.STATE_SERVICES_DISCOVERED) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "mac==" + macAdress + "  设备已发现服务");
            BleTimerUtil.stopTimerMsg(new TimerEventType(25, 4, macAdress));
            return;
        }

        /*********************************************************************************************************************************************************************************
         **********************************************判定是否多次发现服务失败，若多次发现失败，重置设备状态后再次尝试发现服务
         **********************************************************************************************************************************************************************************
         */
        if (device.getDiscoverServiceNum() >= BleDevice.MAX_DISCOVERY_NUM) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, device.getMacAddress() + "----" + device.getDiscoverServiceNum() + "次尝试发现服务未成功，断开连接");
            discoveryServiceFailReconnect();
        }

        // The boolean only tells whether the request started. The outcome arrives later in
        // onServicesDiscovered.
        boolean discoverServiceSuccess = bluetoothGatt.discoverServices();
        LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, "mac==" + macAdress + "   搜索服务:  success==" + discoverServiceSuccess);
        // Arms the retry keyed by (25, 4, mac). Each 5000 ms callback re-enters this method with
        // the same gatt. A successful discovery or a disconnect stops it.
        BleTimerUtil.startTimerMsg(new TimerEventType(25, 4, macAdress), 5000, true, new TimerEventCallback() {
            @Override
            public void onTimeCallback() {
                LogUtils.w(TAG, BLE_FLOW_KEY_CONNECT, "mac==" + device.getMacAddress() + "  发现服务未成功，尝试再次发现服务");
                discoveryGattService(device.getMacAddress(), bluetoothGatt);
            }

        });

        // The count grows by one per attempt and is set back to 0 by the post-discovery task.
        // Example: if MAX_DISCOVERY_NUM were 3, the fourth entry would see 3, reset the status,
        // then try again.
        device.setDiscoverServiceNum(device.getDiscoverServiceNum() + 1);
    }

    private void discoveryServiceFailReconnect() {
        // The reset is skipped when there is no device or the link is already below
        // STATE_CONNECTED.
        if (!checkEnableController() || device.getDeviceStatus() < BleDevice.STATE_CONNECTED) {
            return;
        }

        device.resetDeviceStatus();
    }

    /*
     * 掉线后的操作
     * */
    private void handleDeviceDisconnect(BluetoothGatt bluetoothGatt, int code, String address) {
        LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "设备断开连接，做后续操作  底层状态码==" + code);

        if (!checkEnableController()) {
            return;
        }
        /*
         *********************************************************************************************************************************************************************************
         **********************************************1.断开后的一些状态操作+连接回调
         **********************************************************************************************************************************************************************************
         */
        //1.发现服务的超时移除
        BleTimerUtil.stopTimerMsg(new TimerEventType(25, 4, address));

        //2.移除掉打开成功的定时检测
        BleTimerUtil.stopTimerMsg(new TimerEventType(28, 4, device.getMacAddress()));

        //3.设备断开连接后的清除+回调
        device.resetDeviceStatus();


        //4.连接状态反馈API
        if (device.isEnableCallbackStatus()) {
            LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, "callback有效，断开的状态反馈到API");
            updateDeviceState(BleDevice.STATE_DISCONNECTED);
        } else {
            device.setDeviceStatus(BleDevice.STATE_DISCONNECTED);
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "callback无效，sdk内部处理");
        }
        // The mode comes from disconnect(autoConnect) or from the device's own default. Only
        // CONNECT_MODE_AUTOCONNECT starts a scan reconnect.
        switch (device.getConnectMode()) {
            case BleDevice.CONNECT_MODE_NO_AUTOCONNECT:
                LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, address + "手动断开或SDK不重新连个");
                break;
            case BleDevice.CONNECT_MODE_AUTOCONNECT:
                // Because disconnect sets userDisconnect, a user-initiated disconnect never
                // reconnects from here, even in auto mode. The adapter STATE_ON branch of the
                // receiver does not check this flag.
                if (!checkSystemBle(false) || userDisconnect) {
                    return;
                }
                LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, "handleDeviceDisconnect " + address + " 进行扫描重连操作");
                device.scanReconnect(this);
        }

    }

    /*
     *发现服务成功后开启notify
     **/
    private void handleDiscoveryService(String macAddress) {
        LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, macAddress + " 处理发现服务后的，后续操作 ");
        if(!checkSystemBle(false)||!checkEnableController()){
            return;
        }

        /*
         *********************************************************************************************************************************************************************************
         **********************************************开启通道
         **********************************************************************************************************************************************************************************
         */
        Map<String, DeviceUUID> uuidMap = device.getUUIDMap();
        // An empty or null map means there is nothing to open, so the success runnable is never
        // posted.
        if (uuidMap == null || uuidMap.size() == 0) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, macAddress + "  未设置UUID，不可打开通道");
            return;
        }
        for (DeviceUUID deviceUUID : uuidMap.values()) {
            // Checked on each iteration because disconnect can set the flag while the channels are
            // being opened.
            if (userDisconnect) {
                LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, macAddress + "  用户断开蓝牙，不打开通道");
                return;
            }
            if (deviceUUID.isConnectOpen()) {
                int resultCode = device.notifyByUUID(deviceUUID, true);
                // reOpenNotify turns the first result into a final yes or no, retrying failures
                // itself.
                boolean channelReOpen = reOpenNotify(deviceUUID, resultCode);
                deviceUUID.setOpen(channelReOpen);
                if (channelReOpen) {
                    // Spaces out consecutive notify requests, because a GATT client handles one
                    // request at a time.
                    SystemClock.sleep(80);
                } else {
                    // On failure, a still-connected device is only reset, while a device below
                    // STATE_CONNECTED is sent to scan reconnect. Either way the success runnable
                    // is not posted.
                    if(device.getDeviceStatus()>= BleDevice.STATE_CONNECTED){
                        device.resetDeviceStatus();
                    }else{
                        device.scanReconnect(this);
                    }
                    return;
                }
            }
        }

        /*
         ******************************************************通道打开后，延时处理成功状态
         **********************************************************************************************************************************************************************************
         */
        controllerHandler.removeCallbacks(openChannelSuccessRunnable);
        controllerHandler.postDelayed(openChannelSuccessRunnable, 1000L);
    }

    /*
     *打开通道失败时重试，最多重试三次
     **/
    private boolean reOpenNotify(DeviceUUID deviceUUID, int callBackCode) {
        boolean isOpen = false;
        // Status is checked on every recursion, so a drop below STATE_SERVICES_DISCOVERED stops
        // the retries at once.
        if (device.getDeviceStatus() < BleDevice.STATE_SERVICES_DISCOVERED) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "未发现服务");
            return isOpen;
        }

        switch (callBackCode) {

            case DeviceUUID.STATE_FAIL: //打开失败，打开失败只检测三次
                deviceUUID.setOpenCount(deviceUUID.getOpenCount() + 1);
                if (deviceUUID.getOpenCount() > DeviceUUID.REOPEN_MAX) { //尝试打开大于3次，不再重试
                    break;
                }
                // Pauses 80 ms before the retry so it does not follow the failed request
                // immediately.
                SystemClock.sleep(80);
                int resultCode = device.notifyByUUID(deviceUUID, true);
                isOpen = reOpenNotify(deviceUUID, resultCode);
                break;

            case DeviceUUID.STATE_SUCCESS:
            case DeviceUUID.STATE_NO_EXECUTE:
                deviceUUID.setOpen(true);
                isOpen = true;
                break;
        }

        return isOpen;

    }

    /**
     * @param deviceStatus
     * @des 更新设备精准状态，更新真实的连接状态，连接-发现（发现失败不检测连接，会放到连接的检测中）-成功通道打开
     */
    @Override
    public void updateDeviceState(final int deviceStatus) {
        if (!checkEnableController()) {
            return;
        }

        LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, device.getMacAddress() + " 更新设备的状态 newStatus==" + deviceStatus);
        //1.1 更新SDK状态
        device.setDeviceStatus(deviceStatus);

        //1.2 更新API状态
        controllerHandler.post(new Runnable() {
            @Override
            public void run() {
            // The mac is read when the post runs, so it reflects the device current at that
            // moment.
            if(stateChangeCallback!=null) {
                stateChangeCallback.onStateChange(device.getMacAddress(), deviceStatus);
            }

            }
        });
    }

    @Override
    public boolean disconnect(boolean autoConnect) {
        // Timers are cleared even when there is no device, so stray runnables cannot fire after a
        // disconnect.
        clearTimerTask();
        boolean hasDisconnect = false;
        if (checkEnableController()) {
            LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, device.getMacAddress() + "  手动断开连接");
            userDisconnect = true;
            // The mode is stored before disconnecting so handleDeviceDisconnect can read it when
            // the link-down callback arrives.
            device.setConnectMode(autoConnect ? BleDevice.CONNECT_MODE_AUTOCONNECT : BleDevice.CONNECT_MODE_NO_AUTOCONNECT);
            hasDisconnect = device.disconnect();
        }

        return hasDisconnect;
    }

    @Override
    public boolean closeDevice() {
        // Each of these three delegates returns false or null when no device exists.
        return checkEnableController() ? device.closeDevice() : false;
    }

    @Override
    public String getDeviceAddress() {
        return checkEnableController() ? device.getMacAddress() : null;
    }

    @Override
    public boolean refreshDeviceCache() {
        return checkEnableController() ? device.refreshDeviceCache() : false;
    }

    /***************************************************************************************
     * 系统回调（与设备连接相关的回调，通道打开关闭的回调等）********************************************************************************************************************************************************************************
     **********************************************************************************************************************************************************************************
     */

    @Override
    public void onConnectionStateChange(final BluetoothGatt bluetoothGatt, int status, int newState) {
        // Runs on the GATT callback thread. The status argument is only used for logging through
        // newState.
        LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, " onConnectionStateChange   Thread==" + Thread.currentThread().getName() + " newState:" + newState);
        // The gatt is stored before any check so later discovery and writes use the one from this
        // callback.
        if (device != null) {
            device.setBluetoothGatt(bluetoothGatt);
        }

        final String macAdress = bluetoothGatt.getDevice().getAddress();
        if (!checkEnableController()) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, macAdress + " 当前设备不可操作，不响应状态变化");
            return;
        }

        switch (newState) {
            case BluetoothProfile.STATE_DISCONNECTED: //连接断开处理
                removeConnectResultTimer();
            	// The API is told of the disconnect before the cleanup and any reconnect in
            	// handleDeviceDisconnect.
            	updateDeviceState(BleDevice.STATE_DISCONNECTED);
                handleDeviceDisconnect(bluetoothGatt,newState,bluetoothGatt.getDevice().getAddress());
                break;

            case BluetoothProfile.STATE_CONNECTING:
                updateDeviceState(BleDevice.STATE_CONNECTING);
                break;

            case BluetoothProfile.STATE_CONNECTED: //连接成功处理
                /**************************************************************************************
                 ***********************************连接成功之后******************************************
                 *************************************************************************************/
                removeConnectResultTimer();
            	// Connecting does not stop the timer, but a connected or disconnected state does.
            	updateDeviceState(BleDevice.STATE_CONNECTED);
                //1.移除掉连接成功要进行的操作，防止重复延时调用
                controllerHandler.removeCallbacks(discoveryServiceRunnable);
                
                /**************************************************************************************
                 ***********************************发现服务***********************************************
                 *************************************************************************************/
                controllerHandler.postDelayed(discoveryServiceRunnable, 1500L);
                break;
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt bluetoothGatt, int status) {
        final String macAdress = bluetoothGatt.getDevice().getAddress();
        LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, macAdress + "   发现服务回调");
        if (!checkEnableController()) {
            return;
        }
        /*
         *********************************************************************************************************************************************************************************
         **********************************************1.发现服务失败，直接返回
         **********************************************************************************************************************************************************************************
         */
        if (status != BluetoothGatt.GATT_SUCCESS) {
            LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "发现服务失败--- status==" + status);
        } else {
            /*************************************************************************************************************************************
             **************************************发现服务成功------1.移除检测，2.更新状态，3.定时器处理后续操作        **
             **************************************************************************************************************************************/
            //1.移除检测
            BleTimerUtil.stopTimerMsg(new TimerEventType(25, 4, device.getMacAddress()));

            //2.更新状态(未开启打开通道等)
            updateDeviceState(BleDevice.STATE_SERVICES_DISCOVERED);

            //3.打开通道相关操作延时后处理
            LogUtils.i(TAG, BLE_FLOW_KEY_CONNECT, " 成功发现服务，处理后续操作，将成功状态发出");
            //3.1启动发现服务成功后的任务处理,
            BleTimerUtil.startTimerMsg(new TimerEventType(28, 4, macAdress), 500, false, new TimerEventCallback() {
                @Override
                public void onTimeCallback() {

                	if(!checkSystemBle(false)){
		        return;
		    }
                    if (userDisconnect) {
                        return;
                    }
                    // Requires exactly STATE_SERVICES_DISCOVERED. A disconnect or reset during the
                    // 500 ms wait makes this task do nothing.
                    if(device.getDeviceStatus()!= BleDevice.STATE_SERVICES_DISCOVERED){
                        return;
                    }

                    //1. 发现服务成功，开启状态回调并清零发现服务次数
                    device.setNowCallbackStatus(true);
                    device.setDiscoverServiceNum(0);
                    device.setBluetoothGatt(bluetoothGatt);

                    /**************************************************************************************
                     **********************************(1)准备通知通道(由子类实现)****************
                     **************************************************************************************/
                    prepareNotifyChannel(bluetoothGatt, device);

                    /**************************************************************************************
                     ***********************************(2)打开需要打开的通知通道*****************************
                     *************************************************************************************/
                    handleDiscoveryService(macAdress);
                }
            });

        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only the address is read, and the result is discarded, so write results trigger nothing.
        bluetoothGatt.getDevice().getAddress();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic) {
        final String macAdress = bluetoothGatt.getDevice().getAddress();

        // Notifications from any address other than the current device are dropped.
        if (!checkEnableController() || !macAdress.equalsIgnoreCase(device.getMacAddress())) {
            return;
        }
        // The value is read at callback time, so a later notification cannot change what this post
        // delivers.
        final byte[] value = characteristic.getValue();
        if (dataChangeCallBack != null) {
            controllerHandler.post(new Runnable() {
                @Override
                public void run() {
                    dataChangeCallBack.onDataToApp(value, characteristic.getUuid(), macAdress);
                }
            });
        }
    }

    /*
     *注册系统蓝牙变化的广播，与连接相关
     **/
    private void registerDeviceStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(deviceStatusReceiver, intentFilter);
    }

    /*
     *注销系统蓝牙变化的广播
     **/
    public void unRegisterDeviceStatusReceiver() {
        // Nulling the field makes a second call a no-op instead of an unregister of a receiver
        // that is no longer registered.
        if (deviceStatusReceiver != null) {
            context.unregisterReceiver(deviceStatusReceiver);
            deviceStatusReceiver = null;
        }
    }

    private BroadcastReceiver deviceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Adapter switch events carry no device, so they are handled whatever address is
            // present. ACL events are handled only for the current device.
            boolean isByAndroidSystem = BluetoothAdapter.ACTION_STATE_CHANGED.equals(action);

            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtils.i(TAG,BLE_FLOW_KEY_CONNECT,"onReceive action:"+action+" bluetoothDevice:"+bluetoothDevice);
            String checkDeviceAdddress = null;
            if (bluetoothDevice != null) {
                checkDeviceAdddress = bluetoothDevice.getAddress();
            }

            // A missing or empty address makes isTargetDev false.
            boolean isTargetDev = device != null && !TextUtils.isEmpty(checkDeviceAdddress) && checkDeviceAdddress.equalsIgnoreCase(device.getMacAddress());
            if (isByAndroidSystem || isTargetDev) {
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_CONNECTED: //与系统连接
                        LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "onReceive " + checkDeviceAdddress + "  配对设备已和系统连接上");
                        device.setConnectedSystem(true);
                        break;

                    case BluetoothDevice.ACTION_ACL_DISCONNECTED: //与系统断开
                        LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "onReceive " + checkDeviceAdddress + "  配对设备已和系统断开");
                        device.setConnectedSystem(false);
                        break;

                    case BluetoothAdapter.ACTION_STATE_CHANGED: //蓝牙开关
                        // A default of 0 and the transitional TURNING states match no case, so
                        // they are ignored.
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (blueState) {
                            case BluetoothAdapter.STATE_ON:
                                LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "onReceive  手机蓝牙开启" + " isTargetDev:" + isTargetDev);
                                // With the adapter on, only the state report is sent. Reconnect
                                // then follows the stored mode and does not check userDisconnect.
                                checkSystemBle(true, true);
                                if (device != null && device.getConnectMode() == BleDevice.CONNECT_MODE_AUTOCONNECT) {
                                    device.scanReconnect(BleController.this);
                                }
                                break;

                            case BluetoothAdapter.STATE_OFF:
                                LogUtils.e(TAG, BLE_FLOW_KEY_CONNECT, "onReceive  手机蓝牙关闭" + " isTargetDev:" + isTargetDev);
                                // Here checkSystemBle sees the adapter off, so it already clears
                                // the timers and reports false. The branch then tears the device
                                // down and posts STATE_DISCONNECTED to the API.
                                checkSystemBle(true, true);
                                if (device != null) {
                                    clearTimerTask();
                                    device.stopScanReconnect();
                                    device.disconnect();
                                    device.closeDevice();
                                    device.resetDeviceStatus();
                                    updateDeviceState(BleDevice.STATE_DISCONNECTED);
                                }
                                break;
                        }
                        break;
                }
            }
        }
    };

    /***************************************************************************************
     *************************之外，留给继承的抽象方法***************************
     **********************************************************************************************************************************************************************************
     */

    /*准备开启通道*/
    public abstract void prepareNotifyChannel(BluetoothGatt bluetoothGatt, BleDevice device);

    /*开启通道成功*/
    public abstract void afterNotifySuccess(BleDevice device);

}
