/*
 * Collects the results of one history transfer in six lists. Each list is created once and is
 * final, and its getter hands out the list itself, so callers add entries to the returned list
 * rather than replacing it. Nothing here clears a list, so an empty set of results needs a new
 * model.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The history (non-real-time) data collected over one transfer, one list per kind.
 */
public class NrtDataTypeModel {

    /**
     * ArrayList keeps entries in the order they were added.
     */
    private final List<StepData> liststep = new ArrayList<>();
    private final List<SleepData> listsleep = new ArrayList<>();
    private final List<DaysTotal> listdaysTotal = new ArrayList<>();
    private final List<HeartRateData> listHeartRateData = new ArrayList<>();
    private final List<SportTypeCntEntity> listSportTypeCntData = new ArrayList<>();
    private final List<FileInfo> listFileInfo = new ArrayList<>();

    /**
     * Returns the stored list, not a copy; additions through it appear in toString and to every
     * holder of this model.
     */
    public List<StepData> getListstep() {
        return liststep;
    }

    public List<SleepData> getListsleep() {
        return listsleep;
    }

    public List<DaysTotal> getListdaysTotal() {
        return listdaysTotal;
    }

    public List<HeartRateData> getListHeartRateData() {
        return listHeartRateData;
    }

    public List<SportTypeCntEntity> getListSportTypeCntData() {
        return listSportTypeCntData;
    }

    public List<FileInfo> getListFileInfo() {
        return listFileInfo;
    }

    @Override
    public String toString() {
        // Each list prints through its elements' own toString, so a large transfer gives a long
        // string.
        return "NrtDataTypeModel{" +
                "liststep=" + liststep +
                ", listsleep=" + listsleep +
                ", listdaysTotal=" + listdaysTotal +
                ", listHeartRateData=" + listHeartRateData +
                ", listSportTypeCntData=" + listSportTypeCntData +
                ", listFileInfo=" + listFileInfo +
                '}';
    }
}
