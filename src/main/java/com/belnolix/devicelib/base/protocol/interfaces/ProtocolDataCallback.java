package com.belnolix.devicelib.base.protocol.interfaces;

import java.util.UUID;

/**
 * onDeviceData feeds raw bytes in, onAnalyzedData returns parsed results, and
 * pushAPPDataToAnalyzer asks for outgoing bytes.
 */
public interface ProtocolDataCallback {

    /**
     * app 将蓝牙 收到的数据推送给协议解析模块
     * @param data 蓝牙返回的数据
     * @param serviceUUid gatt指令通道
     * @param mac 设备的MAC地址（App从系统拿到）
     */
    void onDeviceData(byte[] data, UUID serviceUUid, String mac);

    /**
     * 协议解析模块 将协议解析的结果通过此接口返回给APP
     * @param msgType 消息类型
     * @param dataType data 数据的类型
     * @param data 可以根据传入的 Type 再具体转换成对应的数据对象
     */
    void onAnalyzedData(int msgType, int dataType, Object data);

    /**
     * 协议解析模块 请求 App 模块将数据转成符合协议的bytes[]发送到设备
     */
    void pushAPPDataToAnalyzer(int dataType, int code, Object obj);



}
