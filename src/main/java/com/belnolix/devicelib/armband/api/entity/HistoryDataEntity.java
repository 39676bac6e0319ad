/*
 * Holds the step and heart-rate lists from one finished history sync, as passed to each
 * SynchHistoryDataCallBack. The no-argument constructor starts with two empty lists, and the other
 * constructor and the setters keep whatever lists they are given.
 */
package com.belnolix.devicelib.armband.api.entity;

import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.StepData;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataEntity {
    private List<StepData> liststep;
    private List<HeartRateData> listHeartRateData;

    public HistoryDataEntity() {
        liststep = new ArrayList<StepData>();
        listHeartRateData = new ArrayList<HeartRateData>();
    }

    /**
     * Keeps the given references without copying, so later changes the caller makes to these lists
     * show through here.
     */
    public HistoryDataEntity(List<StepData> liststep, List<HeartRateData> listHeartRateData) {
        this.liststep = liststep;
        this.listHeartRateData = listHeartRateData;
    }

    public List<StepData> getListstep() {
        return liststep;
    }

    public void setListstep(List<StepData> liststep) {
        this.liststep = liststep;
    }

    public List<HeartRateData> getListHeartRateData() {
        return listHeartRateData;
    }

    public void setListHeartRateData(List<HeartRateData> listHeartRateData) {
        this.listHeartRateData = listHeartRateData;
    }

    /**
     * Calls size() on both lists, so it throws NullPointerException if either list was set to
     * null.
     */
    @Override
    public String toString() {
        return "NrtDataTypeModel liststep.size:" + liststep.size() + ", listHeartRateData.size:" + listHeartRateData.size() + " data:\n" + "{" + "liststep=" + liststep + ", listHeartRateData=" + listHeartRateData + '}' + '\n';
    }
}
