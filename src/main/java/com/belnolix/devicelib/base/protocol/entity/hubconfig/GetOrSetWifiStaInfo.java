/*
 * Describes a read or write of the hub's router connection settings as an Operation plus a
 * WifiStaInfo, with a static validity check. GetWifiStaInfo needs no info, while
 * SetWifiStaInfoDirectly requires info that WifiStaInfo.isValid accepts; a null request or null
 * operation is invalid.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或者设置集线器连接路由器连接信息
 */
public class GetOrSetWifiStaInfo {
    
    /**
     * flag starts true only for a non-null request with a non-null operation, and only the set
     * branch can turn it back to false.
     */
    public static boolean isValid(GetOrSetWifiStaInfo getOrSetWifiStaInfo) {
        boolean flag = getOrSetWifiStaInfo!=null && getOrSetWifiStaInfo.getOperation()!=null;
        if (flag){
            if(Operation.GetWifiStaInfo == getOrSetWifiStaInfo.getOperation()) {
                flag = true;
            }
            else {
                if (!WifiStaInfo.isValid(getOrSetWifiStaInfo.getWifiStaInfo())){
                    flag = false;
                }
            }
        }
        return flag;
    }
    
    public enum Operation {
        /**
         * a-获取集线器连接路由器连接信息
         */
        GetWifiStaInfo(0x00),
        /**
         * b-设置集线器连接路由器连接信息
         */
        SetWifiStaInfoDirectly(0x01);
        
        /**
         * Protocol code of the operation, equal to the index getInstance uses to find it.
         */
        private int val;
        
        /**
         * Indexes values() by val, which works because each val equals its ordinal: 1 gives
         * SetWifiStaInfoDirectly, while 2 or -1 give null. A new constant whose val differs from
         * its ordinal would not be found by this lookup.
         */
        public static Operation getInstance(int val) {
            Operation[] values = Operation.values();
            return (val >= 0 && val < values.length) ? values[val] : null;
        }
        
        Operation(int val) {
            this.val = val;
        }
        
        public int getVal() {
            return val;
        }
        
        @Override
        public String toString() {
            return "Operation{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }
    
    
    private Operation operation;
    //集线器连接路由器连接信息(含SSID)
    private WifiStaInfo wifiStaInfo;
    
    public GetOrSetWifiStaInfo(Operation operation, WifiStaInfo wifiStaInfo) {
        this.operation = operation;
        this.wifiStaInfo = wifiStaInfo;
    }
    
    public Operation getOperation() {
        return operation;
    }
    
    public void setOperation(Operation operation) {
        this.operation = operation;
    }
    
    public WifiStaInfo getWifiStaInfo() {
        return wifiStaInfo;
    }
    
    public void setWifiStaInfo(WifiStaInfo wifiStaInfo) {
        this.wifiStaInfo = wifiStaInfo;
    }
    
    @Override
    public String toString() {
        return "GetOrSetWifiStaInfo{" +
                "operation=" + operation +
                ", wifiStaInfo=" + wifiStaInfo +
                '}';
    }
}
