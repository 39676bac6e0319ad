/*
 * Decodes frames from a scale that uses the older byte format and encodes app settings into frames
 * for it. onDataToApp reads the command byte at index 2 and passes the frame to handleScaleData,
 * which acknowledges it to the device and reports decoded results under cmd 1002 or hands them to
 * OldScaleAnalyzer. The same frame is then checked for a device response code, which is reported
 * under cmd 1003. Outgoing settings come in through pushAPPDataToAnalyzer, are built by
 * ScaleProtocolDecode and are written to "ID_FC00_FC23". initProtocol must run before data
 * arrives, because it creates the analyzer used by commands 3, 5 and 7.
 */
package com.belnolix.devicelib.scale.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.scale.api.entity.EditUserEntity;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.scale.protocol.protocol.OldScaleAnalyzer;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleProtocolDecode;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.List;
import java.util.UUID;

public class OldScaleProtocol extends CommonProtocol {
    private static final String TAG = OldScaleProtocol.class.getSimpleName();

    /**
     * Created in initProtocol and null until then.
     */
    private OldScaleAnalyzer scaleAnalyzer = null;

    public OldScaleProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        super(protocolDataCallback, dataChangeCallBack);
    }

    @Override
    public void initProtocol() {
        scaleAnalyzer = new OldScaleAnalyzer(this);
    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID,String mac) {
        // A frame shorter than three bytes throws ArrayIndexOutOfBoundsException here. Byte 2
        // selects the branch in handleScaleData, and values outside 2 to 7 are ignored there.
        int order = HexUtil.byteArrayToInt(values[2]);
        String valuesStr = HexUtil.encodeHexStr(values);
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传数据==" + valuesStr);

        // Both handlers see every frame, so a frame with a known command byte is still checked for
        // a response code afterwards.
        handleScaleData(values, valuesStr, order);

        handleScaleRespose(valuesStr);
    }

    /**
     * Each handled command answers the scale with an action frame built from the received hex
     * string by protocol_1_6_getActionData.
     */
    private void handleScaleData(byte[] result, String value, int order){
        switch (order) {
            //秤上传数据
            case 2://稳定体重数据
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传稳定体重==" + value);
                // The acknowledgement goes out before decoding. The key passed to onAnalyzedData
                // equals the command byte (2, 4 or 6 in these cases), so listeners can tell the
                // results apart.
                dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");
                onAnalyzedData(1002, 2, ScaleProtocolDecode.protocol_2_2_getStableWeightData(value));
                break;
            case 3://秤脂肪数据数据
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤脂肪数据数据==" + value);
                // For fat, user and history uploads, the acknowledgement is sent only when
                // Utils.High4BitEqualLow4Bit accepts byte 3, and the analyzer receives that same
                // flag either way.
                boolean fat_res = Utils.High4BitEqualLow4Bit(result[3]);
                if (fat_res) {
                    dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");
                }
                scaleAnalyzer.handleFatData(fat_res, value);
                break;
            case 4://秤上传设备信息
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传设备信息==" + value);
                dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");
                ScaleInfo deviceInfo = ScaleProtocolDecode.protocol_2_4_getDeviceInfo(value);
                onAnalyzedData(1002, 4, deviceInfo);
                break;
            case 5: //秤上传用户信息
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传用户信息==" + value);
                boolean user_res = Utils.High4BitEqualLow4Bit(result[3]);
                if (user_res) {
                    dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");
                }
                scaleAnalyzer.handleUserData(user_res, value);
                break;
            case 6:
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传设备时间==" + value);
                dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");
                onAnalyzedData(1002, 6, ScaleProtocolDecode.protocol_2_6_getDeviceTime(value));
                break;
            case 7:
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传历史数据==" + value);
                boolean his_res = Utils.High4BitEqualLow4Bit(result[3]);
                if (his_res) {
                    dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");
                }
                scaleAnalyzer.handleHistoryData(his_res, value);
                break;
        }
    }

    /**
     * Runs on every frame. A code of -1 is treated as "no response"; any other code is reported
     * under cmd 1003 with the code as both key and value.
     */
    private void handleScaleRespose(String value){
        //秤应答
        int resposeCode = ScaleProtocolDecode.protocol_2_2_9_getDeviceResponse(value);
        if (resposeCode != -1) {
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "秤应答码 resposeCode== " + resposeCode);
            onAnalyzedData(1003, resposeCode, resposeCode);
        }
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        // Only cmd 1001 (settings) is handled; other command ids are dropped.
        switch (cmdid){
            case 1001:
                sendSettingInfo(key,object);
                break;
        }
    }

    /**
     * Keys 1 (time) and 3 (unit) match ScaleProtocol's new-format keys, key 2 syncs users and key
     * 5 edits one user. Each object is cast to the type its key expects, so a mismatched object
     * throws ClassCastException, and other keys such as 4 are ignored.
     */
    private void sendSettingInfo(int key, Object object){
        switch (key) {
            case 1://同步时间
                Long time = (Long) object;
                byte[] data = ScaleProtocolDecode.protocol_1_1_setTime(time);
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发同步时间数据");
                onDataToDevice(data, "ID_FC00_FC23");
                break;
            case 2://同步用户信息
                List<BUserInfo> users = (List<BUserInfo>) object;
                List<byte[]> list = ScaleProtocolDecode.protocol_1_2_synUserInfo(users);
                // The user list can encode to several frames, which are written in list order and
                // each logged as hex.
                for (byte[] bs:list){
                    Log.e(TAG,HexUtil.encodeHexStr(bs));
                    LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发同步用户信息数据");
                    onDataToDevice(bs, "ID_FC00_FC23");
                }
                break;
            case 3://设置单位
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发设置单位数据");
                Integer unit = (Integer) object;
                onDataToDevice(ScaleProtocolDecode.protocol_1_3_setDeviceParam(unit), "ID_FC00_FC23");
                break;
            case 5://编辑用户信息
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发设置用户信息数据");
                EditUserEntity userEntity = (EditUserEntity) object;
                // The user and its edit state are encoded into a single frame.
                byte[] userValues = ScaleProtocolDecode.protocol_1_5_ediitUserNumberData(userEntity.getUserInfo(), userEntity.getEditState());
                onDataToDevice(userValues, "ID_FC00_FC23");
                break;
        }
    }
}
