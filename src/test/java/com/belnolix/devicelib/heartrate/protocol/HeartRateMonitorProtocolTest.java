package com.belnolix.devicelib.heartrate.protocol;

import static com.belnolix.devicelib.ProtocolLink.MAC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belnolix.devicelib.ProtocolLink;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HeartRateMonitorProtocolTest {

    private static final UUID FA20 = UUID.fromString("0000fa20-0000-1000-8000-00805f9b34fb");

    @Test
    public void strapHistoryIsAcknowledgedAndDeliveredAsOneList() {
        ProtocolLink link = new ProtocolLink();
        HeartRateMonitorProtocol protocol = new HeartRateMonitorProtocol();
        protocol.setProtocolDataCallback(link);
        protocol.setDataChangeCallBack(link);
        protocol.setControllerOperation(link.controller);

        // One group: sub-packet 1 carries the group time and two rates, sub-packet 5 closes it.
        protocol.onDataToApp(new byte[]{0x38, 0x01, 0x5F, 0x00, 0x00, 0x00, 70, 75, 0x00}, FA20, MAC);
        protocol.onDataToApp(new byte[]{0x38, 0x05, 0x00}, FA20, MAC);
        protocol.onDataToApp(new byte[]{0x46, 0x00}, FA20, MAC);

        assertArrayEquals(new byte[]{(byte) 0xE0, 0x03, 0x00, (byte) 0xE3}, link.written.get(0));
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x04, 0x00, (byte) 0xE4}, link.written.get(1));
        assertEquals(1, link.controllerCalls.size());
        assertEquals(true, link.controllerCalls.get(0).startsWith("notifyByUUID"));
        List<?> history = (List<?>) link.result(2002, 2);
        assertEquals(2, history.size());
        assertEquals(75, ((RTHeartRate) history.get(1)).getHeartRate());
    }
}
