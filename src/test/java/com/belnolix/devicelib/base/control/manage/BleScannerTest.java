/*
 * Exercises BleScanner against Robolectric's Bluetooth adapter. The SDK is initialised with LE
 * declared and the adapter switched on. Advertisements are then handed straight to the LE scan
 * callbacks the adapter holds, and each address passed to findDevice is kept in found. The scan
 * tests cover the name-prefix filter, the address filter and bonded devices reported at start.
 * Another test checks that the Bluetooth status receiver still works after an unregister and a
 * second register. tearDown resets the SDK so the next test can initialise again.
 */
package com.belnolix.devicelib.base.control.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.entity.DeviceType;

import org.cocos2dx.host.Peripheral;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {

    private BluetoothAdapter adapter;
    private final List<String> found = new ArrayList<>();
    private final BleScanCallBack callBack = new BleScanCallBack() {
        @Override
        public void findDevice(BluetoothBean bluetoothBean) {
            found.add(bluetoothBean.getBleDevice().getAddress());
        }

        @Override
        public void unFindDevice() {
        }
    };

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // initSDK refuses to start unless the package manager reports LE.
        shadowOf(application.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        FitBleKit.getInstance().initSDK(application);
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Switched on so startScan meets an enabled adapter.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        FitBleKit.getInstance().resetSDK();
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Delivers an advertisement the way the adapter does, to every running LE scan.
     */
    private void advertise(BluetoothDevice device) {
        // Every registered LeScanCallback gets the device with rssi -60 and an empty scan record;
        // with no scan running nothing is delivered.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -60, new byte[0]);
        }
        // Idling runs anything the scanner posted to the main thread before the caller checks
        // found.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nameFilterReportsOnlyDevicesWhoseNameStartsWithAPrefix() {
        BleScanner scanner = new BleScanner();
        scanner.addNameFilter(DeviceType.ArmBand, new String[]{"HW"});
        scanner.startScan(callBack);

        advertise(device("C0:FF:EE:00:00:01", "HW-Band 7"));
        // Containing the prefix is not enough; the name must start with it.
        advertise(device("C0:FF:EE:00:00:02", "Scale HW"));
        // A device with no name is left out.
        advertise(device("C0:FF:EE:00:00:03", null));
        assertEquals(List.of("C0:FF:EE:00:00:01"), found);

        scanner.stopScan();
        // stopScan removes the scanner's callback from the adapter.
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void statusReceiverRegisteredAgainStillHearsBluetoothSwitched() {
        final List<Boolean> switched = new ArrayList<>();
        BleScanner scanner = new BleScanner();
        scanner.registerCheckSystemBleCallback(new CheckSystemBleCallback() {
            @Override
            public void onBleSwitchedBySystem(boolean isOn) {
                switched.add(isOn);
            }

            @Override
            public void onRequestSwitchOnBle() {
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // As a screen does on pause and resume.
        scanner.registerDeviceStatusReceiver(context);
        scanner.unregisterDeviceStatusReceiver(context);
        // After register, unregister and register again, the receiver must still be live.
        scanner.registerDeviceStatusReceiver(context);

        Peripheral.switchBluetooth(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one false: the switch is reported once, not once per register call.
        assertEquals(List.of(false), switched);
        scanner.unregisterDeviceStatusReceiver(context);
    }

    @Test
    public void addressFilterReportsOnlyThatDeviceAndBondedDevicesComeFirst() {
        // With true, startScan reports bonded devices at once, before any advertisement arrives.
        BleScanner scanner = new BleScanner(true);
        shadowOf(adapter).setBondedDevices(Set.of(device("C0:FF:EE:00:00:09", "Paired")));
        // A lower-case filter meets upper-case addresses, so the match ignores case.
        scanner.setAddressFilter("c0:ff:ee:00:00:01");
        scanner.startScan(callBack);
        // The bonded device is reported although its address differs from the filter.
        assertEquals(List.of("C0:FF:EE:00:00:09"), found);

        advertise(device("C0:FF:EE:00:00:02", "HW-Band 8"));
        advertise(device("C0:FF:EE:00:00:01", "HW-Band 7"));
        // Of the two advertisements only the filtered address gets through, and it comes after the
        // bonded device.
        assertEquals(List.of("C0:FF:EE:00:00:09", "C0:FF:EE:00:00:01"), found);
    }
}
