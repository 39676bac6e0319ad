/*
 * Checks ProtocolManager's transport and application layers, with one ProtocolLink acting as both
 * callbacks and as the controller. Outgoing data enters through pushAPPDataToAnalyzer and comes
 * out as 20-byte packets in link.written. Incoming device packets are fed to onDataToApp as FD19
 * notifications from MAC, and the main looper is idled afterwards so posted work runs. The tests
 * cover splitting with an ack wait before the next message, resending on a lost ack, reassembly
 * with acks and duplicate suppression, and history filtered by what the device says it saves.
 * Array.deviceSurport fields set by a test are not restored here.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import static com.belnolix.devicelib.ProtocolLink.FD19;
import static com.belnolix.devicelib.ProtocolLink.MAC;
import static com.belnolix.devicelib.ProtocolLink.ack;
import static com.belnolix.devicelib.ProtocolLink.devicePackets;
import static com.belnolix.devicelib.ProtocolLink.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnolix.devicelib.ProtocolLink;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The transport and application layers as ProtocolManager drives them: splitting, acknowledgement,
 * resending and reassembly.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {

    private final ProtocolLink link = new ProtocolLink();
    private final ProtocolManager protocolManager = new ProtocolManager(link, link);

    @Before
    public void setUp() {
        // link.controller records calls such as the disconnect the protocol asks for after failed
        // resends.
        protocolManager.setControllerOperation(link.controller);
        protocolManager.initProtocol();
    }

    private void receive(List<byte[]> packets) {
        for (byte[] packet : packets) {
            protocolManager.onDataToApp(packet, FD19, MAC);
        }
        idle();
    }

    @Test
    public void longPacketIsSplitAndTheNextWaitsForItsAck() {
        // Set to 0x08 for this push and left that way afterwards.
        Array.deviceSurport.RemindField = 0x08;
        Array.AndroidMsgInfo message = new Array.AndroidMsgInfo();
        message.msgTotal = 1;
        message.msgType = 2;
        message.msgWhenHH = 9;
        message.msgWhenMM = 30;
        message.msgContxt = "0123456789abcdefghijklmnopqrst".getBytes();
        message.msgContxtLen = 30;
        // Both pushes happen before idling, so the second is already queued while the first waits
        // for its ack.
        protocolManager.pushAPPDataToAnalyzer(2, 2, message);
        protocolManager.pushAPPDataToAnalyzer(3, 1, null);
        idle();

        // 9 header bytes plus 30 content bytes make a 39-byte message, split 16 + 16 + 7 under
        // sequence 1; the second message is not written yet.
        assertEquals(3, link.written.size());
        // 0x41 is CTRL 0x01 plus the ack-wanted bit 0x40; the last packet adds the end bit 0x10,
        // giving 0x51.
        int[][] headers = {{0x41, 1, 0, 16}, {0x41, 1, 1, 16}, {0x51, 1, 2, 7}};
        for (int i = 0; i < 3; i++) {
            byte[] packet = link.written.get(i);
            assertArrayEquals(headers[i], new int[]{packet[0] & 0xFF, packet[1], packet[2], packet[3]});
        }
        byte[] expected = new byte[39];
        System.arraycopy(new byte[]{2, 0x10, 2, 1, 34, 1, 2, 9, 30}, 0, expected, 0, 9);
        System.arraycopy(message.msgContxt, 0, expected, 9, 30);
        assertArrayEquals(expected, link.payload(0, 3));

        // Acking sequence 1 lets the second message out as a single packet under sequence 2.
        receive(List.of(ack(1)));
        assertEquals(4, link.written.size());
        assertEquals(2, link.written.get(3)[1]);
        assertArrayEquals(new byte[]{3, 0x10, 1, 2, 0}, link.payload(3, 4));
    }

    @Test
    public void lostAckIsResentThreeTimesThenTheLinkIsDropped() {
        protocolManager.pushAPPDataToAnalyzer(3, 2, null);
        idle();
        assertEquals(1, link.written.size());

        for (int resend = 1; resend <= 3; resend++) {
            // Each 1000 ms without an ack brings an identical copy of the first packet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(resend + 1, link.written.size());
            assertArrayEquals(link.written.get(0), link.written.get(resend));
        }
        // Still no disconnect after three resends.
        assertTrue(link.controllerCalls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(4, link.written.size());
        // The fourth timeout writes nothing more and asks the controller to disconnect with true.
        assertEquals(List.of("disconnect[true]"), link.controllerCalls);
    }

    @Test
    public void deviceMessageIsReassembledAckedAndDeliveredOnce() {
        // A 6-byte message that fits one packet under sequence 7; it is delivered twice below.
        List<byte[]> version = devicePackets(7, true, 0x05, 0x10, 0x01, 0x00, 0x01, 0x02);
        // Two step-frequency items (steps 1000 then 1010) in 20 bytes, so in two packets.
        int[] steps = {0x01, 0x10, 0x02, 0x00, 0x06, 0x00, 0x00, 0x03, 0xE8, 0x00, 0x78,
                0x02, 0x00, 0x06, 0x00, 0x00, 0x03, 0xF2, 0x00, 0x7A};
        receive(version);
        receive(version);
        receive(devicePackets(8, true, steps));

        // Three results: the version once plus the two step-frequency items. The repeat of
        // sequence 7 is acked again but not delivered again.
        assertEquals(3, link.analyzed.size());
        assertEquals(2, link.result(5, 1));
        // result returns the last report for 1/2, which is the second item with 1010 steps.
        Array.RtStepFrequencyData stepFrequency = (Array.RtStepFrequencyData) link.result(1, 2);
        assertEquals(1010, stepFrequency.currentTotalSteps);
        assertEquals(122, stepFrequency.stepFrequency);
        // One ack per received message, duplicates included, each echoing the sequence it answers.
        assertEquals(3, link.written.size());
        assertArrayEquals(ack(7), link.written.get(0));
        assertArrayEquals(ack(7), link.written.get(1));
        assertArrayEquals(ack(8), link.written.get(2));

        // A packet whose predecessor was lost: the partial message is dropped, nothing is acked.
        receive(List.of(devicePackets(9, true, steps).get(1)));
        assertEquals(3, link.written.size());
        assertEquals(3, link.analyzed.size());
    }

    @Test
    public void historyKeepsOnlyWhatTheDeviceSavesWithStepTimesInMilliseconds() {
        // The device saves steps (0x01) but no heart rates (0x02).
        Array.deviceSurport.SaveDataField = 0x01;
        long local = TimeUtils.getLocalUTC() - 3600;
        // The local seconds as four bytes, most significant first.
        int[] time = {(int) (local >> 24) & 0xFF, (int) (local >> 16) & 0xFF, (int) (local >> 8) & 0xFF, (int) local & 0xFF};
        // 4/1: one minute of sport, 10 steps and 5 kcal; 4/2: two heart rates; 4/255: the end.
        receive(devicePackets(1, false, 0x04, 0x10, 0x01, 0x00, 0x07, 0x02, time[0], time[1], time[2], time[3], 10, 5));
        receive(devicePackets(2, false, 0x04, 0x10, 0x02, 0x00, 0x07, 0x02, time[0], time[1], time[2], time[3], 70, 71));
        receive(devicePackets(3, false, 0x04, 0x10, 0xFF, 0x00, 0x00));

        // 4/255 carries the assembled history once the end message arrives.
        NrtDataTypeModel history = (NrtDataTypeModel) link.result(4, 255);
        assertEquals(1, history.getListstep().size());
        assertEquals(10, history.getListstep().get(0).getStepdata());
        // The step time is the local seconds moved to UTC and scaled to milliseconds.
        assertEquals((local - TimeUtils.getZoneOffset()) * 1000, history.getListstep().get(0).getUtctime());
        // Heart rates were received but dropped, because SaveDataField lacks 0x02.
        assertTrue(history.getListHeartRateData().isEmpty());
    }
}
