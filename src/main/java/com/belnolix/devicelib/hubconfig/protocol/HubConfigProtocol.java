/*
 * Relays a hub's Wi-Fi configuration traffic between the app and a ProtocolManager: outgoing
 * commands pass a readiness gate before reaching the manager, and incoming bytes go to the
 * manager, which reports decoded results back through onAnalyzedData. Until a transport-layer
 * version report arrives while isPairedSuccess is true, only command 7 keys 1 to 12 are let
 * through, and every other command is dropped with a log. Command 8 key 9 replies arrive as
 * numbered packets that are buffered, joined once the last packet arrives, and parsed into
 * ScannedWifiInfo entries by module model before going to the base class. initProtocol must run
 * first, because protocolManager is only created there.
 */
package com.belnolix.devicelib.hubconfig.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiListData;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiModel;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HubConfigProtocol extends CommonProtocol {

    private static final String TAG = HubConfigProtocol.class.getSimpleName();
    /**
     * Created in initProtocol; every forwarding path below dereferences it, so data must not flow
     * before that call.
     */
    private ProtocolManager protocolManager;
    /**
     * Set to true only in onParseRecieveVersionHandle, and nothing in this class sets it back to
     * false.
     */
    private boolean isProtocolReady = false; //判读协议是否准备好,默认是false。没有协议层数据交互它是想是不准备
    /**
     * Starts true and is set to true again when the app sends the confirm-password command, so
     * that a later version report can mark the protocol ready.
     */
    private boolean isPairedSuccess = true; //判读设备是否配对成功
    /**
     * Holds Wi-Fi list packets until the packet whose index equals its total count arrives; it is
     * cleared on a packet with index 0, after the list is assembled, and when the app sends
     * command 7 key 9.
     */
    private List<WifiListData> wifiListDataList = new ArrayList<>();

    public HubConfigProtocol() {
    }

    public HubConfigProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        super(protocolDataCallback, dataChangeCallBack);
    }

    @Override
    public void initProtocol() {
        // The same object is passed as both constructor arguments, and the manager gets the
        // controller operation before its own initProtocol call.
        protocolManager = new ProtocolManager(this,this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "手环创建协议对象");
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        // An intercepted command is not forwarded, and it also skips the flag and buffer updates
        // below.
        boolean interceptData = isInterceptCommand(cmdid, key);
        if (!interceptData) {
            protocolManager.pushAPPDataToAnalyzer(cmdid, key, object);
            if (cmdid==ProtocolMarco.cmd.UPLOAD_SET_CMDID && key==ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY){
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
                isPairedSuccess = true;
            }
            // When the app sends command 7 key 9, any buffered packets are dropped, so the reply
            // is assembled from an empty buffer.
            if (7==cmdid && 9==key){
                //清空wifiListDataList
                wifiListDataList.clear();
            }
        }
    }

    /**
     * 是否拦截此次发送的命令
     * @return
     */
    private boolean isInterceptCommand(int cmdid, int key) {
        boolean isIntercept = false;
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdid + "  Key==" + key);
        isIntercept = checkIsIntercept(cmdid, key);
        if (isIntercept) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
        }

        return isIntercept;
    }

    /**
     * 检查是否拦截
     * @return
     */
    private boolean checkIsIntercept(int cmdid, int key) {
        boolean isIntercept = false;
        //如果此时还没与设备通信握手需要拦截此时的大部分操作
        if (!isProtocolReady) {
            isIntercept = true;
            //针对不需要拦截的处理
            switch (cmdid) {
                // Only keys 0x01 to 0x0c of command 7 pass before readiness; for example, command
                // 7 key 0x0d and any key of command 8 are intercepted.
                case 0x07:
                    switch (key) {
                        case 0x01:
                        case 0x02:
                        case 0x03:
                        case 0x04:
                        case 0x05:
                        case 0x06:
                        case 0x07:
                        case 0x08:
                        case 0x09:
                        case 0x0a:
                        case 0x0b:
                        case 0x0c:
                            isIntercept = false;
                            break;
                    }
                    break;
            }
        } else {
            //已经准备好了，不做拦截

        }
        return isIntercept;
    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID, String mac) {
        //接收数据回调到协议层，由协议层来处理数据
        protocolManager.onDataToApp(values, characterUUID, mac);
    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object object) {
        boolean isIntercept = false;
        // Results are passed to the base class unless the command 8 key 9 case below sets
        // isIntercept.
        switch (cmdid) {
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID://协议层收到推送版本信息
                onParseRecieveVersionHandle(key, object);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID://协议层收到获取实时数据
                onParseRecieveGetRtDataHandle(cmdid,key, object);
                break;
            // Command 8 key 9 goes to the packet handler, which calls the base class itself and
            // only does so once a full list is built; other command 8 keys reach the base class
            // unchanged.
            case 8://协议层收到HUB数据
                if (0x09==key) {
                    isIntercept = true;
                    onParseReceiveHubDataHandle(cmdid, key, object);
                }
                break;
        }
        if (!isIntercept) {
            super.onAnalyzedData(cmdid, key, object);
        }
    }

    /**
     * No key has a case here, so this call has no effect and the data still reaches the base
     * class.
     */
    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {
        switch (key){
            default:
                break;
        }


    }

    /**
     * 手环与APP确认准备好了
     * @param key
     * @param object
     */
    private void onParseRecieveVersionHandle(int key, Object object) {
        switch (key) {
            case ProtocolMarco.key.DOWNLOAD_TRANS_LAYER_VERSION_KEY://返回手环地版本号
                // The cast requires the analyzer to deliver an Integer for this key.
                int trLayerversion = (int) object;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + trLayerversion);
                // Readiness is granted only while the pairing flag is true.
                if (isPairedSuccess) {
                    isProtocolReady = true;
                }
                break;
        }
    }

    /**
     * HUB ＷｉＦｉ相关
     * @param cmdId
     * @param key
     * @param object
     */
    private void onParseReceiveHubDataHandle(int cmdId, int key, Object object) {
        switch (key) {
            case 0x09://WiFi列表
                // A payload that is not WifiListData is ignored, and nothing is forwarded for it.
                if (object instanceof WifiListData) {
                    WifiListData wifiListData = (WifiListData) object;
                    //WiFi列表
                    if (0 == wifiListData.getPkgIndex()) {
                        wifiListDataList.clear();
                    }
                    // A packet is kept only if its model value matches the first buffered packet;
                    // a mismatching packet leaves the switch, so no list is emitted even if that
                    // packet was the last one.
                    if ((wifiListDataList.size() <= 0 || wifiListData.getWifiModel().getVal() == wifiListDataList.get(0).getWifiModel().getVal())) {
                        wifiListDataList.add(wifiListData);
                    } else {
                        break;
                    }
                    // The list is built when the index reaches the total; for example, with
                    // totalPkgNum 2 it completes on the packet with index 2.
                    if (wifiListData.getPkgIndex() == wifiListData.getTotalPkgNum()) {
                        List<ScannedWifiInfo> wifiInfoList = new ArrayList<>();
                        if (wifiListDataList.size() <= 0) {
                            super.onAnalyzedData(cmdId, key, wifiInfoList);
                            break;
                        }

                        // The first packet's model selects the field layout used for every line.
                        WifiModel wifiModel = wifiListDataList.get(0).getWifiModel();

                        StringBuffer stringBuffer = new StringBuffer();
                        for (WifiListData wifiListDataTemp : wifiListDataList) {
                            // Packet texts are joined in arrival order, and empty texts are
                            // skipped.
                            if (!TextUtils.isEmpty(wifiListDataTemp.getScannedWifiInfoStr())) {
                                stringBuffer.append(wifiListDataTemp.getScannedWifiInfoStr());
                            }
                        }
                        wifiListDataList.clear();
                        // Carriage returns are removed so that \r\n and \n line endings split the
                        // same way; "a\r\nb" becomes ["a","b"].
                        String wifiListInfoStrArray[] = stringBuffer.toString().replace("\r", "").split("\n");
                        Log.i(TAG, "接收完WiFi列表， wifiListInfoStrArray.length:" + wifiListInfoStrArray.length + " stringBuffer:" + stringBuffer);
                        // Fewer than three lines means there are no entries, and an empty list is
                        // sent.
                        if (wifiListInfoStrArray != null && wifiListInfoStrArray.length >= 3) {
                            int dataDomainCnt = 0; //域的个数
                            int signalStrengthPercentIndex = 0; //"信号强度"所在的数据域索引，从0开始
                            int ssidIndex = 0; //SSID的索引，从0开始
                            int bssidIndex = 0; //"BSSID"所在的数据域索引，从0开始
                            int signalChannelIndex = 0; //"信号信道"所在的数据域索引，从0开始
                            int authModeIndex = 0; //"认证方式"所在的数据域索引，从0开始
                            int encryptionIndex = 0; //"加密算法"所在的数据域索引，从0开始
                            // Maps each model's comma-separated fields to positions. For G2 and
                            // A21, one field serves as both auth mode and encryption.
                            switch (wifiModel){
                                case G2:
                                case A21:
                                    //channel,ssid,bssid,auth_mode/encryption,rssi
                                    dataDomainCnt = 5;
                                    signalChannelIndex = 0;
                                    ssidIndex = 1;
                                    bssidIndex = 2;
                                    //认证方式与加密算法共用同一个数据域
                                    authModeIndex = 3;
                                    encryptionIndex = 3;
                                    signalStrengthPercentIndex = 4;
                                    break;
                                case D2:
                                    //rssi,ssid,bssid,channel,encryption,auth_mode
                                    dataDomainCnt = 6;
                                    signalStrengthPercentIndex = 0;
                                    ssidIndex = 1;
                                    bssidIndex = 2;
                                    signalChannelIndex = 3;
                                    encryptionIndex = 4;
                                    authModeIndex = 5;
                                    break;
                                // Models without a layout get an empty list, and the method
                                // returns immediately.
                                default:
                                    //暂时返回空列表
                                    super.onAnalyzedData(cmdId, key, wifiInfoList);
                                    return;
                            }
                            for (int i = 3; i < wifiListInfoStrArray.length; i++) {
                                if (!TextUtils.isEmpty(wifiListInfoStrArray[i])) {
                                    String[] wifiInfoStrArray = wifiListInfoStrArray[i].split(",");
                                    // Lines with fewer fields than the layout needs are skipped,
                                    // and extra fields are ignored. String.split drops trailing
                                    // empty fields, so "1,a,b,," counts as three.
                                    if (wifiInfoStrArray == null || wifiInfoStrArray.length < dataDomainCnt) {
                                        Log.i(TAG, "解析WiFi列表 " + wifiListInfoStrArray[i] + "数据域个数不对.");
                                        continue;
                                    }
                                    Integer signalChannel = null;
                                    try {
                                        // A channel that is not an integer causes the whole line
                                        // to be skipped.
                                        signalChannel = Integer.parseInt(wifiInfoStrArray[signalChannelIndex]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.i(TAG, "解析WiFi列表 " + wifiListInfoStrArray[i] + "信道格式有误.");
                                        continue;
                                    }
                                    Integer signalStrengthPercent = null;
                                    try {
                                        // The percent sign is stripped before parsing, so "78%"
                                        // becomes 78; a non-integer value causes the line to be
                                        // skipped.
                                        signalStrengthPercent = Integer.parseInt(wifiInfoStrArray[signalStrengthPercentIndex].replace("%", ""));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.i(TAG, "解析WiFi列表 " + wifiListInfoStrArray[i] + "信号强度格式有误.");
                                        continue;
                                    }
                                    ScannedWifiInfo scannedWifiInfo = new ScannedWifiInfo(
                                            signalChannel,
                                            wifiInfoStrArray[ssidIndex],
                                            wifiInfoStrArray[bssidIndex],
                                            WifiStaInfo.AuthMode.getAuthMode(wifiInfoStrArray[authModeIndex]),
                                            WifiStaInfo.EncryptionAlgorithm.getEncryptionAlgorithm(wifiInfoStrArray[encryptionIndex]),
                                            signalStrengthPercent
                                    );
                                    // Entries that fail ScannedWifiInfo.isValid are logged and
                                    // left out.
                                    if (ScannedWifiInfo.isValid(scannedWifiInfo)) {
                                        wifiInfoList.add(scannedWifiInfo);
                                    } else {
                                        Log.i(TAG, "解析WiFi列表 i:" + i + "  wifiListInfoStrArray[i]:" + wifiListInfoStrArray[i] + " scannedWifiInfo " + scannedWifiInfo + "不合法.");
                                    }
                                }
                            }
                            Log.i(TAG, "解析完WiFi列表。wifiInfoList.size:" + (wifiInfoList != null ? wifiInfoList.size() : 0));
                            // The list goes to the base class, and may be empty if every line was
                            // skipped.
                            super.onAnalyzedData(cmdId, key, wifiInfoList);
                        } else {
                            // Fewer than three lines still sends an empty list, so listeners get a
                            // reply.
                            super.onAnalyzedData(cmdId, key, wifiInfoList);
                        }
                    }
                }
                break;
        }

    }

}
