/*
 * Sits on both sides of a ProtocolManager. As DataChangeCallBack and ProtocolDataCallback it
 * keeps, in arrival order, every packet written toward the device and every analysed result. A
 * dynamic proxy records each ControllerOperation call as its method name plus its arguments. The
 * static helpers go the other way: they build device-side data and ack packets that a test feeds
 * back in, and payload undoes the splitting to recover what was written. This class never clears
 * its public lists, so each test needs its own instance.
 */
package com.belnolix.devicelib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Test double for what surrounds a protocol: records the packets it writes, the results it reports
 * and the controller calls it makes, and frames device messages the way the device sends them.
 */
public class ProtocolLink implements DataChangeCallBack, ProtocolDataCallback {

    public static final String MAC = "C0:FF:EE:00:00:01";
    public static final UUID FD19 = UUID.fromString("0000fd19-0000-1000-8000-00805f9b34fb");

    public final List<byte[]> written = new ArrayList<>();
    public final List<Object[]> analyzed = new ArrayList<>();
    public final List<String> controllerCalls = new ArrayList<>();

    public final ControllerOperation controller = (ControllerOperation) Proxy.newProxyInstance(
            ControllerOperation.class.getClassLoader(), new Class<?>[]{ControllerOperation.class},
            (proxy, method, args) -> {
                // Arrays.deepToString renders the arguments as a bracketed list, so
                // disconnect(true) is recorded as "disconnect[true]"; a call with no arguments
                // gets null args and is recorded with "null" appended.
                controllerCalls.add(method.getName() + Arrays.deepToString(args));
                // TRUE for boolean and 0 for int keep primitive returns from unboxing a null;
                // every other return type, void included, gets null.
                return method.getReturnType() == boolean.class ? Boolean.TRUE
                        : method.getReturnType() == int.class ? 0 : null;
            });

    @Override
    public boolean onDataToDevice(byte[] data, String uuidID) {
        written.add(data);
        return true;
    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object object) {
        analyzed.add(new Object[]{cmdid, key, object});
    }

    /**
     * The object last reported under cmdid/key, or null.
     */
    public Object result(int cmdid, int key) {
        // The loop runs to the end rather than returning on the first hit, so when a cmdid/key
        // pair is reported more than once the latest object wins.
        Object found = null;
        for (Object[] entry : analyzed) {
            if ((int) entry[0] == cmdid && (int) entry[1] == key) {
                found = entry[2];
            }
        }
        return found;
    }

    @Override
    public void onDataToApp(byte[] data, UUID characterUUID, String macAddress) {
    }

    @Override
    public void onDeviceData(byte[] data, UUID serviceUUid, String mac) {
    }

    @Override
    public void pushAPPDataToAnalyzer(int dataType, int code, Object obj) {
    }

    /**
     * A device message as 20-byte data packets: CTRL, sequence, index, length, 16 payload bytes.
     */
    public static List<byte[]> devicePackets(int seq, boolean needAck, int... message) {
        List<byte[]> packets = new ArrayList<>();
        // Each pass takes the next 16 message bytes and index counts packets from 0; an empty
        // message yields no packets at all.
        for (int start = 0, index = 0; start < message.length; start += 16, index++) {
            int length = Math.min(16, message.length - start);
            byte[] packet = new byte[20];
            // CTRL always has 0x01, adds 0x40 when an ack is wanted, and adds 0x10 only on the
            // packet that reaches the end of the message. A 20-byte message with needAck gives
            // packet 0 with 16 bytes and 0x41, then packet 1 with the last 4 bytes and 0x51.
            packet[0] = (byte) (0x01 | (needAck ? 0x40 : 0) | (start + length == message.length ? 0x10 : 0));
            // Sequence and index are cut to one byte, so values above 255 wrap.
            packet[1] = (byte) seq;
            packet[2] = (byte) index;
            packet[3] = (byte) length;
            for (int i = 0; i < length; i++) {
                packet[4 + i] = (byte) message[start + i];
            }
            packets.add(packet);
        }
        return packets;
    }

    public static byte[] ack(int seq) {
        // Only CTRL 0x81 and the sequence byte are set; the other 18 bytes stay zero, which
        // matters because tests compare acks byte for byte.
        byte[] packet = new byte[20];
        packet[0] = (byte) 0x81;
        packet[1] = (byte) seq;
        return packet;
    }

    /**
     * The application packet carried by consecutive data packets written[from..to).
     */
    public byte[] payload(int from, int to) {
        byte[] message = new byte[0];
        // Each packet's length byte says how many of its bytes from offset 4 belong to the
        // message; the zero padding after them is skipped. subList throws if from..to lies outside
        // written.
        for (byte[] packet : written.subList(from, to)) {
            int old = message.length;
            message = Arrays.copyOf(message, old + packet[3]);
            System.arraycopy(packet, 4, message, old, packet[3]);
        }
        return message;
    }

    public static void idle() {
        // Runs the tasks already queued on the main looper, so work the code under test posted
        // there is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
