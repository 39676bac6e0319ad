package com.belnolix.devicelib.utils;

/**
 * Log flow keys: the second argument of every LogUtils call, naming the flow a line belongs to.
 * Nothing compares them, so each value is simply the constant's own name.
 */
public class BleConstanst {

    public static final String BLE_FLOW_KEY_CONNECT = "BLE_FLOW_KEY_CONNECT";
    public static final String BLE_FLOW_KEY_SCAN = "BLE_FLOW_KEY_SCAN";
    public static final String BLE_FLOW_KEY_READWRITE = "BLE_FLOW_KEY_READWRITE";
    public static final String BLE_FLOW_KEY_TIMER = "BLE_FLOW_KEY_TIMER";
    public static final String BLE_FLOW_KEY_SEND_COM = "BLE_FLOW_KEY_SEND_COM";

    public static final String BLE_COMMUNICATION_DATA = "BLE_COMMUNICATION_DATA";
    public static final String BLE_DATA_TRANSFER = "BLE_DATA_TRANSFER";
    public static final String BLE_PROTOCOL_APP2DEV = "BLE_PROTOCOL_APP2DEV";
    public static final String BLE_APP_LAYER_RAW_DATA = "BLE_APP_LAYER_RAW_DATA";
    public static final String BLE_ENCODE_RECEIVE_DATA = "BLE_ENCODE_RECEIVE_DATA";
    public static final String BLE_DECODE_RECEIVE_DATA = "BLE_DECODE_RECEIVE_DATA";
    public static final String BLE_TRANS_LAYER_RAW_DATA = "BLE_TRANS_LAYER_RAW_DATA";
    public static final String BLE_DATA_OPATION = "BLE_DATA_OPATION";

    public static final String SDK_AIP_DATA = "SDK_AIP_DATA";
    public static final String SDK_PROTOCOL = "SDK_PROTOCOL";
    public static final String SDK_DISPATCHER = "SDK_DISPATCHER";
}
