/*
 * Holds the GATT connection state for one BLE device and carries out GATT operations on it.
 * connect stores the address, opens a GATT through BluetoothLeService and marks the device as
 * connecting. notifyByUUID and writeData look up a service and characteristic on that GATT.
 * disconnect, refreshDeviceCache and closeDevice act on the same handle, and resetDeviceStatus
 * runs them in sequence. scanReconnect chooses between connecting directly and scanning for the
 * address first, based on counters that setDeviceStatus resets once the status reaches connected.
 */
package com.belnolix.devicelib.base.control.entity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.DevOperation;
import com.belnolix.devicelib.base.control.manage.BleScanner;
import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.BluetoothUtils;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public abstract class BleDevice extends BaseDevice implements DevOperation {

    private static final String TAG = BleDevice.class.getSimpleName();

    /**
     * The states are ordered by value. isConnected and setDeviceStatus treat any value of
     * STATE_CONNECTED (3) or above as connected, so any new state must keep this numeric order.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_SCANING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_SERVICES_DISCOVERED = 4;

    //开通道成功 可以正常写 读 数据了。
    public static final int STATE_SERVICES_OPENCHANNELSUCCESS = 5;


    /**
     * connect sets this to connecting and resetDeviceStatus sets it to disconnected. All other
     * changes go through setDeviceStatus, which also resets the reconnect counters.
     */
    private int deviceStatus = STATE_DISCONNECTED;

    public static final int CONNECT_MODE_NO_AUTOCONNECT = 1;//手机正在连接蓝牙模式
    public static final int CONNECT_MODE_AUTOCONNECT = 2;   //系统autoconnect模式


    private int connectMode = CONNECT_MODE_AUTOCONNECT;


    protected Map<String, DeviceUUID> uuidMap;

    abstract public Map<String, DeviceUUID> getUUIDMap();

    /**
     * 根据ID获取UUID
     */
    public DeviceUUID getUUIDByID(String uuidID) {

        // The local variable shadows the field and comes from the subclass. A null map or an
        // unknown id throws a RuntimeException rather than returning null.
        Map<String, DeviceUUID> uuidMap = getUUIDMap();

        if (uuidMap == null) {
            throw new RuntimeException("UUID为初始化");
        }

        DeviceUUID deviceUUID = uuidMap.get(uuidID);

        if (deviceUUID == null) {
            throw new RuntimeException(uuidID + " 标识的UUID不存在");
        }

        return deviceUUID;
    }


    /**
     * The constructor with arguments fills these two fields. After the no-argument constructor
     * they stay null until their lazy getters create them.
     */
    private BluetoothLeService bluetoothLeService;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanner bleScanner;
    /**
     * Null until connect succeeds and again after resetDeviceStatus. While it is null,
     * checkDeviceEnableOperation makes every GATT operation fail early.
     */
    private BluetoothGatt bluetoothGatt;


    //连接结果无返回失败次数
    private int connectNoResultTimes = 0;
    //发现服务失败次数
    private int discoverServiceNum = 0;
    //最大发现服务失败次数
    public static final int MAX_DISCOVERY_NUM = 3;

    //是否正在回调状态回调
    private boolean isNowCallbackStatus = false;


    //直连次数
    private int directConnectCount = 0;
    /**
     * DIRECT_CONNECT_MAX and AUTO_CONNECT_MAX together decide when scanReconnect scans instead of
     * connecting directly; the trace is given in scanReconnect.
     */
    public static final int DIRECT_CONNECT_MAX = 2;

    //自动重连失败次数 连接成功次数置零
    private int autoConnectCount = 0;
    //自动重连次数达到该值后改为扫描重连
    public static final int AUTO_CONNECT_MAX = 3;

    //芯片是否告诉系统连接上
    private boolean isConnectedSystem = false;


    /*构造蓝牙设备*/
    public BleDevice(Context context, DeviceType deviceType, String deviceName, String bleAddress) {
        super(deviceType, deviceName, bleAddress);
        this.bluetoothLeService = BluetoothLeService.getInstance(context);
        this.bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
    }

    /**
     * Leaves the service and adapter null. getBluetoothLeService and getBluetoothAdapter create
     * them on first use.
     */
    public BleDevice() {
        super();
    }

    /**
     * 连接Gatt的操作，会判断是否本地以连接过.
     */

    @Override
    public boolean connect(String deviceAddresss, BluetoothGattCallback mGattCallback) {

        // When the device is already connected to this address, the method returns true without
        // touching the GATT.
        boolean doConnect = true;
        if (isConnected(deviceAddresss)) {
            LogUtils.w(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, deviceAddresss + "  设备已连接，无需再次连接");
        } else {
            // When the address changes, the old GATT is torn down before macAddress is
            // overwritten, because the reset methods log and act against the previous device.
            if (macAddress != null && !deviceAddresss.equals(macAddress)) {
                this.resetDeviceStatus();
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "要连接的设备与前一设备不同，断开前一个设备的连接");
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "oldDevice==" + macAddress + "   newDevice==" + deviceAddresss);
            }
            macAddress = deviceAddresss;
            BluetoothDevice device = getBluetoothAdapter().getRemoteDevice(macAddress);
            // A null GATT means the connect could not start. In that case false is returned and
            // the status is left unchanged.
            bluetoothGatt = getBluetoothLeService().connect(device, mGattCallback);
            doConnect = bluetoothGatt != null;
            if (doConnect) {
                setDeviceStatus(STATE_CONNECTING);
            }
        }
        return doConnect;
    }

    /**
     * 打开或关闭通道
     *
     * @param uuid
     * @return 4-不可操作；3-通道未找到；2-成功；1-失败。
     */
    @Override
    public int notifyByUUID(DeviceUUID uuid, boolean isOpen) {
        // Codes from DeviceUUID: STATE_NO_EXECUTE (4) when nothing could be tried,
        // STATE_NO_SERVICE (3) when any lookup or property check fails, STATE_SUCCESS (2) and
        // STATE_FAIL (1).
        int result = DeviceUUID.STATE_NO_EXECUTE;

        if (uuid == null) {
            return result;
        }

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "打开通道 uuid==" + uuid.toString());

        if (!checkDeviceEnableOperation()) {
            return result;
        }

        if (uuid.getServiceUUID() == null || uuid.getCharacterUUID() == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "UUID为空  ");
            return result;
        }

        BluetoothGattService gattServer = bluetoothGatt.getService(uuid.getServiceUUID());

        if (gattServer == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "UUID 对应的服务未找到，无法打开通道");
            return DeviceUUID.STATE_NO_SERVICE;
        }
        BluetoothGattCharacteristic characteristic = gattServer.getCharacteristic(uuid.getCharacterUUID());

        if (characteristic == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "UUID 对应的服务未找到，无法打开通道");
            return DeviceUUID.STATE_NO_SERVICE;
        }

        //检查特性是否具有有效的属性
        int charaProp = characteristic.getProperties();
        // Only the notify bit is checked. A characteristic that supports indicate but not notify
        // is reported as STATE_NO_SERVICE.
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0x00) {

            LogUtils.w(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "Check characteristic property-----false");
            return DeviceUUID.STATE_NO_SERVICE;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid.getDescriptorUUID());

        if (descriptor == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "UUID 对应的服务未找到，无法打开通道");
            return DeviceUUID.STATE_NO_SERVICE;
        }

        // Two steps are needed: enable local notification delivery, then write the descriptor
        // value to the peripheral. Success requires both to report true, and writeDescriptor
        // returning true only means the write was started.
        boolean isNotifyCharacteristic = bluetoothGatt.setCharacteristicNotification(characteristic, isOpen);
        descriptor.setValue(isOpen ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        boolean isWriteDes = bluetoothGatt.writeDescriptor(descriptor);

        return (isWriteDes && isNotifyCharacteristic) ? DeviceUUID.STATE_SUCCESS : DeviceUUID.STATE_FAIL;

    }

    /**
     * 断开蓝牙
     */
    @Override
    public boolean disconnect() {

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + " 断开连接");

        if (!checkDeviceEnableOperation()) {
            return false;
        }

        // Stops any reconnect scan first, so that a device found later does not trigger connect
        // after the disconnect. The GATT is left open until closeDevice.
        stopScanReconnect();
        bluetoothGatt.disconnect();
        return true;
    }

    /**
     * 关闭当前的连接
     */

    @Override
    public boolean closeDevice() {

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + "   关闭连接");

        if (!checkDeviceEnableOperation()) {
            return false;
        }

        bluetoothGatt.close();
        return true;
    }

    @Override
    public boolean refreshDeviceCache() {

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + "   清空连接缓存");

        if (!checkDeviceEnableOperation()) {
            return false;
        }

        try {
            // Calls the non-public BluetoothGatt.refresh by reflection. Any exception, including
            // the method being absent, is logged and gives false.
            Method localMethod = BluetoothGatt.class.getMethod("refresh");
            if (localMethod != null) {
                return (Boolean) localMethod.invoke(bluetoothGatt);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + "   清空连接缓存异常");
        }
        return false;
    }

    /**
     * 扫描重连，这里会捆绑操作扫描设备和连接外设
     *
     * @param mGattCallback
     */
    public void scanReconnect(final BluetoothGattCallback mGattCallback) {

        // With a null or empty address nothing is attempted beyond logging.
        if (!TextUtils.isEmpty(macAddress)) {

            // Short-circuit evaluation means autoConnectCount only increments once direct attempts
            // are used up and the chip has not reported a system connection. Trace from zero:
            // calls 1 and 2 connect directly, raising directConnectCount to 2. Calls 3, 4 and 5
            // test autoConnectCount at 0, 1 and 2 and also connect directly. Call 6 tests 3 >= 3
            // and scans. After setDeviceStatus reaches connected, the next three calls connect
            // directly and the fourth scans.
            if (directConnectCount >= DIRECT_CONNECT_MAX
                    && !isConnectedSystem
                    && autoConnectCount++ >= AUTO_CONNECT_MAX) {

                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备未和系统连接或重连次数已达指定值，扫描连接");

                if (bleScanner == null) {
                    // One scanner is created and reused, so stopScanReconnect can stop it later.
                    bleScanner = new BleScanner(true);
                }
                bleScanner.setMarryAddress(macAddress);
                bleScanner.startScan(new BleScanCallBack() {
                    @Override
                    public void findDevice(BluetoothBean bluetoothBean) {
                        //停止扫描
                        stopScanReconnect();
                        BluetoothDevice bluetoothDevice = bluetoothBean.getBleDevice();
                        if (bluetoothDevice != null) {
                            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 扫描发现设备 " + bluetoothDevice.getAddress());
                        }
                        // macAddress is read when the device is found, not when the scan started,
                        // so a reset in between changes what gets connected.
                        if (macAddress == null) {
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备为初始化 ");
                        } else {
                            connect(macAddress, mGattCallback);
                        }
                    }

                    // When the scan finishes without finding the device, no connect is attempted
                    // and the counters are left as they are.
                    @Override
                    public void unFindDevice() {

                    }
                });
            } else {
                // directConnectCount is capped at DIRECT_CONNECT_MAX, so it never overshoots the
                // value tested in the condition above.
                if (directConnectCount < DIRECT_CONNECT_MAX) {
                    directConnectCount++;
                }
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备已和系统连接上或重连次数未达指定值，不扫描，直接连接");
                connect(macAddress, mGattCallback);
            }
        } else {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备mac地址为空，无法进行扫描重连操作");
        }
    }

    public void stopScanReconnect() {
        if (bleScanner != null) {
            bleScanner.stopScan();
        }
    }


    /**
     * 检查该设备能否操作.
     */
    private boolean checkDeviceEnableOperation() {


        // Both the address and the GATT handle must be set. Every GATT operation in this class
        // uses this as its guard.
        if (macAddress == null) {

            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "  macAddress为空   不可操作");
            return false;
        }

        if (bluetoothGatt == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + "  bluetoothGatt == null  不可操作");
            return false;
        }

        return true;
    }


    private boolean isConnected(String deviceAddresss) {
        // Connected means the same address and a status of STATE_CONNECTED or higher. A device
        // that is still connecting is not counted, so connect will open another GATT.
        return macAddress != null
                && deviceAddresss.equals(macAddress)
                && (deviceStatus >= STATE_CONNECTED);
    }


    public void resetDeviceStatus() {

        // Order matters. disconnect, closeDevice and refreshDeviceCache each do nothing when
        // bluetoothGatt is null, so they must run before it is cleared, and the cache is refreshed
        // while the GATT is still open. Every UUID is then marked not open.
        disconnect();
        refreshDeviceCache();
        closeDevice();

        // Sets the status directly, not through setDeviceStatus, so the reconnect counters keep
        // their values across a reset.
        deviceStatus = STATE_DISCONNECTED;

        // Until the next connect, every GATT operation now fails its guard.
        bluetoothGatt = null;

        Map<String, DeviceUUID> uuidMap = getUUIDMap();

        if (uuidMap != null) {
            Collection<DeviceUUID> deviceUUIDList = uuidMap.values();

            for (DeviceUUID deviceUUID : deviceUUIDList) {
                deviceUUID.setOpen(false);
            }
        }

    }


    public synchronized boolean isEnableCallbackStatus() {

        // True while a status callback is flagged, or once autoConnectCount has reached
        // AUTO_CONNECT_MAX (3), which is the point where scanReconnect switches to scanning.
        return isNowCallbackStatus || autoConnectCount >= AUTO_CONNECT_MAX;

    }


    public BluetoothLeService getBluetoothLeService() {
        // Creates the service on first use from the application context held by FitBleKit, for
        // instances built with the no-argument constructor.
        if (this.bluetoothLeService == null) {
            this.bluetoothLeService = BluetoothLeService.getInstance(FitBleKit.getContext());
        }
        return this.bluetoothLeService;
    }

    public BluetoothAdapter getBluetoothAdapter() {

        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
        }
        return this.bluetoothAdapter;
    }

    @Override
    public boolean writeData(byte[] data,
                             UUID server_uuid, UUID write_uuid) {

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_READWRITE, macAddress + "  写数据 data==" + HexUtil.encodeHexStr(data));

        boolean isWriteCharacteristic = false;

        if (!checkDeviceEnableOperation()) {
            return isWriteCharacteristic;
        }


        BluetoothGattService gattServer = bluetoothGatt
                .getService(server_uuid);

        if (gattServer == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_READWRITE, server_uuid.toString() +
                    "  gattServer不存在 写失败 ");
            return isWriteCharacteristic;
        }

        BluetoothGattCharacteristic characteristic = gattServer
                .getCharacteristic(write_uuid);

        if (characteristic == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_READWRITE, write_uuid.toString() + "  characteristic不存在 写失败 ");
            return isWriteCharacteristic;
        }

        // The value is set on the shared characteristic object and then sent. A true result from
        // writeCharacteristic means only that the write was started, not that the device received
        // it.
        characteristic.setValue(data);
        isWriteCharacteristic = bluetoothGatt.writeCharacteristic(characteristic);
        return isWriteCharacteristic;
    }


    public boolean isConnecting() {
        return STATE_CONNECTING == deviceStatus;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;

        // Reaching STATE_CONNECTED or above marks direct attempts as used up and clears the
        // automatic-reconnect count. After a disconnect, scanReconnect therefore gives three more
        // direct connects before it scans.
        if (deviceStatus >= STATE_CONNECTED) {
            directConnectCount = DIRECT_CONNECT_MAX;
            autoConnectCount = 0;
        }
    }

    /**
     * These two counters are only stored and returned here; this class neither increments them nor
     * compares them with MAX_DISCOVERY_NUM.
     */
    public int getConnectNoResultTimes() {
        return connectNoResultTimes;
    }

    public void setConnectNoResultTimes(int connectNoResultTimes) {
        this.connectNoResultTimes = connectNoResultTimes;
    }

    public int getDiscoverServiceNum() {
        return discoverServiceNum;
    }

    public void setDiscoverServiceNum(int discoverServiceNum) {
        this.discoverServiceNum = discoverServiceNum;
    }


    public boolean isNowCallbackStatus() {
        return isNowCallbackStatus;
    }


    public void setNowCallbackStatus(boolean nowCallbackStatus) {
        isNowCallbackStatus = nowCallbackStatus;
    }


    public int getAutoConnectCount() {
        return autoConnectCount;
    }


    /**
     * Changing this shifts both the scan decision in scanReconnect and the result of
     * isEnableCallbackStatus.
     */
    public void setAutoConnectCount(int autoConnectCount) {
        this.autoConnectCount = autoConnectCount;
    }


    public int getDirectConnectCount() {
        return directConnectCount;
    }


    public void setDirectConnectCount(int directConnectCount) {
        this.directConnectCount = directConnectCount;
    }


    public int getConnectMode() {
        return connectMode;
    }


    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        // Replaces the handle that every GATT operation uses without changing deviceStatus.
        this.bluetoothGatt = bluetoothGatt;
    }


    /**
     * 芯片是否告诉系统连接上
     */
    public boolean isConnectedSystem() {
        return isConnectedSystem;
    }

    /**
     * 芯片是否告诉系统连接上
     *
     * @param isConnected
     */
    public void setConnectedSystem(boolean isConnected) {
        // While true, scanReconnect always connects directly and autoConnectCount does not grow.
        this.isConnectedSystem = isConnected;
    }

}
