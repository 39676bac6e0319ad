/*
 * Holds the list of SportTypeCntEntity records produced by a history sync as a plain mutable bean,
 * and is the payload type that SynchHistoryDataCallBack.onSynchAllHistoryData receives. The list
 * is kept by reference, and toString prints it through the list's own toString.
 */
package com.belnolix.devicelib.kettlebell.api.entity;

import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;

import java.util.List;

public class HistoryDataEntity {

    private List<SportTypeCntEntity> listSportTypeCntData;

    public HistoryDataEntity() {
    }

    public HistoryDataEntity(List<SportTypeCntEntity> listSportTypeCntData) {
        this.listSportTypeCntData = listSportTypeCntData;
    }

    public List<SportTypeCntEntity> getListSportTypeCntData() {
        return listSportTypeCntData;
    }

    public void setListSportTypeCntData(List<SportTypeCntEntity> listSportTypeCntData) {
        this.listSportTypeCntData = listSportTypeCntData;
    }

    @Override
    public String toString() {
        return "HistoryDataEntity{" +
                "listSportTypeCntData=" + listSportTypeCntData +
                '}';
    }
}
