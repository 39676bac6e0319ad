package com.belnolix.devicelib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;

import org.cocos2dx.host.Peripheral;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

/**
 * The phone around the library in a test: Bluetooth LE present and switched on, the library's
 * service created as Android creates a started service, and time let run.
 */
public class BleBench {

    public static void bluetoothOn() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A library left started by another test would keep that test's context.
        FitBleKit.getInstance().resetSDK();
    }

    /**
     * The library started as an app starts it, with its service running.
     */
    public static ServiceController<BluetoothLeService> start() {
        bluetoothOn();
        FitBleKit.getInstance().initSDK(RuntimeEnvironment.getApplication());
        return createService();
    }

    /**
     * Creates the service initSDK started; Robolectric records started services but leaves them
     * to the test.
     */
    public static ServiceController<BluetoothLeService> createService() {
        return Robolectric.buildService(BluetoothLeService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
    }

    /**
     * Drops a process-wide singleton, as a new process starts without it: the library's managers
     * stay bound to the context of the test that made them.
     */
    public static void forgetSingleton(Class<?> type, String field) {
        ReflectionHelpers.setStaticField(type, field, null);
    }

    /**
     * A device of the given type in range, connected through the manager until its channels are
     * open (states 3, 4, 5).
     */
    public static Peripheral connect(Manager manager, DeviceType type, String address) {
        Peripheral device = new Peripheral(type, address, type.name());
        manager.connectDevice(new BaseDevice(type, type.name(), address));
        advance(4000);
        return device;
    }

    public static void stop(Manager manager, ServiceController<BluetoothLeService> service) {
        manager.disconnect(false);
        manager.closeDevice();
        stop(service);
    }

    public static void stop(ServiceController<BluetoothLeService> service) {
        FitBleKit.getInstance().resetSDK();
        service.destroy();
    }

    /**
     * Runs the action in a time zone that keeps daylight saving time now (a northern or a southern
     * one) and returns the phone's wall clock then, in seconds, as the devices keep it.
     */
    public static long inDaylightSavingTime(Runnable action) {
        TimeZone replaced = TimeZone.getDefault();
        TimeZone north = TimeZone.getTimeZone("Europe/Berlin");
        TimeZone.setDefault(north.inDaylightTime(new Date()) ? north : TimeZone.getTimeZone("Australia/Sydney"));
        try {
            action.run();
            long now = System.currentTimeMillis();
            return (now + TimeZone.getDefault().getOffset(now)) / 1000;
        } finally {
            TimeZone.setDefault(replaced);
        }
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
