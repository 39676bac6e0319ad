/*
 * Wraps a request to read or write the hub's wifi working mode, with a static check before use.
 * getOrSet true is accepted without a mode; otherwise a non-null WifiWorkingMode is required, and
 * a null request is rejected.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或者设置集线器wifi工作模式
 */
public class GetOrSetWifiWorkingMode {
    
    /**
     * Only null-ness of the mode is checked, so any WifiWorkingMode constant passes.
     */
    public static boolean isValid(GetOrSetWifiWorkingMode getOrSetWifiWorkingMode) {
        return getOrSetWifiWorkingMode!=null && (getOrSetWifiWorkingMode.isGetOrSet() || getOrSetWifiWorkingMode.getWifiWorkingMode()!=null);
    }
    
    
    private boolean getOrSet;
    //集线器wifi工作模式
    private WifiWorkingMode wifiWorkingMode;
    
    public GetOrSetWifiWorkingMode(boolean getOrSet, WifiWorkingMode wifiWorkingMode) {
        this.getOrSet = getOrSet;
        this.wifiWorkingMode = wifiWorkingMode;
    }
    
    public boolean isGetOrSet() {
        return getOrSet;
    }
    
    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }
    
    public WifiWorkingMode getWifiWorkingMode() {
        return wifiWorkingMode;
    }
    
    public void setWifiWorkingMode(WifiWorkingMode wifiWorkingMode) {
        this.wifiWorkingMode = wifiWorkingMode;
    }
    
    @Override
    public String toString() {
        return "GetOrSetWifiWorkingMode{" +
                "getOrSet=" + getOrSet +
                ", wifiWorkingMode=" + wifiWorkingMode +
                '}';
    }
}
