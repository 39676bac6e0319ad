/*
 * Routes scale traffic either to a ProtocolManager for the newer format or to an OldScaleProtocol
 * for the older one, choosing on each call through isNewProtocol(). initProtocol builds both
 * handlers with this object as their callbacks, so their results and outgoing frames come back
 * through it, and it must run first. For the newer format, only settings cmd 1001 is translated
 * into ProtocolManager command and key constants.
 */
package com.belnolix.devicelib.scale.protocol;

import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleProtocolDecode;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

/**
 * <p>秤协议处理，按新旧协议分别转发</p>
 */
public class ScaleProtocol extends CommonProtocol {

    private static final String TAG = ScaleProtocol.class.getSimpleName();
    private ProtocolManager protocolManager = null;
    private OldScaleProtocol oldProtocol = null;
    @Override
    public void initProtocol() {
        protocolManager = new ProtocolManager(this, this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL,"称创建协议对象");
        oldProtocol = new OldScaleProtocol(this,this);
        oldProtocol.initProtocol();
    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID,String mac) {
        // The format is checked per frame, so each frame follows whichever protocol is current
        // when it arrives.
        if(isNewProtocol()){
            protocolManager.onDataToApp(values,characterUUID,mac);
        }else{
            oldProtocol.onDataToApp(values,characterUUID,mac);
        }
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        if(isNewProtocol()){
            switch (cmdid) {
                case 1001:
                    groupNewProtocolCommond(key,object);
                    break;
            }
        }else{
            oldProtocol.pushAPPDataToAnalyzer(cmdid,key,object);
        }
    }


    /**
     * Keys 1 and 3 match the old protocol's time and unit keys. Keys 40 (weight mode) and 41
     * (history fetch) exist only here, while keys 2 and 5 have no mapping and are ignored. Unit,
     * mode and history are sent as scale data payloads built by ScaleProtocolDecode; the time
     * object is passed on unchanged.
     */
    private void groupNewProtocolCommond(int key, Object object){
        switch (key) {
            case 1://同步时间
                protocolManager.pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_UTC_KEY, object);
                break;
            case 3://设置单位
                Integer unit = (Integer) object;
                protocolManager.pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_SACLE_DAT_CMDID, ProtocolMarco.key.UPLOAD_SACALE_SET_DATA_KEY, ScaleProtocolDecode.setDeviceUnit(unit));
                break;
            case 41://获取历史数据
                protocolManager.pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_SACLE_DAT_CMDID,ProtocolMarco.key.UPLOAD_SACALE_SET_DATA_KEY,ScaleProtocolDecode.historyBytes());
                break;
            case 40://设置称重模式
                Integer mode = (Integer) object;
                protocolManager.pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_SACLE_DAT_CMDID,ProtocolMarco.key.UPLOAD_SACALE_SET_DATA_KEY,ScaleProtocolDecode.setWeightMode(mode));
                break;
        }
    }
}
