package com.belnolix.devicelib.base.protocol.applayer;

import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.base.protocol.interfaces.ClearHistoryDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.BleDecodeNrtData;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Application layer: queues the packets BleEncodeData builds for the transport layer, and decodes
 * each packet received from the device. A received packet is [cmdid][version 0x1_] followed by
 * key items [key][type][value length][value...]; each item goes to onParseRecieveData, history and
 * file items through BleDecodeNrtData.
 */
public class AppLayerGroupData implements ClearHistoryDataCallback {

    private static final String TAG = AppLayerGroupData.class.getSimpleName();

    private static final int PACKET_HEADER_LEN = 2;
    private static final int KEY_HEADER_LEN = 3;
    private static final int KEY_TYPE_Pos = 3;
    private static final int VERSION_MSK = 0xF0;
    /**
     * Type bits of an outgoing item: 1 asks the device to confirm, 2 asks it for data. Either way
     * the transport layer waits for the device's ACK.
     */
    private static final int ACK_TYPE_MSK = 0x03;

    /**
     * Receives every decoded item, then one completion call per parsed packet.
     */
    public interface ParseRecieveDataCallback {
        void onParseRecieveDataComplete();

        void onParseRecieveData(int cmdid, int key, Object object);
    }

    private final LinkedList<SendDataContainer> sendQueue = new LinkedList<>();
    private final SendDataContainer receiveDataContainer = new SendDataContainer();
    private final BleDecodeNrtData bleDecodeNrtData = new BleDecodeNrtData();
    private ParseRecieveDataCallback parseRecieveDataCallback;

    public void setParseRecieveDataCallback(ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
        bleDecodeNrtData.setParseRecieveDataCallback(parseRecieveDataCallback);
    }

    /**
     * Queues the first len bytes of bytes as one packet to send.
     */
    public void appLayerEncodeDat(byte[] bytes, int len) {
        byte[] packet = Arrays.copyOf(bytes, len);
        int cmdid = packet[0];
        if (cmdid == ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID) {
            Array.isGettingNrtData = true;
        }
        boolean nrtDat = cmdid == ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID
                || cmdid == ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID;
        sendQueue.add(new SendDataContainer(packet, (packet[KEY_TYPE_Pos] & ACK_TYPE_MSK) != 0, nrtDat));
    }

    /**
     * The oldest queued packet, or null when none is waiting.
     */
    public SendDataContainer getAppLayerData() {
        return sendQueue.poll();
    }

    /**
     * The container the transport layer fills before parseReceiveData runs.
     */
    public SendDataContainer getReceiveDataContainer() {
        return receiveDataContainer;
    }

    /**
     * Decodes the packet in the receive container. A packet with another protocol version is
     * dropped, and so is an item whose value runs past the end, with the items after it.
     */
    public void parseReceiveData() {
        try {
            byte[] raw = receiveDataContainer.getData();
            int[] buf = new int[raw.length];
            for (int i = 0; i < raw.length; i++) {
                buf[i] = raw[i] & 0xFF;
            }
            if (buf.length < PACKET_HEADER_LEN || (buf[1] & VERSION_MSK) != ProtocolMarco.HeadrTail.PROTOCOL_VERSION) {
                LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "应用层数据版本错误 data==" + HexUtil.encodeHexStr(raw));
                return;
            }
            int offset = PACKET_HEADER_LEN;
            while (offset + KEY_HEADER_LEN <= buf.length) {
                int len = buf[offset + 2];
                if (offset + KEY_HEADER_LEN + len > buf.length) {
                    LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "应用层数据长度错误 data==" + HexUtil.encodeHexStr(raw));
                    break;
                }
                dispatch(buf[0], buf, offset, len);
                offset += KEY_HEADER_LEN + len;
            }
        } finally {
            parseRecieveDataCallback.onParseRecieveDataComplete();
        }
    }

    private void dispatch(int cmdid, int[] buf, int offset, int len) {
        int key = buf[offset];
        int value = offset + KEY_HEADER_LEN;
        switch (cmdid) {
            case ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID:
            case ProtocolMarco.cmd.DOWNLOAD_FILE_DATA_CMDID:
                bleDecodeNrtData.DecodePublicGetNrtDataCmdid(cmdid, buf, offset, len);
                return;
            case ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID:
                // Live steps (4 bytes) and step frequency (2 bytes).
                if (key == ProtocolMarco.key.DOWNLOAD_RT_STEP_FREQUENCY_KEY && len >= 6) {
                    Array.RtStepFrequencyData stepFrequencyData = new Array.RtStepFrequencyData();
                    stepFrequencyData.currentTotalSteps = (int) readNumber(buf, value, 4);
                    stepFrequencyData.stepFrequency = (int) readNumber(buf, value + 4, 2);
                    parseRecieveDataCallback.onParseRecieveData(cmdid, key, stepFrequencyData);
                    return;
                }
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                // Support: the reminder field, then the save-data field.
                if (key == ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY && len >= 2) {
                    Array.deviceSurport.RemindField = buf[value];
                    Array.deviceSurport.SaveDataField = buf[value + 1];
                    parseRecieveDataCallback.onParseRecieveData(cmdid, key, new DeviceSupportEntity(buf[value], buf[value + 1]));
                    return;
                }
                // The last synced clock, in the local seconds the app sent with 1/8.
                if (key == ProtocolMarco.key.DOWNLOAD_LAST_SYNC_UTC_KEY && len >= 4) {
                    parseRecieveDataCallback.onParseRecieveData(cmdid, key, readNumber(buf, value, 4));
                    return;
                }
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID:
                if (key == ProtocolMarco.key.DOWNLOAD_TRANS_LAYER_VERSION_KEY && len >= 1) {
                    parseRecieveDataCallback.onParseRecieveData(cmdid, key, buf[value]);
                    return;
                }
                break;
        }
        LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "未处理的数据 cmdid==" + cmdid + " key==" + key + " len==" + len);
    }

    private static long readNumber(int[] buf, int from, int count) {
        return HexUtil.byteIntArrayToLong(Arrays.copyOfRange(buf, from, from + count));
    }

    @Override
    public void onClearHistoryData(int cmdId, int key, Object obj) {
        bleDecodeNrtData.onClearHistoryData(cmdId, key, obj);
    }

    /**
     * After a link loss during a history transfer, hands on what has arrived so far as if the end
     * frame had come.
     */
    public void parseRecieveNrtDataWhenBleDisconnect() {
        if (Array.isGettingNrtData) {
            bleDecodeNrtData.DecodePublicGetNrtDataCmdid(ProtocolMarco.cmd.DOWNLOAD_GET_NRT_DAT_CMDID,
                    new int[]{ProtocolMarco.key.DOWNLOAD_NRT_END_KEY, 0, 0}, 0, 0);
        }
    }
}
