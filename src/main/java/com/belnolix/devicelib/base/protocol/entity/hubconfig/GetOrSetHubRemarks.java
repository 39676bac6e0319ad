/*
 * Carries a request that either reads or writes the hub's firmware remark text, kept as raw bytes,
 * with static checks a caller runs before sending it. When getOrSet is true the remarks are not
 * checked; otherwise they must be 1 to 40 bytes long.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 获取或者设置集线器固件备注(字符串)
 */
public class GetOrSetHubRemarks {
    
    /**
     * getRemarks returns byte[], so the byte-array overload is the one called here, not the String
     * one.
     */
    public static boolean isValid(GetOrSetHubRemarks getOrSetHubRemarks) {
        return getOrSetHubRemarks!=null && (getOrSetHubRemarks.isGetOrSet() || isValidHubRemarks(getOrSetHubRemarks.getRemarks()));
    }
    
    /**
     * Length is counted in bytes of the platform default charset, not in characters, so text with
     * multi-byte characters can exceed 40 with fewer characters; empty or null fails before
     * encoding.
     */
    public static boolean isValidHubRemarks(String hubRemarks) {
        return !TextUtils.isEmpty(hubRemarks) && isValidHubRemarks(hubRemarks.getBytes());
    }
    
    public static boolean isValidHubRemarks(byte[] hubRemarks) {
        return hubRemarks!=null && hubRemarks.length>=1 && hubRemarks.length<=40;
    }
    
    
    private boolean getOrSet;
    //集线器固件备注(字符串)
    private byte[] remarks;
    
    public GetOrSetHubRemarks(boolean getOrSet, byte[] remarks) {
        this.getOrSet = getOrSet;
        this.remarks = remarks;
    }
    
    public boolean isGetOrSet() {
        return getOrSet;
    }
    
    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }
    
    public byte[] getRemarks() {
        return remarks;
    }
    
    public void setRemarks(byte[] remarks) {
        this.remarks = remarks;
    }
    
    @Override
    public String toString() {
        return "GetOrSetHubRemarks{" +
                "getOrSet=" + getOrSet +
                ", remarks=" + Arrays.toString(remarks) +
                '}';
    }
}
