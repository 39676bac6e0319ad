package com.belnolix.devicelib.armband.protocol;

import static com.belnolix.devicelib.ProtocolLink.FD19;
import static com.belnolix.devicelib.ProtocolLink.MAC;
import static com.belnolix.devicelib.ProtocolLink.ack;
import static com.belnolix.devicelib.ProtocolLink.devicePackets;
import static com.belnolix.devicelib.ProtocolLink.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnolix.devicelib.ProtocolLink;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.entity.StepData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.UUID;

/**
 * The armband protocol over the transport layer: live heart rate, the version handshake and a
 * history transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmBandProtocolTest {

    private final ProtocolLink link = new ProtocolLink();
    private final ArmBandProtocol protocol = new ArmBandProtocol(link, link);
    private int deviceSeq = 0;

    @Before
    public void setUp() {
        protocol.setControllerOperation(link.controller);
        protocol.initProtocol();
    }

    private void deviceSends(int... message) {
        for (byte[] packet : devicePackets(++deviceSeq, true, message)) {
            protocol.onDataToApp(packet, FD19, MAC);
        }
        idle();
    }

    private void deviceAcks(int seq) {
        protocol.onDataToApp(ack(seq), FD19, MAC);
        idle();
    }

    @Test
    public void heartRateNotificationAndVersionHandshake() {
        protocol.onDataToApp(new byte[]{0x00, 72}, UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), MAC);
        assertEquals(72, ((RTHeartRate) link.result(1, -1)).getHeartRate());

        // The version report makes the app ask for the device's support, then its last sync time.
        deviceSends(0x05, 0x10, 0x01, 0x00, 0x01, 0x02);
        assertEquals(2, link.result(5, 1));
        assertEquals(2, link.written.size());
        assertArrayEquals(new byte[]{3, 0x10, 1, 2, 0}, link.payload(1, 2));
        deviceAcks(1);
        assertArrayEquals(new byte[]{3, 0x10, 2, 2, 0}, link.payload(2, 3));
        deviceAcks(2);

        deviceSends(0x03, 0x10, 0x01, 0x00, 0x02, 0x13, 0x03);
        assertEquals(0x03, Array.deviceSurport.SaveDataField);
        DeviceSupportEntity support = (DeviceSupportEntity) link.result(3, 1);
        assertEquals(1, support.getRemind().getAlarmReimd());
        assertEquals(0, support.getRemind().getDrinkWater());
        deviceSends(0x03, 0x10, 0x02, 0x00, 0x04, 0x5F, 0x00, 0x00, 0x10);
        assertEquals(0x5F000010L, link.result(3, 2));
    }

    @Test
    public void historyFramesBecomeStepAndHeartRateData() {
        Array.deviceSurport.SaveDataField = 0x03;
        long zone = TimeZone.getDefault().getRawOffset() / 1000;
        // Steps (key 9): two 2-byte counts, 900 s apart, from device local time 0x5F000000.
        deviceSends(0x04, 0x10, 0x09, 0x00, 0x09, 0x04, 0x5F, 0x00, 0x00, 0x00, 0x01, 0xF4, 0x00, 0x64);
        // Heart rate (key 2): 12 one-byte samples, 600 s apart; the frame spans two packets.
        deviceSends(0x04, 0x10, 0x02, 0x00, 0x11, 0x0C, 0x5F, 0x00, 0x10, 0x00,
                70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81);
        assertTrue(link.analyzed.isEmpty());
        deviceSends(0x04, 0x10, 0xFF, 0x00, 0x00);

        NrtDataTypeModel model = (NrtDataTypeModel) link.result(4, 255);
        assertEquals(2, model.getListstep().size());
        StepData second = model.getListstep().get(1);
        assertEquals(100, second.getStepdata());
        assertEquals((0x5F000000L - zone + 900) * 1000, second.getUtctime());
        assertEquals(12, model.getListHeartRateData().size());
        HeartRateData last = model.getListHeartRateData().get(11);
        assertEquals(81, last.getHeartRate());
        assertEquals((0x5F001000L - zone + 11 * 600) * 1000, last.getUtc());
        assertEquals(3, link.written.size());
    }
}
