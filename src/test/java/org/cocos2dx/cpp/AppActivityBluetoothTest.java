/*
 * Drives AppActivity's Bluetooth handling through JavaBridge.sendMessageFromNative and reads back
 * the text messages NativeGame.received collects, each made of code, status and payload joined by
 * spaces. setUp turns Bluetooth on, clears the received list and the ArmBandManager singleton,
 * starts the activity and the BluetoothLeService, and puts an advertising armband Peripheral in
 * range. Timing rests on advance, and scan lists arrive every 2000 ms while scanning.
 */
package org.cocos2dx.cpp;

import static com.belnolix.devicelib.BleBench.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adapter.JavaBridge;
import com.belnolix.devicelib.BleBench;
import com.belnolix.devicelib.armband.api.ArmBandManager;
import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.base.entity.DeviceType;

import org.cocos2dx.host.NativeGame;
import org.cocos2dx.host.Peripheral;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The game's Bluetooth requests (13 to 16) and what the app reports unasked (10007 to 10009),
 * with an armband stand-in in range.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityBluetoothTest {

    private static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * The scan list holding the single armband in range.
     */
    private static final String LISTED = "10005 0 {\"rows\":[{\"address\":\"" + MAC + "\",\"name\":\"HW-Band 7\"}]}";

    private ActivityController<AppActivity> activity;
    private ServiceController<BluetoothLeService> service;
    private Peripheral band;

    @Before
    public void setUp() {
        BleBench.bluetoothOn();
        // The list is static, so messages left from a previous test would skew the sent counts.
        NativeGame.received.clear();
        BleBench.forgetSingleton(ArmBandManager.class, "armBandManager");
        activity = Robolectric.buildActivity(AppActivity.class).setup();
        service = BleBench.createService();
        band = new Peripheral(DeviceType.ArmBand, MAC, "HW-Band 7");
        band.advertise(true);
    }

    @After
    public void tearDown() {
        activity.destroy();
        BleBench.stop(service);
    }

    private static void request(int type, String... keyValues) {
        JavaBridge.sendMessageFromNative(type, 0, keyValues);
        // advance(0) runs the work the request posted to the looper without moving time on.
        advance(0);
    }

    /**
     * The messages to the game with this reply code.
     */
    private static List<String> sent(int code) {
        // Matching the code plus a space keeps, for example, code 1000 from matching messages that
        // start with 10005.
        return NativeGame.received.stream().filter(message -> message.startsWith(code + " ")).collect(Collectors.toList());
    }

    @Test
    public void scanListsTheArmbandEveryTwoSecondsUntilItGoesQuietAndStopScanEndsTheLists() {
        request(13);
        advance(4000);
        // Two lists in 4000 ms, one every 2000 ms.
        assertEquals(List.of(LISTED, LISTED), sent(10005));

        band.advertise(false);
        advance(2000);
        // Once the band stops advertising, the next list comes back empty.
        assertEquals("10005 0 {\"rows\":[]}", sent(10005).get(2));

        request(14);
        advance(4000);
        // After stop scan, no list follows the three already sent.
        assertEquals(3, sent(10005).size());
    }

    @Test
    public void connectReportsTheArmbandItsHeartRateFollowsAndDisconnectReportsZero() {
        request(13);
        advance(2000);
        request(15, "deviceId", MAC);
        advance(4000);
        assertEquals(List.of("10010 0 {\"address\":\"" + MAC + "\",\"name\":\"HW-Band 7\"}"), sent(10010));
        // 10010 names the connected armband and 10006 with payload 1 reports the connection.
        assertEquals(List.of("10006 0 1"), sent(10006));

        band.sendHeartRate(72);
        advance(0);
        assertEquals(List.of("10007 0 72"), sent(10007));

        request(16);
        // Disconnect reports 10006 again with payload 0.
        assertEquals(List.of("10006 0 1", "10006 0 0"), sent(10006));
    }

    @Test
    public void connectWhileBluetoothIsOffAsksToSwitchItOn() {
        Peripheral.switchBluetooth(false);
        request(15, "deviceId", MAC);
        // The payload is empty, so the message ends with the space after the status.
        assertEquals(List.of("10008 0 "), sent(10008));
    }

    @Test
    public void bluetoothSwitchedBySystemIsReportedAndSwitchedOnRestartsTheScan() {
        Peripheral.switchBluetooth(false);
        advance(0);
        assertEquals(List.of("10009 0 0"), sent(10009));

        Peripheral.switchBluetooth(true);
        advance(2000);
        assertEquals(List.of("10009 0 0", "10009 0 1"), sent(10009));
        // Switching Bluetooth back on restarts the scan, so a list with the armband appears within
        // 2000 ms.
        assertTrue(sent(10005).contains(LISTED));
    }
}
