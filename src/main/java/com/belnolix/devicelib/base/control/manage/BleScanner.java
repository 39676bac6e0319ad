/*
 * Runs a BluetoothAdapter.startLeScan scan and forwards passing devices to one BleScanCallBack,
 * posting each result to the main thread. Filtering uses either an exact MAC after
 * setAddressFilter, or a name prefix per DeviceType after addNameFilter; with no name filters
 * every device passes. A receiver, once registered, reports adapter on/off changes to the
 * CheckSystemBleCallback set. It restarts scanning when the adapter turns on while a callback is
 * still held. startScan stores the callback and stopScan clears it, so results posted after
 * stopping are dropped.
 */
package com.belnolix.devicelib.base.control.manage;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.BluetoothUtils;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Ble设备扫描
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = BleScanner.class.getSimpleName();

    //与指定设备匹配的标示  true为name 过滤 false 为address过滤
    private boolean isMarryName = true;

    /**
     * Compared case-insensitively with each scanned address when isMarryName is false; while null
     * or empty, no device passes the address filter.
     */
    private String marryAddress;

    //扫描回调
    private BleScanCallBack scanCallBack;

    /**
     * Bound to the main looper, so results posted by findedDevice reach findDevice on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Fetched lazily by startScan; while it is still null, stopScan treats scanning as never
     * started.
     */
    private BluetoothAdapter bluetoothAdapter;

    //是否返回已经配对的BLE 设备 默认不反回
    private boolean returnBondedDevices = false;

    public BleScanner() {

    }

    /**
     * With true, startScan reports the adapter's bonded devices before it starts the LE scan.
     */
    public BleScanner(boolean returnBondedDevices) {
        this.returnBondedDevices = returnBondedDevices;
    }

    /**
     * Stays null until addNameFilter is first called; while null, name mode lets every scanned
     * device through.
     */
    private HashMap<DeviceType, String[]> devieTypeMap = null;

    /**
     * 系统蓝牙状态回调
     */
    protected Set<CheckSystemBleCallback> checkSystemBleCallbackSet = new HashSet<>();

    /**
     * Null is refused with false; because this is a HashSet, registering the same callback again
     * returns false and adds nothing.
     */
    public boolean registerCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        return checkSystemBleCallback == null ? false : checkSystemBleCallbackSet.add(checkSystemBleCallback);
    }

    public boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        return checkSystemBleCallback == null ? false : checkSystemBleCallbackSet.remove(checkSystemBleCallback);
    }

    /**
     * True while deviceStatusReceiver is registered.
     */
    private boolean isReceiverRegistered;

    //注册设备状态监听
    public void registerDeviceStatusReceiver(Context context) {
        // Only ACTION_STATE_CHANGED is filtered, so the receiver sees adapter power changes and
        // nothing else.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(deviceStatusReceiver, filter);
        isReceiverRegistered = true;
    }

    //反注册设备状态监听
    public void unregisterDeviceStatusReceiver(Context context) {
        // The flag is cleared after unregistering, so a second call does nothing instead of
        // reaching unregisterReceiver again, and the receiver can be registered again.
        if (context != null && isReceiverRegistered) {
            context.unregisterReceiver(deviceStatusReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * 检测系统蓝牙状态广播
     */
    private BroadcastReceiver deviceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra yields 0, which matches none of the cases below and is
                    // ignored.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_SCAN, "  手机蓝牙开启");
                            // Passing true sends onBleSwitchedBySystem to every registered
                            // callback with the adapter's current enabled state.
                            checkSystemBle(true);

                            // scanCallBack is still set only if startScan stored it and stopScan
                            // has not cleared it, so a scan that was running when the adapter went
                            // off resumes here with the same callback.
                            if (scanCallBack != null) {
                                startScan(scanCallBack);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_SCAN, "  手机蓝牙关闭");
                            // Also passes true, so callbacks get onBleSwitchedBySystem with the
                            // current state, false once the adapter is off; scanCallBack is kept
                            // for the STATE_ON branch.
                            checkSystemBle(true);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;

            }

        }
    };

    /**
     * 设置需要过滤的名称关键字
     *
     * @param type
     * @param names
     */
    public boolean addNameFilter(DeviceType type, String[] names) {
        // Created lazily so that a null map can mean no name filtering at all.
        if (devieTypeMap == null) {
            devieTypeMap = new HashMap<>();
        }
        // A second call for the same type replaces its earlier names rather than merging them, and
        // it does not switch isMarryName back to true.
        devieTypeMap.put(type, names);
        return true;
    }

    /**
     * 设置需要过滤的特定address
     *
     * @param macaddr
     */
    public void setAddressFilter(String macaddr) {
        // Switches onLeScan to address matching; name filters stay stored but are ignored until
        // setMarryName(true).
        marryAddress = macaddr;
        isMarryName = false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Address mode builds the bean without a DeviceType, while name mode attaches the matched
        // type when filters exist.
        if (!isMarryName) {
            if (checkScanDeviceByMac(device.getAddress())) {
                BluetoothBean bluetoothBean = new BluetoothBean(device, rssi, scanRecord);
                findedDevice(bluetoothBean);
            }

        } else { //指定为name匹配 则需要判断devieTypeMap 是否为空
            if (devieTypeMap == null) {//为空表示不做指定型号搜索
                BluetoothBean bluetoothBean = new BluetoothBean(device, rssi, scanRecord);
                findedDevice(bluetoothBean);
            } else {//不为空 需要做指定型号搜索
                // Devices with an empty name or address never match a type and are dropped here.
                DeviceType deviceType = getDeviceType(device.getAddress(), device.getName());
                if (deviceType != null) {
                    BluetoothBean bluetoothBean = new BluetoothBean(device, rssi, scanRecord, deviceType);
                    findedDevice(bluetoothBean);
                }
            }
        }
    }

    private void findedDevice(final BluetoothBean bluetoothBean) {
        // scanCallBack is read when the Runnable runs, not when it is posted, so a stopScan in
        // between drops the result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanCallBack != null) {
                    scanCallBack.findDevice(bluetoothBean);
                }
            }
        });
    }


    /**
     * 检测系统蓝牙是否打开
     *
     * @param switchedBySystem 是否系统事件
     * @return
     */

    private boolean checkSystemBle(boolean switchedBySystem) {
        boolean isOpen;

        // getDefaultAdapter returns null on hardware without Bluetooth, and that case counts as
        // switched off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        isOpen = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        // With switchedBySystem true, every callback hears the state either way. With false,
        // callbacks hear only when the adapter is off, through onRequestSwitchOnBle.
        for (CheckSystemBleCallback checkSystemBleCallback : checkSystemBleCallbackSet) {
            if (checkSystemBleCallback != null) {
                if (switchedBySystem) {
                    checkSystemBleCallback.onBleSwitchedBySystem(isOpen);
                } else {//没有打开 且为本身发的指令检测 来检测系统蓝牙
                    if (!isOpen) {
                        checkSystemBleCallback.onRequestSwitchOnBle();
                    }

                }

            }
        }

        return isOpen;
    }

    private boolean checkScanDeviceByMac(String mac) {
        //先判断mac合法性
        if (!TextUtils.isEmpty(marryAddress) && !TextUtils.isEmpty(mac)) {
            // The comparison ignores case, so upper- and lower-case hex forms of the same MAC both
            // match.
            if (marryAddress.equalsIgnoreCase(mac)) {
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "扫描到过滤的设备 marryAddress==" + marryAddress);
                return true;
            }
        }
        return false;
    }

    /**
     * 开启扫描
     *
     * @param scanCallBack 回调
     */
    public void startScan(BleScanCallBack scanCallBack) {
        // When the adapter is off, each callback gets onRequestSwitchOnBle and this call stores
        // nothing, so the STATE_ON handler will not start this scan unless an earlier callback is
        // still held.
        if (checkSystemBle(false)) {
            // A null callback also leaves scanning unstarted and keeps any earlier callback.
            if (scanCallBack != null) {
                this.scanCallBack = scanCallBack;
                if (bluetoothAdapter == null) {
                    bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
                }
                if (returnBondedDevices) {
                    // A bonded device can be reported twice. It first goes straight to findDevice
                    // on the caller's thread with only the device set. It then goes through
                    // onLeScan with rssi 0 and no scan record, which applies the current filters
                    // and posts to the main thread.
                    Set<BluetoothDevice> bluetoothDeviceSet = bluetoothAdapter.getBondedDevices();
                    if (bluetoothDeviceSet != null && bluetoothDeviceSet.size() > 0) {
                        for (BluetoothDevice bluetoothDevice : bluetoothDeviceSet) {
                            BluetoothBean bluetoothBean = new BluetoothBean();
                            bluetoothBean.setBleDevice(bluetoothDevice);
                            scanCallBack.findDevice(bluetoothBean);
                            onLeScan(bluetoothDevice, 0, null);//如果是蓝牙连接但没开启连接 连接上而回调未获取到 可以通过此添加
                        }
                    }
                }
                // Registers this object as the LeScanCallback, so onLeScan above receives every
                // advertisement until stopLeScan.
                bluetoothAdapter.startLeScan(this);
            }
        }

    }

    /**
     * 停止扫描
     */
    public void stopScan() {

        // With the adapter off, this only sends onRequestSwitchOnBle to the callbacks and keeps
        // scanCallBack, so the STATE_ON handler restarts scanning later.
        if (checkSystemBle(false)) {
            if (bluetoothAdapter == null) {
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "扫描未开启，无需停止扫描");
            } else {
                // Clearing the callback first makes any result findedDevice has already posted
                // drop out when it runs.
                this.scanCallBack = null;
                bluetoothAdapter.stopLeScan(this);
            }
        }
    }

    private DeviceType getDeviceType(String mac, String name) {
        DeviceType deviceType = null;
        if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(name)) {

            // The break leaves only the inner loop, so when several types match, the type visited
            // last in HashMap order is returned. For example, prefix "AB" matches the name "AB12"
            // but not "XAB".
            for (DeviceType deviceTpye : devieTypeMap.keySet()) {
                String[] names = devieTypeMap.get(deviceTpye);
                if (names != null) {
                    for (int i = 0; i < names.length; i++) {
                        if (!TextUtils.isEmpty(names[i]) && name.startsWith(names[i])) {
                            deviceType = deviceTpye;
                            break;
                        }
                    }
                }
            }


        }

        return deviceType;
    }

    public boolean isMarryName() {
        return isMarryName;
    }

    /**
     * Setting true after setAddressFilter returns to name matching; marryAddress is kept.
     */
    public void setMarryName(boolean marryName) {
        isMarryName = marryName;
    }

    public String getMarryAddress() {
        return marryAddress;
    }

    /**
     * Sets the address without switching isMarryName, unlike setAddressFilter.
     */
    public void setMarryAddress(String marryAddress) {
        this.marryAddress = marryAddress;
    }

    public boolean isReturnBondedDevices() {
        return returnBondedDevices;
    }

    /**
     * Takes effect on the next startScan.
     */
    public void setReturnBondedDevices(boolean returnBondedDevices) {
        this.returnBondedDevices = returnBondedDevices;
    }
}
