package com.belnolix.devicelib.base.protocol.interfaces;

/**
 * obj carries extra result data, and its type is not fixed here.
 */
public interface ClearHistoryDataCallback {
    /**
     * clear history data callback
     * 清除历史数据回调
     * @param dataCode  清除的数据类型
     *
     * @param code   清除结果码
     */
    void onClearHistoryData(int dataCode, int code, Object obj);
}
