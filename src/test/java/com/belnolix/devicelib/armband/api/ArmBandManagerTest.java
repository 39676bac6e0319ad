/*
 * Drives ArmBandManager against a Peripheral on the device side, with BleBench starting the
 * service, connecting and advancing simulated time. setUp registers a state callback and a
 * live-data listener before connecting. The connect sequence itself therefore lands in states, and
 * each live value lands in live as an Integer heart rate or a "steps/frequency" string. Tests
 * check what the armband received, read back through lastReceived, and what reached the listeners.
 * They cover connection set-up, self-removing listeners, live data, the clock and live-data
 * switches, pairing under both transport versions and history sync. tearDown hands the manager and
 * service to BleBench.stop.
 */
package com.belnolix.devicelib.armband.api;

import static com.belnolix.devicelib.BleBench.advance;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnolix.devicelib.BleBench;
import com.belnolix.devicelib.armband.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.armband.api.entity.StepFrequencyEntity;
import com.belnolix.devicelib.armband.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.armband.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.utils.TimeUtils;

import org.cocos2dx.host.Peripheral;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The armband through ArmBandManager's own calls, with the device stand-in at the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmBandManagerTest {

    private static final String MAC = "C0:FF:EE:00:00:01";

    private final List<Integer> states = new ArrayList<>();
    private final List<Object> live = new ArrayList<>();
    private ServiceController<BluetoothLeService> service;
    private Peripheral band;
    private ArmBandManager manager;

    @Before
    public void setUp() {
        service = BleBench.start();
        // Given the manager class and a field name before getInstance is asked for the manager
        // this test uses.
        BleBench.forgetSingleton(ArmBandManager.class, "armBandManager");
        manager = ArmBandManager.getInstance();
        // Registered before connect so the states that connect passes through are recorded from
        // the first one.
        manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
            @Override
            public void onStateChange(String macAddress, int deviceState) {
                states.add(deviceState);
            }

            @Override
            public void onEnableWriteToDevice(String macAddress, boolean isEnable) {
            }
        });
        manager.registerRealTimeDataListner(new RealTimeDataListener() {
            @Override
            public void onRealTimeHeartRateData(RTHeartRate data) {
                live.add(data.getHeartRate());
            }

            @Override
            public void onRealTimeStepFrequencyData(StepFrequencyEntity data) {
                live.add(data.getCurrentTotalSteps() + "/" + data.getStepFrequency());
            }
        });
        // The returned Peripheral is how tests send data as the armband and read what it was sent.
        band = BleBench.connect(manager, DeviceType.ArmBand, MAC);
    }

    @After
    public void tearDown() {
        BleBench.stop(manager, service);
    }

    /**
     * The last message the armband got, as "cmd/key" and its value bytes.
     */
    private String lastReceived() {
        // An empty received list throws here. Byte 0 is shown as the command and byte 2 as the
        // key, and everything from byte 5 on is printed as the value, so "1/4 [0]" means command
        // 1, key 4, one value byte 0.
        byte[] message = band.received.get(band.received.size() - 1);
        return message[0] + "/" + message[2] + " " + Arrays.toString(Arrays.copyOfRange(message, 5, message.length));
    }

    @Test
    public void connectOpensTheChannelsReadsTheVersionAndStartsLiveData() {
        // Connect reports exactly these three states, in this order.
        assertEquals(List.of(3, 4, 5), states);
        assertTrue(manager.isOpenChannel("ID_FD00_FD19"));
        assertEquals(2, (int) manager.getHardwareVersion());
        assertFalse(manager.getNeedSysBlePaired());
        // The version made the app ask for support and the last sync time; the reply to that
        // switched live data on and set the armband's clock.
        List<String> asked = new ArrayList<>();
        for (byte[] message : band.received) {
            asked.add(message[0] + "/" + message[2]);
        }
        // Order matters here: both 3/x requests come before the 1/4 live-data switch and the 1/8
        // clock set.
        assertEquals(List.of("3/1", "3/2", "1/4", "1/8"), asked);

        manager.disconnect(false);
        // The state reads 0 straight after disconnect(false), without advancing time.
        assertEquals(0, manager.getConnectState());
    }

    @Test
    public void listenersMayUnregisterFromTheirOwnStateCallback() {
        final List<Integer> heard = new ArrayList<>();
        // Two listeners that each remove themselves inside onStateChange; removal during dispatch
        // must neither throw nor skip the listener from setUp.
        for (int i = 0; i < 2; i++) {
            manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
                @Override
                public void onStateChange(String macAddress, int deviceState) {
                    manager.unregistStateChangeCallback(this);
                    heard.add(deviceState);
                }

                @Override
                public void onEnableWriteToDevice(String macAddress, boolean isEnable) {
                }
            });
        }
        // Cleared so only the states of the reconnect below are compared.
        states.clear();
        manager.disconnect(false);
        manager.closeDevice();
        manager.connectDevice(new BaseDevice(DeviceType.ArmBand, "HW-Band 7", MAC));
        advance(4000);

        // Each self-removing listener heard only the first state of the reconnect, while the setUp
        // listener still got all three.
        assertEquals(List.of(3, 3), heard);
        assertEquals(List.of(3, 4, 5), states);
    }

    @Test
    public void liveHeartRateAndStepFrequencyReachTheListener() {
        band.sendHeartRate(72);
        band.sendStepFrequency(1000, 120);
        advance(100);
        // Values reach the listener in send order, heart rate first.
        assertEquals(List.of(72, "1000/120"), live);
    }

    @Test
    public void setRTSwitchAndSetUTCReachTheArmband() {
        manager.setRTSwitch(0);
        advance(100);
        // Switching live data off is sent as command 1, key 4 with the single value 0.
        assertEquals("1/4 [0]", lastReceived());

        // The armband keeps the wall clock, summer time included.
        long wallClock = BleBench.inDaylightSavingTime(manager::setUTC);
        advance(100);
        long clock = Array.syncUtc.lastSyncUtc;
        // A delta of 2 leaves room for the clock to move on between the two reads.
        assertEquals(wallClock, clock, 2);
        // The four clock bytes go most significant first; a clock of 0x01020304 would read [1, 2,
        // 3, 4].
        assertEquals("1/8 " + Arrays.toString(new byte[]{(byte) (clock >> 24), (byte) (clock >> 16), (byte) (clock >> 8), (byte) clock}),
                lastReceived());
    }

    @Test
    public void pairTakesSixDigitsAndHoldsStepFrequencyUntilConfirmed() {
        // Five digits and a string holding a non-digit are both refused; only exactly six digits
        // pass.
        assertFalse(manager.pair("12345"));
        assertFalse(manager.pair("12a456"));
        assertTrue(manager.pair("123456"));
        advance(100);
        // The password is sent as ASCII codes, '1' being 49 up to '6' being 54.
        assertEquals("1/18 [49, 50, 51, 52, 53, 54]", lastReceived());
        band.sendStepFrequency(1000, 120);
        advance(100);
        // Between pair and confirmPassword, step frequency from the armband does not reach the
        // listener. Nor is it held back for later, since only 1010/122 shows up after confirming.
        assertTrue(live.isEmpty());

        manager.confirmPassword();
        advance(100);
        // Confirming sends command 1, key 17.
        assertTrue(band.received.stream().anyMatch(message -> message[0] == 1 && message[2] == 17));
        band.sendStepFrequency(1010, 122);
        advance(100);
        assertEquals(List.of("1010/122"), live);
    }

    @Test
    public void armbandOfTransportVersionOneIsPairedByTheSystem() {
        manager.disconnect(false);
        manager.closeDevice();
        // Changed before reconnecting, so the version read during connect is 1.
        band.version = 1;
        manager.connectDevice(new BaseDevice(DeviceType.ArmBand, "HW-Band 7", MAC));
        advance(4000);

        assertTrue(manager.getNeedSysBlePaired());
        // When system pairing is needed, pair accepts null in place of a password and sends 1/16
        // with value 0.
        assertTrue(manager.pair(null));
        advance(100);
        assertEquals("1/16 [0]", lastReceived());
    }

    @Test
    public void synchHistoryDataReturnsTheStepsAndHeartRatesTheArmbandHeld() {
        // One hour back, in the local seconds TimeUtils.getLocalUTC returns.
        long start = TimeUtils.getLocalUTC() - 3600;
        band.holdSteps(start, 500, 100);
        band.holdHeartRates(start + 600, 70, 71, 72);
        final List<Integer> statuses = new ArrayList<>();
        final List<HistoryDataEntity> history = new ArrayList<>();
        SynchHistoryDataCallBack callBack = new SynchHistoryDataCallBack() {
            @Override
            public void onSynchAllHistoryData(HistoryDataEntity historyDataEntity) {
                history.add(historyDataEntity);
            }

            @Override
            public void onSynchStateChange(int status) {
                statuses.add(status);
            }
        };

        // Both the first and the repeated request return 8 and report status 8 to the callback;
        // status 9 follows once the data is in.
        assertEquals(8, manager.synchHistoryData(callBack));
        // A second request while the first runs is not sent again.
        assertEquals(8, manager.synchHistoryData(callBack));
        advance(1000);

        assertEquals(List.of(8, 8, 9), statuses);
        // Only one message with command 4 reached the armband, despite two requests.
        assertEquals(1, band.received.stream().filter(message -> message[0] == 4).count());
        HistoryDataEntity data = history.get(0);
        // Moves the local start seconds to UTC and scales them to milliseconds, the unit the
        // entities use.
        long utc = (start - TimeUtils.getZoneOffset()) * 1000;
        assertEquals(2, data.getListstep().size());
        assertEquals(100, data.getListstep().get(1).getStepdata());
        // The second step entry is 900 000 ms, 15 minutes, after the start.
        assertEquals(utc + 900_000, data.getListstep().get(1).getUtctime());
        assertArrayEquals(new int[]{70, 71, 72},
                data.getListHeartRateData().stream().mapToInt(rate -> rate.getHeartRate()).toArray());
        // Heart rates begin 600 s after the start and are 600 s apart, so the third lies at 600
        // 000 + 2 × 600 000 ms.
        assertEquals(utc + 600_000 + 1_200_000, data.getListHeartRateData().get(2).getUtc());

        // Once its data is delivered, the callback hears no later sync.
        manager.synchHistoryData(new SynchHistoryDataCallBack() {
            @Override
            public void onSynchAllHistoryData(HistoryDataEntity historyDataEntity) {
            }

            @Override
            public void onSynchStateChange(int status) {
            }
        });
        advance(1000);
        // statuses is unchanged, so the first callback was no longer held after its data was
        // delivered.
        assertEquals(List.of(8, 8, 9), statuses);
    }

    @Test
    public void synchHistoryDataWithoutAnOpenChannelIsRefused() {
        manager.disconnect(false);
        // With the channel closed the request returns -1, even for a null callback.
        assertEquals(-1, manager.synchHistoryData(null));
    }
}
