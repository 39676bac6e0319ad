package com.belnolix.devicelib.armband.api.interfaces;

import com.belnolix.devicelib.armband.api.entity.StepFrequencyEntity;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

/**
 * 实时数据接口 特殊定制
 */
public interface RealTimeDataListener {
    /**
     * 实时心率心率
     * @param data
     */
    void onRealTimeHeartRateData(RTHeartRate data);

    /**
     * 实时步频
     * @param data
     */
    void onRealTimeStepFrequencyData(StepFrequencyEntity data);
}
