/*
 * Callback contract for a history sync: onSynchStateChange reports the overall progress as one of
 * the SYNCH_STATUS codes, and onSynchAllHistoryData delivers the collected records once they are
 * available.
 */
package com.belnolix.devicelib.kettlebell.api.interfaces;

import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;

public interface SynchHistoryDataCallBack {


    /**
     * Interface fields are implicitly public static final; the codes jump from -1 straight to
     * 7–10, matching the values listed in the status Javadoc below.
     */
    static final int SYNCH_STATUS_NOT_SYNCH = -1;
    static final int SYNCH_STATUS_START = 7;
    static final int SYNCH_STATUS_SYNCHING = 8;
    static final int SYNCH_STATUS_SUCCESS = 9;
    static final int SYNCH_STATUS_FEILURE = 10;


    /**
     * 同步数据过程总状态 -1：未同步 ；7：开始同步；8：同步中；9：同步成功；10:同步失败
     * @param status
     */
    public void onSynchStateChange(int status);

    /**
     * 同步的历史数据
     * @param historyDataEntity
     */
    public void onSynchAllHistoryData(HistoryDataEntity historyDataEntity);

}
