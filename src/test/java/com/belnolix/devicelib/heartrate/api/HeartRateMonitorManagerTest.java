/*
 * Drives HeartRateMonitorManager against a Peripheral on the strap side, with BleBench starting
 * the service, connecting and advancing simulated time. setUp installs one HeartRateListener
 * before connecting. Live readings go to live as plain integers, and each history delivery is kept
 * whole in histories. One test sends two live readings. The other sends twenty stored rates and
 * checks that they come back as one list spaced 6 s apart and that the strap receives the
 * acknowledgement packet.
 */
package com.belnolix.devicelib.heartrate.api;

import static com.belnolix.devicelib.BleBench.advance;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnolix.devicelib.BleBench;
import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.heartrate.api.interfaces.HeartRateListener;
import com.belnolix.devicelib.utils.TimeUtils;

import org.cocos2dx.host.Peripheral;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The heart-rate strap through HeartRateMonitorManager, with the device stand-in at the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateMonitorManagerTest {

    private static final String MAC = "C0:FF:EE:00:00:02";

    private final List<Integer> live = new ArrayList<>();
    private final List<List<RTHeartRate>> histories = new ArrayList<>();
    private ServiceController<BluetoothLeService> service;
    private Peripheral strap;
    private HeartRateMonitorManager manager;

    @Before
    public void setUp() {
        service = BleBench.start();
        // Given the manager class and a field name before getInstance supplies the manager for
        // this test.
        BleBench.forgetSingleton(HeartRateMonitorManager.class, "hrMonitorManager");
        manager = HeartRateMonitorManager.getInstance();
        manager.setHeartRateListener(new HeartRateListener() {
            @Override
            public void onHeartRateValueChange(List<RTHeartRate> historyValueList) {
                histories.add(historyValueList);
            }

            @Override
            public void onRealTimeHeartRateValue(RTHeartRate rtHeartRate) {
                live.add(rtHeartRate.getHeartRate());
            }
        });
        // Connected after the listener is set, so readings from the strap reach it from the start.
        strap = BleBench.connect(manager, DeviceType.HRMonitor, MAC);
    }

    @After
    public void tearDown() {
        BleBench.stop(manager, service);
    }

    @Test
    public void liveHeartRateReachesTheListener() {
        strap.sendHeartRate(64);
        strap.sendHeartRate(66);
        advance(100);
        // Readings arrive in send order, one call each.
        assertEquals(List.of(64, 66), live);
    }

    @Test
    public void historyArrivesAsOneListAndEachGroupAndTheEndAreAcknowledged() {
        int[] rates = new int[20];
        for (int i = 0; i < rates.length; i++) {
            rates[i] = 60 + i;
        }
        long start = TimeUtils.getLocalUTC() - 3600;
        // Twenty rates, 60 up to 79, stored from one hour ago.
        strap.sendStrapHistory(start, rates);
        advance(100);

        // All twenty rates come in the first delivery, in order.
        List<RTHeartRate> history = histories.get(0);
        assertArrayEquals(rates, history.stream().mapToInt(RTHeartRate::getHeartRate).toArray());
        // The rates of a group are 6 s apart.
        assertTrue(history.get(2).toString().endsWith(", utc=" + (start - TimeUtils.getZoneOffset() + 12) + "}"));
        byte[] ack = {(byte) 0xE0, 0x03, 0x00, (byte) 0xE3};
        // The first two packets the strap received are the same four-byte acknowledgement.
        assertArrayEquals(ack, strap.received.get(0));
        assertArrayEquals(ack, strap.received.get(1));
    }
}
