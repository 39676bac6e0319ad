package com.belnolix.devicelib.base.protocol.entity;

/**
 * One heart-rate reading of a device: beats per minute and when it was taken, in epoch seconds.
 */
public class RTHeartRate {

    private String mac;

    private int heartRate;

    private long utc;

    public RTHeartRate(String mac, int heartRate, long utc) {
        this.mac = mac;
        this.heartRate = heartRate;
        this.utc = utc;
    }

    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public String toString() {
        return "RTHeartRate{" +
                "mac='" + mac + '\'' +
                ", heartRate=" + heartRate +
                ", utc=" + utc +
                '}';
    }
}
