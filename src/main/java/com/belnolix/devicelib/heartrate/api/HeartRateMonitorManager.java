/*
 * Single app-facing entry point for heart-rate monitors. getInstance builds it once around a
 * dispatcher created for DeviceType.HRMonitor, and analyzed data comes back through
 * onAnalyzedData. That method routes by command id, then dispenseHearRateData routes by key to the
 * one registered HeartRateListener. The connection-state, channel-open and raw-data callbacks have
 * empty bodies, so only analyzed data reaches the app.
 */
package com.belnolix.devicelib.heartrate.api;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.heartrate.api.interfaces.HeartRateListener;
import com.belnolix.devicelib.heartrate.protocol.HRMonotorMarco;

import java.util.List;
import java.util.UUID;

/**
 * Desc:心率带API
 *
 */
public class HeartRateMonitorManager extends Manager {

    private static HeartRateMonitorManager hrMonitorManager = null;    //唯一实例对象
    private HeartRateListener heartRateListener;           //心率回调

    private HeartRateMonitorManager(Dispatcher dispatcher) {
        super(dispatcher);
    }


    /**
     * The first call creates the instance and its dispatcher; every later call returns that same
     * object.
     */
    public static HeartRateMonitorManager getInstance() {
        if (hrMonitorManager == null) {
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.HRMonitor);
            hrMonitorManager = new HeartRateMonitorManager(dispatcher);
        }
        return hrMonitorManager;

    }

    /**
     * 设置心率带数据回调
     * @param heartRateListener 心率接口
     */
    public void setHeartRateListener(HeartRateListener heartRateListener) {
        // Only one listener is held: a new one replaces the old, and null stops delivery.
        this.heartRateListener = heartRateListener;
    }


    /*BLE回调处理*******************************************************************************************************/

    /**
     * 通知已经连接的心率带通道成功打开
     * @param mac 该心率带的mac地址
     */
    @Override
    public void onOpenSuccessChannel(String mac) {
    }

    /**
     * 通知连接状态
     * @param mac 该心率带的mac地址
     * @param state 连接状态
     */
    @Override
    public void onConnectStateChange(String mac, int state) {
    }

    /**
     * dispatcher 解析后的数据通过该方法向App层通知数据到来
     * @param cmdId 命令ID（也是解析时数据类型）
     * @param key   功能关键字
     * @param value 提供给APP的数据
     */
    @Override
    public void onAnalyzedData(int cmdId, int key, Object value) {
        // Command ids other than the heart-rate download id are ignored.
        switch (cmdId) {
            case HRMonotorMarco.CmdID.DOWNLOAD_CMDID: //心率数据
                dispenseHearRateData(key, value);
                break;

        }
    }

    /*心率相关回调处理*******************************************************************************************************/

    /**
     * 分发心率带实时数据
     * @param key 功能关键字
     * @param value 提供给APP的数据
     */
    private void dispenseHearRateData(int key, Object value) {
        // Unknown keys are ignored, and data for either known key is dropped while no listener is
        // set.
        switch (key) {
            case HRMonotorMarco.Key.DOWNLOAD_RT_HEARRATE_KEY: //心率带实时心率数据
                if (heartRateListener != null) {
                    // The value for this key must be an RTHeartRate, or the cast throws
                    // ClassCastException.
                    RTHeartRate rtHeartRate = (RTHeartRate) value;
                    heartRateListener.onRealTimeHeartRateValue(rtHeartRate);
                }
                break;
            case HRMonotorMarco.Key.DOWNLOAD_NRT_HEARRATE_KEY: //心率带历史心率数据
                if (heartRateListener != null) {
                    // Historical data arrives as a raw List and is passed on unchanged.
                    List rateLists = (List) value;
                    heartRateListener.onHeartRateValueChange(rateLists);
                }
                break;
        }
    }

    /*以下是BLE对数据的回调数据MA处理*******************************************************************************************************/

    @Override
    public void onDeviceData(byte[] data, UUID characterUUID, String mac) {

    }

}
