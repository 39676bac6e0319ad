/*
 * Drives KettleBellManager against a Peripheral connected through BleBench, and checks the bytes
 * the Peripheral receives and the callbacks the manager fires. Before each test, setUp starts the
 * Bluetooth service, clears the manager's cached singleton so getInstance builds a new one, and
 * connects it to the kettlebell at the fixed MAC. tearDown then stops both. Time moves only
 * through advance, so each check follows an advance long enough for the queued write or reply to
 * complete.
 */
package com.belnolix.devicelib.kettlebell.api;

import static com.belnolix.devicelib.BleBench.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnolix.devicelib.BleBench;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;
import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.kettlebell.api.interfaces.SynchHistoryDataCallBack;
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
 * The kettlebell through KettleBellManager, with the device stand-in at the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class KettleBellManagerTest {

    private static final String MAC = "C0:FF:EE:00:00:03";

    private ServiceController<BluetoothLeService> service;
    private Peripheral kettleBell;
    private KettleBellManager manager;

    @Before
    public void setUp() {
        service = BleBench.start();
        // Clears the static field so getInstance below creates a new manager instead of reusing
        // one that still holds connections or callbacks from a previous test.
        BleBench.forgetSingleton(KettleBellManager.class, "kettleBellManager");
        manager = KettleBellManager.getInstance();
        kettleBell = BleBench.connect(manager, DeviceType.KettleBell, MAC);
    }

    @After
    public void tearDown() {
        BleBench.stop(manager, service);
    }

    /**
     * The newest message the kettlebell received; on an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private byte[] lastReceived() {
        return kettleBell.received.get(kettleBell.received.size() - 1);
    }

    @Test
    public void setUTCSendsTheLocalClock() {
        // The wall clock, summer time included.
        long wallClock = BleBench.inDaylightSavingTime(manager::setUTC);
        advance(100);
        byte[] message = lastReceived();
        // Bytes 5 to 8 read as an unsigned big-endian 32-bit count. The first byte is widened to
        // long before the 24-bit shift so a set top bit cannot make the result negative; bytes
        // 0x5B,0x00,0x00,0x10 give 0x5B000010.
        long clock = (message[5] & 0xFFL) << 24 | (message[6] & 0xFF) << 16 | (message[7] & 0xFF) << 8 | message[8] & 0xFF;
        // The byte at index 2 holds the command number the test expects for a clock write.
        assertEquals(8, message[2]);
        assertEquals(Array.syncUtc.lastSyncUtc, clock);
        // A delta of 2 seconds allows for the clock ticking between reading the wall clock and
        // building the message.
        assertEquals(wallClock, clock, 2);
    }

    @Test
    public void kettleBellStillHoldingTheClockThisAppSetNeedsNoWriteOnReconnect() throws InterruptedException {
        // Each isEnable flag passed to onEnableWriteToDevice, in the order it arrives.
        final List<Boolean> writes = new ArrayList<>();
        manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
            @Override
            public void onStateChange(String macAddress, int deviceState) {
            }

            @Override
            public void onEnableWriteToDevice(String macAddress, boolean isEnable) {
                writes.add(isEnable);
            }
        });
        // The phone's clock moves on past the time set at the first connection.
        Thread.sleep(1100);
        // The link is dropped and closed before connectDevice reopens it at the same MAC.
        manager.disconnect(false);
        manager.closeDevice();
        manager.connectDevice(new BaseDevice(DeviceType.KettleBell, "KettleBell", MAC));
        // Enough time for the reconnect and the sync-time exchange to finish.
        advance(4000);

        // The manager's answer to the kettlebell's last sync time, then the link's own.
        assertEquals(List.of(false, true), writes);
    }

    @Test
    public void pairTakesSixDigitsThenConfirmPasswordIsSent() {
        // Seven digits are refused; six are accepted and queued for sending.
        assertFalse(manager.pair("1234567"));
        assertTrue(manager.pair("654321"));
        advance(100);
        // The six PIN characters occupy bytes 5 to 10 of the message.
        assertEquals("654321", new String(lastReceived(), 5, 6));

        // The count before confirmPassword, so the message read next is the first one sent after
        // it, whatever follows.
        int before = kettleBell.received.size();
        manager.confirmPassword();
        advance(100);
        byte[] confirm = kettleBell.received.get(before);
        assertEquals(17, confirm[2]);
    }

    @Test
    public void synchHistoryDataReturnsTheWorkoutsTheKettleBellHeld() {
        // Start 30 minutes ago and end 10 minutes later, so the whole workout lies in the past.
        long start = TimeUtils.getLocalUTC() - 1800;
        // The rest of 90 s, weight of 16 and counts of 20 and 50 reappear in the assertions below.
        kettleBell.holdWorkout(start, start + 600, 90, 16, 1, 20, 30, 40, 50);
        final List<Integer> statuses = new ArrayList<>();
        final List<SportTypeCntEntity> workouts = new ArrayList<>();
        int result = manager.synchHistoryData(new SynchHistoryDataCallBack() {
            @Override
            public void onSynchStateChange(int status) {
                statuses.add(status);
            }

            @Override
            public void onSynchAllHistoryData(HistoryDataEntity historyDataEntity) {
                workouts.addAll(historyDataEntity.getListSportTypeCntData());
            }
        });
        advance(1000);

        // The synchronous return equals the first status reported.
        assertEquals(8, result);
        assertEquals(List.of(8, 9), statuses);
        // Once its data is delivered, the callback hears no later sync.
        manager.synchHistoryData(new SynchHistoryDataCallBack() {
            @Override
            public void onSynchStateChange(int status) {
            }

            @Override
            public void onSynchAllHistoryData(HistoryDataEntity historyDataEntity) {
            }
        });
        advance(1000);
        assertEquals(List.of(8, 9), statuses);
        SportTypeCntEntity workout = workouts.get(0);
        // The end time comes back in milliseconds with the zone offset taken off: (held end
        // seconds minus offset) times 1000.
        assertEquals((start + 600 - TimeUtils.getZoneOffset()) * 1000, workout.getEndSportUtc());
        assertEquals(90, workout.getRestTimeSeconds());
        assertEquals(16, workout.getWeight());
        assertEquals(20, workout.getAtlasSwingSportCnt());
        assertEquals(50, workout.getExtensionSportCnt());
    }
}
