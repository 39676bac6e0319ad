/*
 * Runs the app side of a layered Bluetooth protocol. Outgoing commands are encoded by
 * BleEncodeData, packed by AppLayerGroupData and handed one unit at a time to
 * TransLayerDataProcess. Incoming packets go the other way: from the transport layer up to the app
 * layer parser, and on to onAnalyzedData. Each step between layers is a message posted to a
 * Handler on the main looper, so layer work runs in order on one thread and is driven by
 * transport-layer events. The shared sendDataContainer is null whenever no app-layer unit is held
 * for the transport layer. initProtocol must run first, since the layer objects are null until
 * then.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.EncodeDataType;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙协议分层，协议管理器，只是完成协议层的创建使用
 */
public class ProtocolManager extends CommonProtocol
{

    private static final String TAG = ProtocolManager.class.getSimpleName();

    /**
     * 通知传输层，重发传输层数据，处理传输层发送不成功的情况
     */
    public final int BLEPM_SEND_TRANS_LAYER_DAT_PKT_AGAIN_EVT = 8;

    /**
     * 通知传输层，可重发应用层的数据到传输层
     */
    public final int BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT = 9;

    /**
     * 应用层，将应用层数据传输层通知信息
     */
    public final int BLEPM_PUSH_DAT_TO_TRANS_LAYER = 10;

    /**
     * 通知应用层从传输层拉取数据
     */
    public final int BLEPM_PULL_DATA_FROM_TRANS_LAYER = 11;


    /**
     * 保存协议数据编码对象
     */
    private BleEncodeData bleEncodeData = null;
    /**
     * 保存应用层对象
     */
    private AppLayerGroupData appLayerGroupData = null;
    /**
     * 保存传输层对象
     */
    private TransLayerDataProcess transLayerDataProcess = null;

    /**
     * 保存当前要进行发送的数据容器
     */
    private SendDataContainer sendDataContainer = null;
    /**
     * 发送消息处理
     */
    public Handler appLayerHander;
    /**
     * 传输层回调函数
     */
    private TransLayerDataProcess.AppLayerCallback appLayerCallback;

    /**
     * 数据整合界面传递过来的回调函数
     */
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback;
    /**
     * 体重数据回调
     */
    private AppLayerGroupData.ParseRecieveDataCallback scaleParsedDataCallback;


    public ProtocolManager(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack)
    {
        super(protocolDataCallback, dataChangeCallBack);
        // The layer objects stay null until init(true) builds them, so nothing that touches them
        // may run before initProtocol.
        bleEncodeData = null;
        appLayerGroupData = null;
        transLayerDataProcess = null;
        sendDataContainer = null;

        // Bound to the main looper, so every branch of the switch below runs on the main thread,
        // one message at a time. The code travels in arg1, and a code with no case does nothing.
        appLayerHander = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.arg1)
                {
                    case BLEPM_PUSH_DAT_TO_TRANS_LAYER:
                        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "响应发送数据到传输层消息");
                        // A null container means the previous unit was taken by the transport
                        // layer, so the next one is fetched from the app layer. If that fetch
                        // yields null too, nothing is sent.
                        if (sendDataContainer == null)
                        {
                            LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输容器为空---将应用层数据包的第一包传入传输层");
                            //将应用层数据发送到传输层
                            sendDataContainer = appLayerGroupData.getAppLayerData();
                        }

                        if (sendDataContainer != null)
                        {
                            // A true result drops the container, so the next push message fetches
                            // a new unit. On false the container is kept and offered to the
                            // transport layer again on the next push message.
                            if (transLayerDataProcess.transLayerReceiveAppLayerData(sendDataContainer))
                            {
                                LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输容器清空------");
                                sendDataContainer = null;
                            }
                        }
                        break;
                    case BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT:

                        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "响应消息，传输层发送新消息");

                        // False sends the next packet. The resend branch below passes true
                        // instead; it runs after the send timeout timer fires.
                        transLayerDataProcess.transLayerSendData(false);
                        break;
                    case BLEPM_SEND_TRANS_LAYER_DAT_PKT_AGAIN_EVT:

                        LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "响应消息，传输层重发消息");
                        transLayerDataProcess.transLayerSendData(true);
                        break;
                    case BLEPM_PULL_DATA_FROM_TRANS_LAYER:
                        appLayerPullDatFromTransLayer();
                        break;
                }
            }
        };

        // 传输层回调
        appLayerCallback = new TransLayerDataProcess.AppLayerCallback()
        {
            @Override
            public void appLayerTxEventHandle(int event, boolean isNrtDat)
            {
                // Transmit events from the transport layer are turned into handler messages in
                // transLayerTxEventHandle.
                transLayerTxEventHandle(event, isNrtDat);
            }

            @Override
            public void appLayerRxDatHandle(int event)
            {
                transLayerRxEventHandle(event);
            }
        };

        parseRecieveDataCallback = new AppLayerGroupData.ParseRecieveDataCallback()
        {
            @Override
            public void onParseRecieveDataComplete()
            {
                onParseRecieveDataCompleteHandle();
            }

            @Override
            public void onParseRecieveData(int cmdid, int key, Object object)
            {
                // Each parsed field is handed on to onAnalyzedData together with its cmdid and
                // key.
                onAnalyzedData(cmdid, key, object);
            }
        };

    }

    /**
     * 接收底层发送数据接口，并通知处理
     *
     * @param values
     */
    @Override
    public void onDataToApp(byte[] values, UUID characterUUID, String mac)
    {
        // Device bytes go straight to the transport layer; the characteristic UUID and mac are not
        // used here.
        receiveDeviceDataToTransLayer(values);
    }

    /**
     * 将应用层接收到的数据传入协议内部
     *
     * @param cmdid
     * @param key
     * @param object
     */
    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object)
    {
        // For a history-data request, the cached history for that cmdid and key is cleared before
        // the new request is encoded.
        if (checkIsHistoryDataRequest(cmdid, key, object))
        {
            clearHistoryCache(cmdid, key, object);
        }
        pushDataToAppLayer(cmdid, key, object);
    }

    /**
     * 初始化协议夹层对象
     */
    @Override
    public void initProtocol()
    {
        init(true);
    }

    /**
     * 清除历史保存的特定的缓存
     *
     * @param cmdId
     * @param key
     */
    @Override
    public void clearHistoryCache(int cmdId, int key, Object object)
    {
        // Before initProtocol the app layer is null, and the clear is skipped.
        if (appLayerGroupData != null)
        {
            appLayerGroupData.onClearHistoryData(cmdId, key, object);
        }
    }

    /**
     * 夹层变量初始化
     *
     * @param isInitData
     */
    private void init(boolean isInitData)
    {
        // The protocol timer is stopped whether or not isInitData is set; with a false flag, that
        // is all this method does.
        BleTimerUtil.stopProtocolTimer(30);
        if (isInitData)
        {
            LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "协议初始化");
            sendDataContainer = null;
            bleEncodeData = new BleEncodeData();
            appLayerGroupData = new AppLayerGroupData();
            // The transport layer receives this manager and the controller operation. Its callback
            // and the parser callback are attached right after, so events and parsed fields reach
            // this class.
            transLayerDataProcess = new TransLayerDataProcess(this,super.controllerOperation);
            transLayerDataProcess.setAppLayerCallback(appLayerCallback);
            appLayerGroupData.setParseRecieveDataCallback(parseRecieveDataCallback);
        }
    }

    /**
     * 分割输入的列表，交予应用层
     *
     * @param dataTypeList 需要进行分割的列表
     */
    private void splitListEncodeDataToAppLayer(List<EncodeDataType> dataTypeList)
    {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "数据打包到应用层，要打包数据==" + dataTypeList.toString());
        // 将应用层打包
        for (int i = 0; i < dataTypeList.size(); i++)
        {
            // Each item is passed to the app layer with its length before any push is triggered.
            // For a list of three items, three appLayerEncodeDat calls come first.
            appLayerGroupData.appLayerEncodeDat(dataTypeList.get(i).getBytes(), dataTypeList.get(i).getDataLegth());
        }
        // A push message is only sent while nothing is held. Otherwise the items are left for a
        // later push message, which the transport-layer success events send.
        if (sendDataContainer == null)
        {
            LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "发送容器为空，可将数据发送到传输层");
            Message msg = appLayerHander.obtainMessage();
            msg.arg1 = BLEPM_PUSH_DAT_TO_TRANS_LAYER;
            appLayerHander.sendMessage(msg);
        }
        else
        {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "发送容器不为空，无法将数据发送到传输层");
        }
    }

    /**
     * 将APP限制的数据推送到应用层协议
     *
     * @param cmdid
     * @param key
     * @param object
     */
    private void pushDataToAppLayer(int cmdid, int key, Object object)
    {
        List<EncodeDataType> dataTypeList = null;
        // The cmdid picks the encoder. An unknown cmdid leaves the list null and nothing is sent.
        // Encoding runs on the caller's thread, while splitting and sending are posted to the
        // main-thread handler.
        switch (cmdid)
        {
            case ProtocolMarco.cmd.UPLOAD_SET_CMDID:
                dataTypeList = bleEncodeData.encodePublicCtrlData(key, object);
                break;
            case ProtocolMarco.cmd.UPLOAD_ANDRIOD_MSG_CMDID:
                dataTypeList = bleEncodeData.encodePublicAndroidInfoData(key, object);
                break;
            case ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID:
                dataTypeList = bleEncodeData.encodePublicGetData(key);
                break;
            case ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID:
                dataTypeList = bleEncodeData.encodePublicGetNrtData(key);
                break;
            case ProtocolMarco.cmd.UPLOAD_GET_SACLE_DAT_CMDID:
                dataTypeList = bleEncodeData.encodePublicScaleCommandData(key, object);
                break;
            case ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID:
                dataTypeList = bleEncodeData.encodePublicAccessFileData(key, object);
                break;
        }
        if (dataTypeList != null)
        {
            // A final copy is needed so the anonymous Runnable can capture the list.
            final List<EncodeDataType> finalDataTypeList = dataTypeList;
            appLayerHander.post(new Runnable()
            {
                @Override
                public void run()
                {
                    splitListEncodeDataToAppLayer(finalDataTypeList);//发送该数据
                }
            });
        }

    }

    /**
     * 接收设备发送过来的数据内容，并且通知传输层来进行处理
     *
     * @param data
     */
    private void receiveDeviceDataToTransLayer(byte[] data)
    {
        // 对接收到的数据进行分解处理,将收到的数据放到一定的数据类型里面
        Byte[] bytes = new Byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // The packet is copied into a fixed 20-byte buffer. A 12-byte packet fills bytes 0 to 11
        // and leaves 12 to 19 at 0x00; a 25-byte packet loses its last 5 bytes.
        int length = Math.min(data.length, bytes.length);
        for (int i = 0; i < length; i++)
        {
            bytes[i] = data[i];
        }
        // Logging reads the raw array, not the padded copy.
        LogUtils.decodeTransLayerHeader(data, true);
        transLayerDataProcess.transLayerRecieveBlePkt(bytes);
    }

    /**
     * 应用层从传输层拉取数据
     */
    private void appLayerPullDatFromTransLayer()
    {
        // 从传输层拉取数据
        if (transLayerDataProcess.transLayerPullDat(appLayerGroupData.getReceiveDataContainer()))
        {
            // Parsing only starts when the transport layer has filled the app layer's receive
            // container. The parse-complete callback posts another pull message, so pull and parse
            // repeat until a pull returns false.
            appLayerGroupData.parseReceiveData();
        }

    }

    /**
     * 应用层回调函数处理在事件管理处理
     */
    private void transLayerTxEventHandle(int event, boolean isNrtDat)
    {
        // Values with no case, such as 2, are ignored.
        Message msg = appLayerHander.obtainMessage();
        switch (event)
        {
            case TransLayerDataProcess.TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送数据类型完成，发送下一条数据----TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS");
                // This case and the not-complete case both make the transport layer send its next
                // packet, rather than take a new app-layer unit.
                msg.arg1 = BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT;
                appLayerHander.sendMessage(msg);
                break;
            case TransLayerDataProcess.TRANS_TX_TIMEOUT_TIMING_START:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "定时检查传输层大包数据发送是否成功----TRANS_TX_TIMEOUT_TIMING_START");
                // The timeout is 500 ms for non-real-time data and 1000 ms otherwise. If it
                // expires before the ACK case stops it, a resend message makes the transport layer
                // send the data again.
                BleTimerUtil.startTimerMsg(new TimerEventType(31, 1,getMacAddress()), isNrtDat ? 500 : 1000, false, new TimerEventCallback()
                {
                    @Override
                    public void onTimeCallback()
                    {
                        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "定时检查传输层数据发送 时间到，数据发送不成功----发送消息重发数据");
                        Message message = appLayerHander.obtainMessage();
                        message.arg1 = BLEPM_SEND_TRANS_LAYER_DAT_PKT_AGAIN_EVT;
                        appLayerHander.sendMessage(message);
                    }
                });
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK:
                // No ACK is awaited here, so the next app-layer unit can be pushed straight away.
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送数据成功，发送消息将应用层数据发送到传输层----TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK");
                msg.arg1 = BLEPM_PUSH_DAT_TO_TRANS_LAYER;
                appLayerHander.sendMessage(msg);
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_NOT_COMPLETE:
                LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送数据类型未完成，发送下一包数据----TRANS_TX_SEND_DAT_NOT_COMPLETE");
                msg.arg1 = BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT;
                appLayerHander.sendMessage(msg);
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK:
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送大包数据成功，收到ACK，发送消息可将应用层数据发送到传输层----TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK");
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "停止大包数据发送是否成功定时任务");
                // The stop builds a timer event with the same values and mac address as the start,
                // so the pending resend is cancelled before the next unit is pushed.
                BleTimerUtil.stopTimerMsg(new TimerEventType(31, 1,getMacAddress()));
                msg.arg1 = BLEPM_PUSH_DAT_TO_TRANS_LAYER;
                appLayerHander.sendMessage(msg);
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_OVER_MAX_RETRY: // 数据输出次数超过最大数
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, BleConstanst.BLE_PROTOCOL_APP2DEV + "数据输出次数超过最大数，断开连接");
                // Once retries run out, the link is dropped instead of resending.
                controllerOperation.disconnect(true);
                break;
        }
    }

    /**
     * 传输层的底层的接收数据可以到应用层来进行数据处理
     *
     * @param event
     */
    private void transLayerRxEventHandle(int event)
    {
        Message msg = appLayerHander.obtainMessage();
        // Only a finished unpack is acted on; any other receive event is ignored.
        switch (event)
        {
            case TransLayerDataProcess.TRANS_RX_UNPACK_COMPLETE: // 传输层解包完成
                msg.arg1 = BLEPM_PULL_DATA_FROM_TRANS_LAYER;
                appLayerHander.sendMessage(msg);
                break;
        }
    }


    /**
     * 应用层的数据解析完毕后的消息响应
     */
    private void onParseRecieveDataCompleteHandle()
    {
        // Once a unit is parsed, this asks the transport layer for the next one, which keeps the
        // pull-and-parse loop going.
        Message msg = appLayerHander.obtainMessage();
        msg.arg1 = BLEPM_PULL_DATA_FROM_TRANS_LAYER;
        appLayerHander.sendMessage(msg);
    }



    public void getSyschDataWhenDisconnect()
    {
        // Needs initProtocol first, since the app layer is null until then.
        appLayerGroupData.parseRecieveNrtDataWhenBleDisconnect();
    }

    public AppLayerGroupData.ParseRecieveDataCallback getScaleParsedDataCallback()
    {
        return scaleParsedDataCallback;
    }

    public void setScaleParsedDataCallback(AppLayerGroupData.ParseRecieveDataCallback scaleParsedDataCallback)
    {
        this.scaleParsedDataCallback = scaleParsedDataCallback;
    }
    private String macAddress;

    /**
     * The send timeout timer is started and stopped under this value, so it needs to be set before
     * data is sent.
     */
    public String getMacAddress()
    {
        return macAddress;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }
}
