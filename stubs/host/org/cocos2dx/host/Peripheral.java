package org.cocos2dx.host;

import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.ACK_SUCCESS;
import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.CTRL_ACK;
import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.CTRL_LAST;
import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.CTRL_NEED_ACK;
import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.CTRL_NRT;
import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.HEADER_LEN;
import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.PACKET_LEN;
import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.PAYLOAD_MAX;
import static com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess.VERSION;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleDeviceFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.heartrate.protocol.HeartRateMonitorProtocol;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the real BLE devices (an armband, a heart-rate strap or a kettlebell) and for the
 * phone's Bluetooth stack as far as they show through Robolectric's Bluetooth shadows. The device
 * advertises its name to every running LE scan, accepts a GATT connection, offers the services and
 * characteristics its device class maps, sends notifications once they are enabled, and speaks the
 * device side of the transport layer (TransLayerDataProcess): it acknowledges the app's messages,
 * reports its transport version (5/1) when FD19 notifications open, answers 3/1 (support) and 3/2
 * (the last sync time, i.e. the clock the app last set with 1/8), and answers a 4/x request with the
 * history it holds, as 4/x frames ending with 4/255. The strap sends its history on FA20.
 * <p>
 * Android delivers GATT callbacks later, on another thread, and none after close(); the shadow
 * calls them at once. So each connection's callback is wrapped to post them to the main looper,
 * and the app's writes are taken there (the shadow keeps only the latest).
 */
public class Peripheral {

    private static final long ADVERTISING_INTERVAL_MS = 500;
    private static final int RSSI = -60;
    private static final UUID CCCD = UUID.fromString(DeviceUUID.DEFAULT_DESCRIPTORUUID);
    private static final UUID HEART_RATE = uuid(0x2A37);
    private static final UUID TRANSPORT_NOTIFY = uuid(0xFD19);
    private static final UUID TRANSPORT_WRITE = uuid(0xFD1A);
    private static final UUID STRAP_HISTORY = uuid(0xFA20);
    private static final Set<UUID> NOTIFY = Set.of(HEART_RATE, TRANSPORT_NOTIFY, uuid(0xFC20), uuid(0xFC22), STRAP_HISTORY);
    /**
     * Reminder support none; saved data: steps and sport counts (0x01), heart rate (0x02).
     */
    private static final int REMIND_FIELD = 0x00;
    private static final int SAVE_DATA_FIELD = 0x03;
    /**
     * High nibble of the strap's history packets, which the app echoes in its replies.
     */
    private static final int STRAP_SYNC = 0x30;
    private static final int STRAP_GROUP_RATES = 64;

    /**
     * The transport version reported with 5/1: above 1 the device pairs by password.
     */
    public int version = 2;
    /**
     * The app's messages as the device received them: whole application packets on FD1A, single
     * writes on every other characteristic.
     */
    public final List<byte[]> received = new ArrayList<>();

    private final BluetoothDevice device;
    private final Map<String, DeviceUUID> uuids;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<UUID> enabled = new HashSet<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final List<int[]> history = new ArrayList<>();
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private long clock;
    private int sequence;

    private final Runnable advertisement = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, RSSI, new byte[0]);
            }
            main.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /**
     * A device of the given type (ArmBand, HRMonitor or KettleBell), switched on and in range.
     */
    public Peripheral(DeviceType type, String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        uuids = BleDeviceFactory.newInstance(new BaseDevice(type, name, address)).getUUIDMap();
    }

    public void advertise(boolean on) {
        main.removeCallbacks(advertisement);
        if (on) {
            main.post(advertisement);
        }
    }

    /**
     * The system switches Bluetooth on or off: the adapter changes state, LE scans running at the
     * time end, and ACTION_STATE_CHANGED is broadcast.
     */
    public static void switchBluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            adapter.stopLeScan(scan);
        }
        shadowOf(adapter).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    public void sendHeartRate(int beatsPerMinute) {
        notify(HEART_RATE, new byte[]{0x00, (byte) beatsPerMinute});
    }

    /**
     * Live steps so far (4 bytes) and step frequency (2 bytes), as 1/2.
     */
    public void sendStepFrequency(int totalSteps, int stepFrequency) {
        send(ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID, ProtocolMarco.key.DOWNLOAD_RT_STEP_FREQUENCY_KEY,
                concat(bytes(totalSteps, 4), bytes(stepFrequency, 2)));
    }

    /**
     * Step counts from localSeconds on, one per 15 minutes, sent with the next history request.
     */
    public void holdSteps(long localSeconds, int... counts) {
        int[] values = new int[counts.length * 2];
        for (int i = 0; i < counts.length; i++) {
            System.arraycopy(bytes(counts[i], 2), 0, values, i * 2, 2);
        }
        hold(ProtocolMarco.key.DOWNLOAD_NRT_STEP_DATA_KEY, concat(new int[]{values.length}, bytes(localSeconds, 4), values));
    }

    /**
     * Heart rates from localSeconds on, one per 10 minutes, sent with the next history request.
     */
    public void holdHeartRates(long localSeconds, int... rates) {
        hold(ProtocolMarco.key.DOWNLOAD_NRT_HEART_DATA_PERIOD_10_MIN_KEY, concat(new int[]{rates.length}, bytes(localSeconds, 4), rates));
    }

    /**
     * One kettlebell workout of user 1 in kg, with its five counts (other, atlas swing, pull over,
     * high pull, extension), sent with the next history request.
     */
    public void holdWorkout(long localStart, long localEnd, int restSeconds, int weight, int... counts) {
        int[] values = concat(bytes(localStart, 4), bytes(localEnd, 4), bytes(restSeconds, 3),
                new int[]{weight, 1, SportTypeCntEntity.UNIT_KG});
        for (int count : counts) {
            values = concat(values, bytes(count, 2));
        }
        hold(ProtocolMarco.key.DOWNLOAD_NRT_SORT_CNT_DATA_KEY, values);
    }

    /**
     * The strap sends one group of heart rates (at most 64) taken from localSeconds on, then ends
     * the sync: sub-packets 1 to 4 carry the time and the rates, sub-packet 5 closes the group.
     */
    public void sendStrapHistory(long localSeconds, int... rates) {
        int[] group = concat(bytes(localSeconds, 4), Arrays.copyOf(rates, Math.min(rates.length, STRAP_GROUP_RATES)));
        int data = STRAP_SYNC | HeartRateMonitorProtocol.HEARTRATE_HISTORY_DATA_START;
        // A notification holds the type, the sub-packet number, up to 17 bytes and a checksum.
        int payload = PACKET_LEN - 3;
        for (int start = 0, part = HeartRateMonitorProtocol.HEARTRATE_HISTORY_SUBPACKAGE_START; start < group.length; start += payload, part++) {
            strap(concat(new int[]{data, part}, Arrays.copyOfRange(group, start, Math.min(group.length, start + payload))));
        }
        strap(new int[]{data, HeartRateMonitorProtocol.HEARTRATE_HISTORY_SUBPACKAGE_END});
        strap(new int[]{STRAP_SYNC | HeartRateMonitorProtocol.HEARTRATE_HISTORY_DATA_END});
    }

    private void strap(int[] packet) {
        int sum = 0;
        for (int value : packet) {
            sum += value;
        }
        notify(STRAP_HISTORY, toBytes(concat(packet, new int[]{sum & 0xFF})));
    }

    private void hold(int key, int[] value) {
        history.add(concat(new int[]{key, 0, value.length}, value));
    }

    /**
     * Takes the connection the app opens: the device's services become discoverable, and the link
     * comes up a moment later.
     */
    private void accept(BluetoothGatt connection) {
        ShadowBluetoothGatt shadow = shadowOf(connection);
        gatt = connection;
        app = shadow.getGattCallback();
        enabled.clear();
        characteristics.clear();
        Map<UUID, BluetoothGattService> services = new HashMap<>();
        for (DeviceUUID id : uuids.values()) {
            BluetoothGattService service = services.computeIfAbsent(id.getServiceUUID(),
                    uuid -> new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY));
            boolean notify = NOTIFY.contains(id.getCharacterUUID());
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id.getCharacterUUID(),
                    notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (notify) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                shadow.allowCharacteristicNotification(characteristic);
            }
            service.addCharacteristic(characteristic);
            characteristics.put(id.getCharacterUUID(), characteristic);
        }
        for (BluetoothGattService service : services.values()) {
            shadow.addDiscoverableService(service);
        }
        shadow.setGattCallback(new Link(connection, app));
        main.post(() -> {
            if (!shadow.isClosed()) {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    /**
     * The app's GATT callback as Android calls it: later, on the main looper, and not once the
     * connection is closed. What the app writes reaches the device.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt connection;
        private final BluetoothGattCallback callback;

        Link(BluetoothGatt connection, BluetoothGattCallback callback) {
            this.connection = connection;
            this.callback = callback;
        }

        private void deliver(Runnable call) {
            main.post(() -> {
                if (!shadowOf(connection).isClosed()) {
                    call.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && connection == gatt) {
                gatt = null;
            }
            deliver(() -> callback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> callback.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID characteristic = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                enabled.add(characteristic);
                if (characteristic.equals(TRANSPORT_NOTIFY)) {
                    main.post(() -> send(ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID,
                            ProtocolMarco.key.DOWNLOAD_TRANS_LAYER_VERSION_KEY, new int[]{version}));
                }
            } else {
                enabled.remove(characteristic);
            }
            deliver(() -> callback.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            main.post(() -> receive(characteristic.getUuid(), value));
            deliver(() -> callback.onCharacteristicWrite(g, characteristic, status));
        }
    }

    private void receive(UUID characteristic, byte[] packet) {
        if (!characteristic.equals(TRANSPORT_WRITE)) {
            received.add(packet);
            return;
        }
        int ctrl = packet[0] & 0xFF;
        if ((ctrl & CTRL_ACK) != 0) {
            return;
        }
        if (packet[2] == 0) {
            message.reset();
        }
        message.write(packet, HEADER_LEN, packet[3]);
        if ((ctrl & CTRL_LAST) == 0) {
            return;
        }
        if ((ctrl & CTRL_NEED_ACK) != 0) {
            byte[] ack = new byte[PACKET_LEN];
            ack[0] = (byte) (CTRL_ACK | VERSION);
            ack[1] = packet[1];
            ack[2] = ACK_SUCCESS;
            notify(TRANSPORT_NOTIFY, ack);
        }
        byte[] request = message.toByteArray();
        received.add(request);
        answer(request[0], request[2], request);
    }

    private void answer(int cmd, int key, byte[] request) {
        if (cmd == ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID && key == ProtocolMarco.key.UPLOAD_GET_DEVICE_SUPPORT_KEY) {
            send(ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID, ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY,
                    new int[]{REMIND_FIELD, SAVE_DATA_FIELD});
        } else if (cmd == ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID && key == ProtocolMarco.key.UPLOAD_GET_LAST_SYNC_UTC_KEY) {
            send(ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID, ProtocolMarco.key.DOWNLOAD_LAST_SYNC_UTC_KEY, bytes(clock, 4));
        } else if (cmd == ProtocolMarco.cmd.UPLOAD_SET_CMDID && key == ProtocolMarco.key.UPLOAD_SET_UTC_KEY) {
            // The four value bytes follow cmdid, version, key, type and length.
            clock = 0;
            for (int i = 5; i < 9; i++) {
                clock = clock << 8 | request[i] & 0xFF;
            }
        } else if (cmd == ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID) {
            for (int[] item : history) {
                send(ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID, item);
            }
            history.clear();
            send(ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID, ProtocolMarco.key.DOWNLOAD_NRT_END_KEY, new int[0]);
        }
    }

    private void send(int cmd, int key, int[] value) {
        send(cmd, concat(new int[]{key, 0, value.length}, value));
    }

    /**
     * One application packet (cmdid, version, then the key item) as transport packets on FD19.
     */
    private void send(int cmd, int[] item) {
        byte[] packet = toBytes(concat(new int[]{cmd, ProtocolMarco.HeadrTail.PROTOCOL_VERSION}, item));
        sequence = (sequence + 1) & 0xFF;
        int nrt = cmd == ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID ? CTRL_NRT : 0;
        for (int start = 0, index = 0; start < packet.length; start += PAYLOAD_MAX, index++) {
            int length = Math.min(PAYLOAD_MAX, packet.length - start);
            byte[] part = new byte[PACKET_LEN];
            part[0] = (byte) (VERSION | CTRL_NEED_ACK | nrt | (start + length == packet.length ? CTRL_LAST : 0));
            part[1] = (byte) sequence;
            part[2] = (byte) index;
            part[3] = (byte) length;
            System.arraycopy(packet, start, part, HEADER_LEN, length);
            notify(TRANSPORT_NOTIFY, part);
        }
    }

    /**
     * A notification, sent only while the app has it enabled on a live connection.
     */
    private void notify(UUID uuid, byte[] value) {
        if (gatt == null || shadowOf(gatt).isClosed() || !enabled.contains(uuid)) {
            return;
        }
        BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    private static int[] bytes(long value, int count) {
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            out[i] = (int) (value >> 8 * (count - 1 - i)) & 0xFF;
        }
        return out;
    }

    private static int[] concat(int[]... parts) {
        int[] out = new int[0];
        for (int[] part : parts) {
            int old = out.length;
            out = Arrays.copyOf(out, old + part.length);
            System.arraycopy(part, 0, out, old, part.length);
        }
        return out;
    }

    private static byte[] toBytes(int[] values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
