/*
 * Manager sits between callers and a Dispatcher. Its constructor registers itself as the
 * dispatcher's BLE-check, state, version and protocol-data callback, so dispatcher events come in
 * through its callback methods and are passed on to listener sets that callers fill with register
 * and unregister. Device operations such as connect, write, notify, disconnect and protocol type
 * go straight to the dispatcher, and its result is returned unchanged. State changes reach every
 * registered state listener first and then the subclass hooks. Only the state-listener set is
 * guarded by the instance lock; the other two sets are read and changed without it.
 */
package com.belnolix.devicelib.base.api;

import com.belnolix.devicelib.base.api.interfaces.ManageOperation;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolOperation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Manager implements
        CheckSystemBleCallback, ManageOperation,
        DeviceStateChangeCallback, GetDeviceVersionCallback,
        ProtocolDataCallback, ProtocolOperation {

    /**
     * Each listener set is a HashSet keyed by equals and hashCode, so registering the same
     * listener twice makes add return false, and that listener is still called once per event.
     */
    protected Set<CheckSystemBleCallback> checkSystemBleCallbackSet = new HashSet<CheckSystemBleCallback>();
    /**
     * This set is changed only inside synchronized methods and read only through the copy made by
     * stateChangeCallbacks(), so listeners can be added or removed while an event is being
     * delivered.
     */
    protected HashSet<DeviceStateChangeCallback> deviceStateSet = new HashSet<DeviceStateChangeCallback>();
    protected HashSet<GetDeviceVersionCallback> getDeviceVersionCallbackSet = new HashSet<GetDeviceVersionCallback>();
    protected Dispatcher dispatcher;

    /**
     * The dispatcher must be non-null. This object is handed to the dispatcher before any subclass
     * constructor body runs, so a callback fired that early reaches a subclass whose fields are
     * not yet set.
     */
    public Manager(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.dispatcher.setCheckSystemBleCallback(this);
        this.dispatcher.setStateChangeCallback(this);
        this.dispatcher.setGetDeviceVersionCallback(this);
        this.dispatcher.setProtocolDataCallback(this);

    }


    @Override
    public boolean registerCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        // A null listener is refused with false. Otherwise the result is that of HashSet.add,
        // which is false when the listener is already registered.
        return checkSystemBleCallback != null ? checkSystemBleCallbackSet.add(checkSystemBleCallback) : false;
    }

    @Override
    public boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        // Returns false for null, and also for a listener that was never registered, because
        // HashSet.remove reports whether anything was removed.
        return checkSystemBleCallback != null ? checkSystemBleCallbackSet.remove(checkSystemBleCallback) : false;
    }


    /**
     * 注册断连回调
     */
    @Override
    synchronized public boolean registerStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        // Follows the same null and duplicate rules as the BLE-check registration, but holds the
        // instance lock so it cannot interleave with the copy taken in stateChangeCallbacks().
        return stateChangeCallback != null ? deviceStateSet.add(stateChangeCallback) : false;
    }

    /**
     * 逆注册断连回调
     */
    @Override
    synchronized public boolean unregistStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        return stateChangeCallback != null ? deviceStateSet.remove(stateChangeCallback) : false;
    }

    @Override
    public boolean registerGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback) {
        // Has the same contract as the other register methods: null gives false, and an already
        // registered listener also gives false.
        return getDeviceVersionCallback != null ? getDeviceVersionCallbackSet.add(getDeviceVersionCallback) : false;

    }

    @Override
    public boolean unregisterGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback) {
        return getDeviceVersionCallback != null ? getDeviceVersionCallbackSet.remove(getDeviceVersionCallback) : false;
    }


    @Override
    public void onBleSwitchedBySystem(boolean isOn) {
        // Iterates the live set directly, with no copy, in HashSet order, which is unspecified.
        for (CheckSystemBleCallback checkSystemBleCallback : checkSystemBleCallbackSet) {
            if (checkSystemBleCallback != null) {
                checkSystemBleCallback.onBleSwitchedBySystem(isOn);
            }
        }
    }

    @Override
    public void onRequestSwitchOnBle() {
        for (CheckSystemBleCallback checkSystemBleCallback : checkSystemBleCallbackSet) {
            if (checkSystemBleCallback != null) {
                checkSystemBleCallback.onRequestSwitchOnBle();
            }
        }
    }


    /**
     * 连接设备
     */
    @Override
    public boolean connectDevice(BaseDevice device) {
        // Manager keeps no connection state of its own. This method and the other operation
        // methods return whatever the dispatcher reports.
        return dispatcher.connectDevice(device);
    }

    @Override
    public boolean connectDevice(BaseDevice baseDevice, BaseUserInfo userInfo) {
        return dispatcher.connectDevice(baseDevice, userInfo);
    }

    /**
     * 通过uuid打开或关闭通道
     *
     * @param isOpen true开启通道；false关闭通道
     */
    @Override
    public int notifyByUUID(DeviceUUID deviceUUID, boolean isOpen) {

        // The int result is the dispatcher's status code and is returned unchanged.
        return dispatcher.notifyByUUID(deviceUUID, isOpen);

    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object obj) {
        dispatcher.pushAPPDataToAnalyzer(cmdid, key, obj);
    }

    /**
     * 写数据给设备
     */
    @Override
    public boolean writeData(DeviceUUID deviceUUID, byte[] data) {

        return dispatcher.writeData(deviceUUID, data);
    }


    /**
     * 断开设备连接
     */
    @Override
    public boolean disconnect(boolean relink) {
        return dispatcher.disconnect(relink);
    }

    @Override
    public boolean closeDevice() {
        return dispatcher.closeDevice();
    }

    @Override
    public boolean refreshDeviceCache() {
        return dispatcher.refreshDeviceCache();
    }


    @Override
    public String getDeviceAddress() {
        return dispatcher.getDeviceAddress();
    }

    abstract public void onConnectStateChange(String macAddr, int state);

    abstract public void onOpenSuccessChannel(String macAddr);

    /**
     * 在连接状态改变的时候回调
     */
    @Override
    public void onStateChange(String macAddr, int state) {

        // The order is fixed: all listeners first, then onConnectStateChange, then
        // onOpenSuccessChannel only for state 5. For example, state 3 reaches the listeners and
        // onConnectStateChange only. State 5 (STATE_SERVICES_OPENCHANNELSUCCESS) also triggers
        // onOpenSuccessChannel.
        for (DeviceStateChangeCallback stateChangeCallback : stateChangeCallbacks()) {
            stateChangeCallback.onStateChange(macAddr, state);
        }
        this.onConnectStateChange(macAddr, state);
        if (state == BleDevice.STATE_SERVICES_OPENCHANNELSUCCESS) {
            onOpenSuccessChannel(macAddr);
        }
    }

    /**
     * 连接OK 能够向设备写数据时回调
     */

    @Override
    public void onEnableWriteToDevice(String mac, boolean enable) {
        // Uses the same locked copy as onStateChange, so a listener that unregisters itself inside
        // onEnableWriteToDevice does not disturb this loop.
        for (DeviceStateChangeCallback stateChangeCallback : stateChangeCallbacks()) {
            stateChangeCallback.onEnableWriteToDevice(mac, enable);
        }
    }

    /**
     * A copy of the state listeners, taken under the lock that guards registering, so a listener
     * may register or unregister, from any thread or its own callback, while they are called.
     */
    private synchronized List<DeviceStateChangeCallback> stateChangeCallbacks() {
        return new ArrayList<>(deviceStateSet);
    }

    @Override
    public void onGetDeviceVersion(int deviceVersionByte) {

        // Passes the raw version value to each registered version listener. This loop iterates the
        // live set, not a locked copy.
        for (GetDeviceVersionCallback getDeviceVersionCallback : getDeviceVersionCallbackSet) {
            getDeviceVersionCallback.onGetDeviceVersion(deviceVersionByte);
        }
    }

    @Override
    public int getProtocolType() {
        return dispatcher.getProtocolType();
    }

    @Override
    public void setProtocolType(int protocolType) {
        dispatcher.setProtocolType(protocolType);
    }

    @Override
    public int getConnectState() {
        return dispatcher.getConnectState();
    }

    @Override
    public boolean isOpenChannel(String uuidid) {
        return dispatcher.isOpenChannel(uuidid);
    }
}
