/*
 * Sits between the app and ProtocolManager for the bike computer. Outgoing commands pass through
 * pushAPPDataToAnalyzer, which blocks most of them until the protocol is ready. Incoming BLE bytes
 * are forwarded to the manager, and the decoded results come back through onAnalyzedData. The
 * protocol becomes ready when a transport-layer version report arrives while isPairedSuccess is
 * true. initProtocol must run first, because it creates the protocolManager that the other methods
 * dereference.
 */
package com.belnolix.devicelib.bikecomputer.protocol;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

/**
 * 码表协议类型
 */
public class BikeComputerProtocol extends CommonProtocol {

    private static final String TAG = BikeComputerProtocol.class.getSimpleName();

    private ProtocolManager protocolManager;

    /**
     * Set only when the transport-layer version arrives and never reset here, so once the protocol
     * is ready it stays ready for the life of this object.
     */
    private boolean isProtocolReady = false; //协议是否准备就绪
    /**
     * Starts true and is only ever set to true here, so the first version report on its own is
     * enough to mark the protocol ready.
     */
    private boolean isPairedSuccess = true; //是否配对成功

    public BikeComputerProtocol() {
    }

    public BikeComputerProtocol(ProtocolDataCallback callBack, DataChangeCallBack dataBack) {
        super(callBack, dataBack);
    }


    @Override
    public void initProtocol() {
        // This object is passed to the manager in both constructor slots, so decoded data and
        // callbacks route back into this class.
        protocolManager = new ProtocolManager(this, this);
        // The controller operation inherited from CommonProtocol is attached before the manager is
        // initialised.
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "手环创建协议对象");
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdId, int key, Object dataToSend) {
        // A blocked command is dropped with only a log entry; the caller gets no signal that it
        // was not sent.
        if (!isInterceptCommand(cmdId, key)) {
            protocolManager.pushAPPDataToAnalyzer(cmdId, key, dataToSend);
            // The pairing flag is raised only after the confirm-password command has actually been
            // handed to the manager.
            if (cmdId == ProtocolMarco.cmd.UPLOAD_SET_CMDID && key == ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY) {
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
                isPairedSuccess = true;
            }
        }
    }

    @Override
    public void onDataToApp(byte[] data, UUID uuid, String bleAddress) {
        protocolManager.onDataToApp(data, uuid, bleAddress);
    }

    @Override
    public void onAnalyzedData(int cmdId, int key, Object informationEntity) {
        // The base class handles each decoded result first; this class then adds its own readiness
        // check.
        super.onAnalyzedData(cmdId, key, informationEntity);
        switch (cmdId) {
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                onParseRecieveGetRtDataHandle(cmdId, key, informationEntity);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID:
                onParseRecieveVersionHandle(key, informationEntity);
                break;
        }
    }

    /**
     * 处理收到的实时上传数据命令
     *
     * @param cmdId
     * @param key
     * @param informationEntity
     */
    private void onParseRecieveGetRtDataHandle(int cmdId, int key, Object informationEntity) {
        switch (key) {
            default:
                break;
        }
    }

    /**
     * 版本类的消息相关
     *
     * @param key
     * @param informationEntity
     */
    private void onParseRecieveVersionHandle(int key, Object informationEntity) {
        switch (key) {
            case ProtocolMarco.key.DOWNLOAD_TRANS_LAYER_VERSION_KEY:
                // The result for this key is unboxed as an int, so it must be a non-null Integer.
                int trLayerversion = (int) informationEntity;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + trLayerversion);
                // A version report received while not paired is logged but leaves the protocol not
                // ready.
                if (isPairedSuccess) {
                    isProtocolReady = true;
                }
                break;
        }
    }

    /**
     * 是否拦截命令的发送
     *
     * @param cmdId 命令id
     * @param key   命令key
     */
    private boolean isInterceptCommand(int cmdId, int key) {
        boolean isIntercept = false;
        // Every outgoing command is logged with its cmdId and key before the check, whether or not
        // it is then blocked.
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdId + "  Key==" + key);
        if (checkIsIntercept(cmdId, key)) {
            isIntercept = true;
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
        }
        return isIntercept;
    }

    /**
     * 是否拦截命令发送
     * 协议未就绪时拦截，但部分命令始终放行
     *
     * @param cmdId
     * @param key
     * @return
     */
    private boolean checkIsIntercept(int cmdId, int key) {
        // Blocking starts out equal to "not ready", and the switch below can only clear it. Once
        // ready, every command passes. Before that, for example, UPLOAD_GET_FILE_DATA_CMDID with
        // the file-list key passes, while any cmdId not listed stays blocked.
        boolean isIntercept = !isProtocolReady;

        switch (cmdId) {
            case ProtocolMarco.cmd.UPLOAD_SET_CMDID:

                switch (key) {
                    // Setting the UTC time is allowed even before the protocol is ready.
                    case ProtocolMarco.key.UPLOAD_SET_UTC_KEY:
                        isIntercept = false;
                        break;
                }
                break;

            case ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID:

                switch (key) {
                    // These four file-data keys are always let through: file list, fetching a
                    // specified file, deleting a file and setting the time zone.
                    case ProtocolMarco.key.UPLOAD_GET_FILE_LIST_KEY:
                    case ProtocolMarco.key.UPLOAD_GET_SPECIFIED_FILE_KEY:
                    case ProtocolMarco.key.UPLOAD_DELETE_FILE:
                    case ProtocolMarco.key.UPLOAD_SET_TIME_ZONE:
                        isIntercept = false;
                        break;
                }
                break;
        }
        return isIntercept;
    }


}
