/*
 * Listener for old-protocol scale events, each tagged with the device MAC: a stable weight as a
 * double, a history record, or fat data.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;

public interface ScaleOldProtocolDataListener {
    void onStableWeightData(String mac,double weight);
    void onHistoryDataChange(String mac, BHistoryDataInfo dataInfo);
    void onFatDataChange(String mac, BUserFatInfo bUserFatInfo);
}
