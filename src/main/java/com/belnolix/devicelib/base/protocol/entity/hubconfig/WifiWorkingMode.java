/*
 * Maps the Wi-Fi working mode codes 0 to 2 to AP, STA and AP_STA and back.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * wifi工作模式
 */
public enum WifiWorkingMode {
    AP(0),
    /**
     * 加入某一个wifi网络作为client
     */
    STA(1),
    AP_STA(2);

    private int val;

    WifiWorkingMode(int val) {
        this.val = val;
    }

    /**
     * Indexes values() by code, so the declaration order defines the mapping: 2 gives AP_STA and 3
     * gives null.
     */
    public static WifiWorkingMode getInstance(int val) {
        WifiWorkingMode[] values = values();

        return ((val >= 0) && (val < values.length)) ? values[val] : null;
    }

    public int getVal() {
        return this.val;
    }

    @Override
    public String toString() {
        return "WifiWorkingMode{" +
                "val=" + val +
                "} " + super.toString();
    }
}
