/*
 * Enumerates the hub's external- and internal-network modes with their numeric codes 0x00 and
 * 0x01.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 集线器连接外网或者内网模式
 */
public enum InternalOrExternalNetMode {
    /**
     * a-连接外网的集线器
     */
    External(0x00),
    /**
     * b-连接内网的集线器
     */
    Internal(0x01);
    
    /**
     * Maps a code back by array index, valid because each val matches its ordinal; codes outside
     * 0..1 give null.
     */
    public static InternalOrExternalNetMode getInstance(int val) {
        InternalOrExternalNetMode[] values = InternalOrExternalNetMode.values();
        return (val >= 0 && val < values.length) ? values[val] : null;
    }
    
    private int val;
    
    InternalOrExternalNetMode(int val) {
        this.val = val;
    }
    
    public int getVal() {
        return val;
    }
    
    @Override
    public String toString() {
        return "InternalOrExternalNetMode{" +
                "val=" + val +
                "} " + super.toString();
    }
}
