package com.belnolix.devicelib.base.control.manage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.belnolix.devicelib.base.control.interfaces.BleDeviceOperation;
import com.belnolix.devicelib.utils.BluetoothUtils;

/**
 * The started (foreground on Android 8+) service that keeps the library's BLE links alive while
 * the app is in the background. FitBleKit starts and stops it; BleDevice opens its GATT
 * connections through it.
 */
public class BluetoothLeService extends Service implements BleDeviceOperation {

    private static final String DEFAULT_CHANNEL_NAME = "Bluetooth";
    private static final String DEFAULT_CHANNEL_ID = "fit_ble_kit_service";
    private static final int NOTIFICATION_ID = 0x0B1E;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null until Android has created the
     * service.
     */
    private static BluetoothLeService instance;

    private static String notificationChannelName = DEFAULT_CHANNEL_NAME;
    private static String notificationChannelId = DEFAULT_CHANNEL_ID;
    private static int importanceOfNotificationChannel = NotificationManager.IMPORTANCE_LOW;

    /**
     * Starts the service when it is not running and returns the running instance. Android creates
     * a started service later on the main thread, so the first call returns null.
     */
    public static BluetoothLeService getInstance(Context context) {
        if (instance == null) {
            Intent intent = new Intent(context, BluetoothLeService.class);
            if (mustAssignNotificationChannel()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
        return instance;
    }

    /**
     * True where a foreground service needs a notification channel (Android 8 and later).
     */
    public static boolean mustAssignNotificationChannel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Null keeps the default name.
     */
    public static void setNotificationChannelName(String name) {
        notificationChannelName = name != null ? name : DEFAULT_CHANNEL_NAME;
    }

    /**
     * Null keeps the default id.
     */
    public static void setNotificationChannelId(String id) {
        notificationChannelId = id != null ? id : DEFAULT_CHANNEL_ID;
    }

    /**
     * Null keeps IMPORTANCE_LOW.
     */
    public static void setImportanceOfNotificationChannel(Integer importance) {
        importanceOfNotificationChannel = importance != null ? importance : NotificationManager.IMPORTANCE_LOW;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (mustAssignNotificationChannel()) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(notificationChannelId,
                    notificationChannelName, importanceOfNotificationChannel));
            Notification notification = new Notification.Builder(this, notificationChannelId)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setContentTitle(notificationChannelName)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        instance = null;
        super.onDestroy();
    }

    /**
     * Opens a GATT connection over LE without Android's autoConnect (the library reconnects by
     * itself). Null when there is no device or Bluetooth is off.
     */
    @Override
    public BluetoothGatt connect(BluetoothDevice device, BluetoothGattCallback bluetoothGattCallback) {
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
        if (device == null || adapter == null || !adapter.isEnabled()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(this, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        return device.connectGatt(this, false, bluetoothGattCallback);
    }
}
