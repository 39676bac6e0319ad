package com.belnolix.devicelib.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.belnolix.devicelib.FitBleKit;

/**
 * Access to the phone's Bluetooth adapter.
 */
public class BluetoothUtils {

    /**
     * The adapter from the system BluetoothManager of FitBleKit's context (so initSDK must have
     * run); null on hardware without Bluetooth.
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) FitBleKit.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }
}
