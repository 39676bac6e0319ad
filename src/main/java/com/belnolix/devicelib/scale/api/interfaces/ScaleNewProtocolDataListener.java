/*
 * Listener for new-protocol scale data: one ScaleRTEntity for a weight reading, or a list of them
 * for history.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.ScaleRTEntity;

import java.util.List;

public interface ScaleNewProtocolDataListener {
    void onWeightData(ScaleRTEntity scaleRTEntity);
    void onHistoryWeightData(List<ScaleRTEntity> scaleRTEntities);
}
