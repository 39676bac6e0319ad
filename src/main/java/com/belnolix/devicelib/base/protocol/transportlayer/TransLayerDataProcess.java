package com.belnolix.devicelib.base.protocol.transportlayer;

import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Transport layer: carries whole application packets over 20-byte BLE packets, written to FD1A and
 * received as FD19 notifications. The framing lives in this class alone:
 * <pre>
 * data packet  [0] CTRL: 0x40 need ACK | 0x20 bulk (history/file) data | 0x10 last packet | 0x01 version
 *              [1] message sequence, +1 per new application packet (kept on resends)
 *              [2] packet index in the message, from 0
 *              [3] payload length, 1 to 16
 *              [4..19] payload: the next bytes of the application packet, unused bytes 0
 * ACK packet   [0] 0x80 | version   [1] acknowledged sequence   [2] status, 0 = success   [3..19] 0
 * </pre>
 * A message marked "need ACK" is acknowledged once, after its last packet. Without the ACK the
 * sender resends the whole message, up to MAX_RESEND times, then gives up (event 4, upon which
 * ProtocolManager disconnects). A receiver ACKs a resent message again but delivers it once.
 * <p>
 * Events to ProtocolManager, send side: 0 message accepted, 3 packet written and more to come,
 * 1 last packet written and ACK awaited, 5 last packet written and no ACK needed, 6 ACK received,
 * 4 resend or write limit passed. Receive side: 7 packet out of sequence (partial message
 * dropped), 8 a whole message is ready to pull.
 */
public class TransLayerDataProcess {

    private static final String TAG = TransLayerDataProcess.class.getSimpleName();

    /**
     * UUID-map id of the characteristic the packets are written to.
     */
    public static final String WRITE_CHANNEL_ID = "ID_FD00_FD1A";

    public static final int PACKET_LEN = 20;
    public static final int HEADER_LEN = 4;
    public static final int PAYLOAD_MAX = PACKET_LEN - HEADER_LEN;

    public static final int CTRL_ACK = 0x80;
    public static final int CTRL_NEED_ACK = 0x40;
    public static final int CTRL_NRT = 0x20;
    public static final int CTRL_LAST = 0x10;
    public static final int VERSION = 0x01;
    public static final int ACK_SUCCESS = 0;

    /**
     * Resends of one message after a missing ACK; the first send is not counted.
     */
    public static final int MAX_RESEND = 3;

    /**
     * A write the GATT refuses (busy with the previous one) is retried after this delay, up to
     * MAX_WRITE_FAILURES times in a row.
     */
    private static final long WRITE_RETRY_DELAY_MS = 20;
    private static final int MAX_WRITE_FAILURES = 25;

    public static final int TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS = 0;
    public static final int TRANS_TX_TIMEOUT_TIMING_START = 1;
    public static final int TRANS_TX_SEND_DAT_NOT_COMPLETE = 3;
    public static final int TRANS_TX_SEND_DAT_OVER_MAX_RETRY = 4;
    public static final int TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK = 5;
    public static final int TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK = 6;
    public static final int TRANS_RX_PKT_ERROR = 7;
    public static final int TRANS_RX_UNPACK_COMPLETE = 8;

    private static final int TX_IDLE = 0;
    private static final int TX_SENDING = 1;
    private static final int TX_WAIT_ACK = 2;

    /**
     * The events the transport layer raises; ProtocolManager turns them into its own messages.
     */
    public interface AppLayerCallback {
        void appLayerTxEventHandle(int event, boolean isNrtDat);

        void appLayerRxDatHandle(int event);
    }

    private final ProtocolManager protocolManager;
    private AppLayerCallback appLayerCallback;

    private int txState = TX_IDLE;
    private int txSeq = 0;
    private List<byte[]> txPackets;
    private int txIndex;
    private int txResends;
    private int txWriteFailures;
    private boolean txNrt;

    private final ByteArrayOutputStream rxMessage = new ByteArrayOutputStream();
    private int rxSeq;
    private int rxNextIndex = -1;
    private int lastDeliveredSeq = -1;
    private final LinkedList<byte[]> rxQueue = new LinkedList<>();

    private final Runnable retryWrite = new Runnable() {
        @Override
        public void run() {
            transLayerSendData(false);
        }
    };

    /**
     * Packets are written through the protocol manager's onDataToDevice, which reaches the
     * controller the same way as every other protocol write; the controller itself is not needed
     * here.
     */
    public TransLayerDataProcess(ProtocolManager protocolManager, ControllerOperation controllerOperation) {
        this.protocolManager = protocolManager;
    }

    public void setAppLayerCallback(AppLayerCallback appLayerCallback) {
        this.appLayerCallback = appLayerCallback;
    }

    /**
     * Takes one application packet to send. False while the previous one is still being sent or
     * acknowledged; the caller offers it again later.
     */
    public synchronized boolean transLayerReceiveAppLayerData(SendDataContainer container) {
        if (txState != TX_IDLE || container == null || container.getData() == null || container.getData().length == 0) {
            return false;
        }
        txSeq = (txSeq + 1) & 0xFF;
        txNrt = container.isNrtDat();
        txPackets = split(container.getData(), txSeq, container.isNeedAck(), txNrt);
        txIndex = 0;
        txResends = 0;
        txWriteFailures = 0;
        txState = TX_SENDING;
        txEvent(TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS);
        return true;
    }

    /**
     * Writes one packet: the next one, or with isResend the first one again after a missing ACK.
     */
    public synchronized void transLayerSendData(boolean isResend) {
        if (isResend) {
            // A resend that comes after the ACK, or after giving up, has nothing to do.
            if (txState != TX_WAIT_ACK) {
                return;
            }
            if (++txResends > MAX_RESEND) {
                txState = TX_IDLE;
                txEvent(TRANS_TX_SEND_DAT_OVER_MAX_RETRY);
                return;
            }
            txIndex = 0;
            txState = TX_SENDING;
        } else if (txState != TX_SENDING) {
            return;
        }
        if (!write(txPackets.get(txIndex))) {
            if (++txWriteFailures > MAX_WRITE_FAILURES) {
                txState = TX_IDLE;
                txEvent(TRANS_TX_SEND_DAT_OVER_MAX_RETRY);
            } else {
                protocolManager.appLayerHander.postDelayed(retryWrite, WRITE_RETRY_DELAY_MS);
            }
            return;
        }
        txWriteFailures = 0;
        boolean needAck = (txPackets.get(txIndex)[0] & CTRL_NEED_ACK) != 0;
        if (++txIndex < txPackets.size()) {
            txEvent(TRANS_TX_SEND_DAT_NOT_COMPLETE);
        } else if (needAck) {
            txState = TX_WAIT_ACK;
            txEvent(TRANS_TX_TIMEOUT_TIMING_START);
        } else {
            txState = TX_IDLE;
            txEvent(TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK);
        }
    }

    /**
     * Takes one 20-byte notification: an ACK for the message being sent, or a packet of a message
     * from the device.
     */
    public synchronized void transLayerRecieveBlePkt(Byte[] packet) {
        int ctrl = packet[0] & 0xFF;
        int seq = packet[1] & 0xFF;
        int index = packet[2] & 0xFF;
        int length = packet[3] & 0xFF;
        if ((ctrl & CTRL_ACK) != 0) {
            // Here index holds the status. A failed or unexpected ACK is left to the resend timer.
            if (txState == TX_WAIT_ACK && seq == txSeq && index == ACK_SUCCESS) {
                txState = TX_IDLE;
                txEvent(TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK);
            }
            return;
        }
        if (index == 0) {
            rxMessage.reset();
            rxSeq = seq;
            rxNextIndex = 0;
        }
        if (seq != rxSeq || index != rxNextIndex || length == 0 || length > PAYLOAD_MAX) {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层包序错误，丢弃未完成的消息 seq==" + seq + " index==" + index);
            rxMessage.reset();
            rxNextIndex = -1;
            rxEvent(TRANS_RX_PKT_ERROR);
            return;
        }
        for (int i = 0; i < length; i++) {
            rxMessage.write(packet[HEADER_LEN + i]);
        }
        rxNextIndex++;
        if ((ctrl & CTRL_LAST) == 0) {
            return;
        }
        rxNextIndex = -1;
        boolean needAck = (ctrl & CTRL_NEED_ACK) != 0;
        if (needAck) {
            write(ackPacket(seq));
            if (seq == lastDeliveredSeq) {
                // The device resent a message whose ACK it missed; it is answered, not delivered again.
                return;
            }
        }
        lastDeliveredSeq = needAck ? seq : -1;
        rxQueue.add(rxMessage.toByteArray());
        rxEvent(TRANS_RX_UNPACK_COMPLETE);
    }

    /**
     * Moves the oldest received message into the container; false when none is waiting.
     */
    public synchronized boolean transLayerPullDat(SendDataContainer container) {
        byte[] message = rxQueue.poll();
        if (message == null) {
            return false;
        }
        container.setData(message);
        return true;
    }

    /**
     * The header fields of one packet as text, for the log.
     */
    public static String describeHeader(byte[] packet) {
        if (packet == null || packet.length < HEADER_LEN) {
            return "short packet " + HexUtil.encodeHexStr(packet);
        }
        int ctrl = packet[0] & 0xFF;
        if ((ctrl & CTRL_ACK) != 0) {
            return "ACK seq=" + (packet[1] & 0xFF) + " status=" + (packet[2] & 0xFF);
        }
        return "DATA seq=" + (packet[1] & 0xFF) + " index=" + (packet[2] & 0xFF) + " length=" + (packet[3] & 0xFF)
                + " needAck=" + ((ctrl & CTRL_NEED_ACK) != 0) + " nrt=" + ((ctrl & CTRL_NRT) != 0)
                + " last=" + ((ctrl & CTRL_LAST) != 0) + " version=" + (ctrl & 0x0F);
    }

    private static List<byte[]> split(byte[] message, int seq, boolean needAck, boolean nrt) {
        int count = (message.length + PAYLOAD_MAX - 1) / PAYLOAD_MAX;
        List<byte[]> packets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int length = Math.min(PAYLOAD_MAX, message.length - i * PAYLOAD_MAX);
            byte[] packet = new byte[PACKET_LEN];
            packet[0] = (byte) (VERSION | (needAck ? CTRL_NEED_ACK : 0) | (nrt ? CTRL_NRT : 0)
                    | (i == count - 1 ? CTRL_LAST : 0));
            packet[1] = (byte) seq;
            packet[2] = (byte) i;
            packet[3] = (byte) length;
            System.arraycopy(message, i * PAYLOAD_MAX, packet, HEADER_LEN, length);
            packets.add(packet);
        }
        return packets;
    }

    private static byte[] ackPacket(int seq) {
        byte[] packet = new byte[PACKET_LEN];
        packet[0] = (byte) (CTRL_ACK | VERSION);
        packet[1] = (byte) seq;
        packet[2] = (byte) ACK_SUCCESS;
        return packet;
    }

    private boolean write(byte[] packet) {
        LogUtils.decodeTransLayerHeader(packet, false);
        return protocolManager.onDataToDevice(packet, WRITE_CHANNEL_ID);
    }

    private void txEvent(int event) {
        appLayerCallback.appLayerTxEventHandle(event, txNrt);
    }

    private void rxEvent(int event) {
        appLayerCallback.appLayerRxDatHandle(event);
    }
}
