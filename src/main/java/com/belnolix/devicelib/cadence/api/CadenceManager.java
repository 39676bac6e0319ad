/*
 * Single manager for cadence sensors. getInstance builds it once, with a Dispatcher made for
 * DeviceType.Cadence. Decoded results arrive through onAnalyzedData. Real-time cadence results are
 * split into their raw and sport entities and handed to the listener set with
 * setCadenceDataListener. Raw bytes, connection changes and channel-open events cause no action
 * here.
 */
package com.belnolix.devicelib.cadence.api;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.cadence.api.entity.CadenceData;
import com.belnolix.devicelib.cadence.api.interfaces.CadenceListener;
import com.belnolix.devicelib.cadence.protocol.CadenceMarco;

import java.util.UUID;

public class CadenceManager extends Manager {

    /**
     * Only one listener is held; setting another replaces it, and setting null stops delivery.
     */
    private CadenceListener cadenceDataListener;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CadenceManager cadenceManager;

    /**
     * 私有构造器
     *
     * @param dispatcher
     */
    private CadenceManager(Dispatcher dispatcher) {
        super(dispatcher);
    }


    public static CadenceManager getInstance() {
        if (cadenceManager == null) {
            // The dispatcher is created only together with the singleton, so repeated getInstance
            // calls do not create new dispatchers.
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Cadence);
            cadenceManager = new CadenceManager(dispatcher);
        }
        return cadenceManager;
    }

    /**
     * 设置骑行数据的监听器
     */
    public void setCadenceDataListener(CadenceListener cadenceDataListener) {
        this.cadenceDataListener = cadenceDataListener;
    }


    @Override
    public void onDeviceData(byte[] data, UUID uuid, String bleAddress) {

    }

    @Override
    public void onAnalyzedData(int dataType, int subType, Object informationEntity) {
        // Only DOWNLOAD_CMDID is acted on; results with any other dataType are ignored.
        switch (dataType) {
            case CadenceMarco.CmdID.DOWNLOAD_CMDID:
                dispenseCadenceData(subType, informationEntity);
                break;
        }
    }

    @Override
    public void onConnectStateChange(String bleAddress, int connectState) {

    }

    @Override
    public void onOpenSuccessChannel(String bleAddress) {

    }


    /**
     * 分发骑行数据
     *
     * @param subType
     * @param informationEntity
     */
    private void dispenseCadenceData(int subType, Object informationEntity) {
        switch (subType) {
            case CadenceMarco.Key.DOWNLOAD_RT_CADENCE_KEY: //设备上传骑行数据
                // With no listener set, the data is dropped, not kept for later.
                if (cadenceDataListener != null) {
                    // The entity for this key is cast to CadenceData, so it must have that type.
                    CadenceData cadenceData = (CadenceData) informationEntity;
                    cadenceDataListener.onCadenceData(cadenceData.getPrimitivEntity(), cadenceData.getSportEntity());
                }
                break;
        }
    }

}
