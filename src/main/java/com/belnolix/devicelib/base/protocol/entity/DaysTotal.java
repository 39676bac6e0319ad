package com.belnolix.devicelib.base.protocol.entity;

/**
 * One day's totals; utc is the device's raw local seconds and time the formatted day start.
 */
public class DaysTotal {

    private int utc;

    private int totalStpe;

    private int totalKcl;

    private String time;

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public void setTotalStpe(int totalStpe) {
        this.totalStpe = totalStpe;
    }

    public void setTotalKcl(int totalKcl) {
        this.totalKcl = totalKcl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "DaysTotal{" +
                "utc=" + utc +
                ", totalStpe=" + totalStpe +
                ", totalKcl=" + totalKcl +
                ", time='" + time + '\'' +
                '}';
    }
}
