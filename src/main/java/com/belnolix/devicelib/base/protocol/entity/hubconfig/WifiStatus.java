/*
 * Carries the configuration and connection states that the hub reports for its Wi-Fi module, each
 * decoded from a numeric code by its enum's getInstance. isValid accepts an object only when it
 * exists and both states are non-null. getInstance yields null for any code it doesn't recognise.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Hub通知APP当前wifi模块配置状态
 */
public class WifiStatus {
    /**
     * A status built from an out-of-range code, such as config code 4, holds null there and so
     * fails this check.
     */
    public static boolean isValid(WifiStatus wifiStatus) {
        return (null != wifiStatus)
                && (null != wifiStatus.getWifiConfigStatus())
                && (null != wifiStatus.getWifiConnectionStatus());
    }

    /**
     * "0":"Idle"
     * "1":"Busy"
     * "2":"ConfigureFailed"
     * "3":"ConfigureSuccess"
     */
    public enum WifiConfigStatus {
        Idle(0),
        Busy(1),
        ConfigureFailed(2),
        ConfigureSuccess(3);

        private int val;

        WifiConfigStatus(int val) {
            this.val = val;
        }

        /**
         * Indexes values() by the code, so the order Idle, Busy, ConfigureFailed, ConfigureSuccess
         * must stay aligned with the values 0 to 3.
         */
        public static WifiConfigStatus getInstance(int val) {
            WifiConfigStatus[] values = values();

            return ((val >= 0) && (val < values.length)) ? values[val] : null;
        }

        public int getVal() {
            return this.val;
        }

        @Override
        public String toString() {
            return "WifiConfigStatus{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    /**
     * "1":"Connected"
     * "0":"UnConnected"
     */
    public enum WifiConnectionStatus {
        UNCONNECTED(0),
        CONNECTED(1);

        private int val;

        WifiConnectionStatus(int val) {
            this.val = val;
        }

        /**
         * Position lookup: 0 gives UNCONNECTED, 1 gives CONNECTED, and any other code gives null.
         */
        public static WifiConnectionStatus getInstance(int val) {
            WifiConnectionStatus[] values = values();

            return ((val >= 0) && (val < values.length)) ? values[val] : null;
        }

        public int getVal() {
            return this.val;
        }

        /**
         * The output includes the constant name, e.g. "WifiConnectionStatus{val=1} CONNECTED".
         */
        @Override
        public String toString() {
            return "WifiConnectionStatus{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    private WifiConfigStatus wifiConfigStatus;
    private WifiConnectionStatus wifiConnectionStatus;

    /**
     * The only constructor takes both states, and either may be null; nothing is checked until
     * isValid runs.
     */
    public WifiStatus(WifiConfigStatus wifiConfigStatus, WifiConnectionStatus wifiConnectionStatus) {
        this.wifiConfigStatus = wifiConfigStatus;
        this.wifiConnectionStatus = wifiConnectionStatus;
    }

    public WifiConfigStatus getWifiConfigStatus() {
        return wifiConfigStatus;
    }

    public void setWifiConfigStatus(WifiConfigStatus wifiConfigStatus) {
        this.wifiConfigStatus = wifiConfigStatus;
    }

    public WifiConnectionStatus getWifiConnectionStatus() {
        return wifiConnectionStatus;
    }

    public void setWifiConnectionStatus(WifiConnectionStatus wifiConnectionStatus) {
        this.wifiConnectionStatus = wifiConnectionStatus;
    }

    @Override
    public String toString() {
        return "WifiStatus{" +
                "wifiConfigStatus=" + wifiConfigStatus +
                ", wifiConnectionStatus=" + wifiConnectionStatus +
                '}';
    }
}
