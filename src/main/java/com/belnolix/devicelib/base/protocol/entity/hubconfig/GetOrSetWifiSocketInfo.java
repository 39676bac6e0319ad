/*
 * Wraps a request to read or write TCP or UDP socket settings for socket A or B of the hub, and
 * validates it in two steps. First the request must exist and either have getOrSet true or carry
 * info that WifiSocketInfo.isValid accepts; then, when socketAOrSocketB is false, the info must
 * also be present with TCP protocol and CLIENT role.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或者设置集线器TCP或者UDP连接信息
 */
public class GetOrSetWifiSocketInfo {
    
    /**
     * Example: getOrSet false, socketAOrSocketB false and valid UDP info pass the first step, then
     * the second step resets flag to false; the same info with socketAOrSocketB true stays valid.
     */
    public static boolean isValid(GetOrSetWifiSocketInfo getOrSetWifiSocketInfo) {
        boolean flag = false;
        if (getOrSetWifiSocketInfo!=null && (getOrSetWifiSocketInfo.isGetOrSet() || WifiSocketInfo.isValid(getOrSetWifiSocketInfo.getWifiSocketInfo()))){
            flag = true;
            WifiSocketInfo wifiSocketInfo = getOrSetWifiSocketInfo.getWifiSocketInfo();
            // This applies even when getOrSet is true, so with socketAOrSocketB false a get
            // without info is not valid either.
            if (!getOrSetWifiSocketInfo.isSocketAOrSocketB() && (wifiSocketInfo==null || WifiSocketInfo.NetworkProtocol.TCP!=wifiSocketInfo.getNetworkProtocol() || WifiSocketInfo.NetworkRole.CLIENT!=wifiSocketInfo.getNetworkRole())){
                flag = false;
            }
        }
        return flag;
    }
    
    
    private boolean getOrSet;
    //指定TCP或者UDP的socket A还是socket B
    private boolean socketAOrSocketB;
    //TCP或者UDP的socket信息
    private WifiSocketInfo wifiSocketInfo;
    
    public GetOrSetWifiSocketInfo(boolean getOrSet, boolean socketAOrSocketB, WifiSocketInfo wifiSocketInfo) {
        this.getOrSet = getOrSet;
        this.socketAOrSocketB = socketAOrSocketB;
        this.wifiSocketInfo = wifiSocketInfo;
    }
    
    public boolean isGetOrSet() {
        return getOrSet;
    }
    
    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }
    
    public boolean isSocketAOrSocketB() {
        return socketAOrSocketB;
    }
    
    public void setSocketAOrSocketB(boolean socketAOrSocketB) {
        this.socketAOrSocketB = socketAOrSocketB;
    }
    
    public WifiSocketInfo getWifiSocketInfo() {
        return wifiSocketInfo;
    }
    
    public void setWifiSocketInfo(WifiSocketInfo wifiSocketInfo) {
        this.wifiSocketInfo = wifiSocketInfo;
    }
    
    @Override
    public String toString() {
        return "GetOrSetWifiSocketInfo{" +
                "getOrSet=" + getOrSet +
                ", socketAOrSocketB=" + socketAOrSocketB +
                ", wifiSocketInfo=" + wifiSocketInfo +
                '}';
    }
}
