/*
 * A plain holder for one history heart-rate sample, filled through its setters and read back
 * through its getters, with toString joining all three fields.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * One history heart-rate sample; utc is in milliseconds and time is its yyyy-MM-dd HH:mm:ss text.
 */
public class HeartRateData {

    private long utc;

    private String time;

    private int heartRate;

    public long getUtc() {
        return utc;
    }

    /**
     * Nothing here keeps utc and time in step; whoever fills the sample sets both.
     */
    public void setUtc(long utc) {
        this.utc = utc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHeartRate() {
        return heartRate;
    }

    /**
     * No range check: any int is stored as the rate.
     */
    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public String toString() {
        return "HeartRateData{" +
                "utc=" + utc +
                ", time='" + time + '\'' +
                ", heartRate=" + heartRate +
                '}';
    }
}
