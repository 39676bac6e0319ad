/*
 * Base for device protocols; it holds the callbacks a Dispatcher injects and routes data between
 * them. Incoming bytes go first to the data callback and then to onDataToApp. Parsed results pass
 * through onAnalyzedData, which picks out transport layer version reports for the version callback
 * before handing every result on. Encoded output leaves through onDataToDevice to the
 * DataChangeCallBack. Subclasses supply initProtocol, which a Dispatcher runs again after each
 * disconnect.
 */
package com.belnolix.devicelib.base.protocol;

import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;

import java.util.UUID;

public abstract class CommonProtocol implements ProtocolDataCallback, DataChangeCallBack, GetDeviceVersionCallback{


    public static final int NEW_PROTOCOL = 1;
    public static final int OLD_PROTOCOL = 2;

    /**
     * Defaults to NEW_PROTOCOL; setProtocolType accepts any int without checking.
     */
    protected int protocolType = NEW_PROTOCOL;

    protected ProtocolDataCallback protocolDataCallback;
    protected DataChangeCallBack dataChangeCallBack;

    protected GetDeviceVersionCallback getDeviceVersionCallback;

    protected ControllerOperation controllerOperation;

    public CommonProtocol() {

    }

    public CommonProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        this.protocolDataCallback = protocolDataCallback;
        this.dataChangeCallBack = dataChangeCallBack;
    }

    public abstract void initProtocol();

    /**
     * Only the command id decides; key and object are ignored, so any key under either history
     * upload command counts.
     */
    protected boolean checkIsHistoryDataRequest(int cmdId, int key, Object object) {
        if(cmdId == ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID || cmdId == ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID) {
            return true;
        }
        return false;
    }

    /**
     * All three conditions must hold, and the Integer check guards the unboxing cast in
     * onAnalyzedData. A version packet with a non-Integer payload is passed on only as ordinary
     * data.
     */
    protected boolean checkIsDeviceVersionData(int cmdId, int key, Object object) {
        if(cmdId == ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID && key == ProtocolMarco.key.DOWNLOAD_TRANS_LAYER_VERSION_KEY && object instanceof Integer) {
            return true;
        }
        return false;
    }

    /**
     * Empty by default; a subclass may override it.
     */
    protected void clearHistoryCache(int cmdId, int key, Object object){}

    public int getProtocolType() {
        return protocolType;
    }
    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }
    /**
     * Only OLD_PROTOCOL counts as old, so 0 or any unknown value reads as new.
     */
    public boolean isNewProtocol() {
        return protocolType  !=  OLD_PROTOCOL;
    }

    public void setProtocolDataCallback(ProtocolDataCallback protocolDataCallback) {
        this.protocolDataCallback = protocolDataCallback;
    }

    public void setDataChangeCallBack(DataChangeCallBack dataChangeCallBack) {
        this.dataChangeCallBack = dataChangeCallBack;
    }
    public void setControllerOperation(ControllerOperation controllerOperation) {
        this.controllerOperation = controllerOperation;
    }
    public void setGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback) {
        this.getDeviceVersionCallback = getDeviceVersionCallback;
    }

    @Override
    public void onDeviceData(byte[] values, UUID characterUUID, String mac) {
        if(protocolDataCallback != null) {
            protocolDataCallback.onDeviceData(values, characterUUID, mac);
        }
        onDataToApp(values, characterUUID, mac);
    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object object) {
        // The version callback fires before the general callback, so the version is already
        // reported when the packet itself is delivered.
        if(checkIsDeviceVersionData(cmdid, key, object)){
            onGetDeviceVersion((Integer)object);
        }
        if(protocolDataCallback != null) {
            protocolDataCallback.onAnalyzedData(cmdid, key, object);
        }
    }

    @Override
    public boolean onDataToDevice(byte[] values, String uuidID) {
        // Requires setDataChangeCallBack to have run first; the Dispatcher constructor sets it.
        return dataChangeCallBack.onDataToDevice(values, uuidID);
    }

    @Override
    public void onGetDeviceVersion(int version) {
        if(getDeviceVersionCallback != null) {

            getDeviceVersionCallback.onGetDeviceVersion(version);
        }
    }

}
