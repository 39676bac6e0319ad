/*
 * Lists the hub login outcomes with codes 0x00 to 0x02, plus a length check for a hub password.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import com.belnolix.devicelib.utils.HexUtil;

/**
 * 集线器登录状态
 */
public enum LoginStatus {
    /**
     * 不需要登录集线器密码
     */
    NotNeedPwd(0x00),
    /**
     * 登录集线器密码错误
     */
    LoginFailed(0x01),
    /**
     * 登录集线器密码正确
     */
    LoginSuccess(0x02);
    
    
    /**
     * Counts the bytes HexUtil.getASCIIBytes returns; a null result or a length outside 6 to 20
     * fails, so 5 bytes fails and 20 passes.
     */
    public static boolean isValidHubPwd(String hubPwd) {
        byte[] asciiBytes = HexUtil.getASCIIBytes(hubPwd);
        return asciiBytes!=null && asciiBytes.length>=6 && asciiBytes.length<=20;
    }
    
    /**
     * Code 2 gives LoginSuccess; any code outside 0..2 gives null.
     */
    public static LoginStatus getInstance(int val) {
        LoginStatus[] values = LoginStatus.values();
        return (val >= 0 && val < values.length) ? values[val] : null;
    }
    
    private int val;
    
    LoginStatus(int val) {
        this.val = val;
    }
    
    public int getVal() {
        return val;
    }
    
    @Override
    public String toString() {
        return "LoginStatus{" +
                "val=" + val +
                "} " + super.toString();
    }
}
