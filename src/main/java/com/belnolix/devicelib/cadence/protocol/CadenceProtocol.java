/*
 * Feeds each cadence notification through a CadenceModel and forwards the parsed packet and the
 * computed rates upward, tagged with CadenceMarco's download id and key. initProtocol must run
 * first to create the model; calling it again replaces the model and drops its stored packet.
 */
package com.belnolix.devicelib.cadence.protocol;

import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.cadence.api.entity.CadenceData;
import com.belnolix.devicelib.cadence.api.entity.CadencePrimitivEntity;
import com.belnolix.devicelib.cadence.api.entity.CadenceSportEntity;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

public class CadenceProtocol extends CommonProtocol {
    private static final String TAG = CadenceProtocol.class.getSimpleName();
    private CadenceModel cadenceModel = null;  //踏频、车速 解析类
    @Override
    public void initProtocol() {
        cadenceModel = new CadenceModel();
    }

    @Override
    public void onDataToApp(byte[] bytes, UUID characterUUID, String macAddress) {
        // Null bytes, and bytes that arrive before initProtocol, are dropped without any
        // notification.
        if (bytes != null && cadenceModel != null) {
            //分析数据
            CadenceSportEntity sportInfo = cadenceModel.handleCadenceData(bytes);
            // Read after handleCadenceData, so it holds the packet just parsed. The notification
            // is still sent when sportInfo is null, as it is on the first packet.
            CadencePrimitivEntity cadenceInfo = cadenceModel.getLastData();
            if(cadenceInfo != null){
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "踏频数据"+cadenceModel.getLastData().toString());
            }
            CadenceData cadenceData = new CadenceData(cadenceInfo, sportInfo);
            //通知应用层数据
            onAnalyzedData(
                    CadenceMarco.CmdID.DOWNLOAD_CMDID, //数据所属ID
                    CadenceMarco.Key.DOWNLOAD_RT_CADENCE_KEY, //数据关键字
                    cadenceData); //数据
        }
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {

    }
}
