package com.belnolix.devicelib.armband.api.interfaces;

import com.belnolix.devicelib.armband.api.entity.HistoryDataEntity;

/**
 * 同步历史数据的接口
 */
public interface SynchHistoryDataCallBack {

    /**
     * 未同步状态
     */
    public static final int SYNCH_STATUS_NOT_SYNCH = -1;

    /**
     * 开始同步历史数据
     */
    public static final int SYNCH_STATUS_START = 7;

    /**
     * 正在同步历史数据
     */
    public static final int SYNCH_STATUS_SYNCHING = 8;

    /**
     * 同步历史数据成功
     */
    public static final int SYNCH_STATUS_SUCCESS = 9;

    /**
     * 同步历史数据失败
     */
    public static final int SYNCH_STATUS_FEILURE = 10;
    /**
     * 同步返回的历史数据
     * @param historyDataEntity
     */
    void onSynchAllHistoryData(HistoryDataEntity historyDataEntity);

    /**
     * 历史数据同步状态
     * @param status
     */
    void onSynchStateChange(int status);
}
