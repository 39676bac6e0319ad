/*
 * Maps the Wi-Fi module model codes 0, 1 and 2 to the G2, A21 and D2 constants and back.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * wifi模块型号
 */
public enum WifiModel {
    G2(0),
    A21(1),
    D2(2);

    private int val;

    WifiModel(int val) {
        this.val = val;
    }

    /**
     * Looks up by position in values(), since each val equals its ordinal: 1 gives A21 and 3 gives
     * null.
     */
    public static WifiModel getInstance(int val) {
        WifiModel[] values = values();

        return ((val >= 0) && (val < values.length)) ? values[val] : null;
    }

    public int getVal() {
        return this.val;
    }

    @Override
    public String toString() {
        return "WifiModel{" +
                "val=" + val +
                "} " + super.toString();
    }
}
