package com.belnolix.devicelib.utils;

import android.util.Log;

import com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess;

/**
 * Logging for the device library. Each line is tagged with the caller's tag (any object, printed
 * with String.valueOf) and prefixed with its flow key from BleConstanst.
 */
public class LogUtils {

    public static void i(Object tag, String key, String msg) {
        Log.i(String.valueOf(tag), key + " " + msg);
    }

    public static void w(Object tag, String key, String msg) {
        Log.w(String.valueOf(tag), key + " " + msg);
    }

    public static void e(Object tag, String key, String msg) {
        Log.e(String.valueOf(tag), key + " " + msg);
    }

    /**
     * Logs the transport-layer header of one BLE packet as read by TransLayerDataProcess, which
     * owns the framing.
     *
     * @param data      the packet, of any length (null is logged as such)
     * @param isReceive true for a packet from the device, false for one written to it
     */
    public static void decodeTransLayerHeader(byte[] data, boolean isReceive) {
        Log.d(TransLayerDataProcess.class.getSimpleName(), (isReceive ? "RX " : "TX ")
                + TransLayerDataProcess.describeHeader(data));
    }
}
