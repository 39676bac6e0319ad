/*
 * Wraps a request to read or write whether the hub works in external-network or internal-network
 * mode, plus a static check of that request. A request with getOrSet true passes without a mode;
 * with getOrSet false it needs a non-null InternalOrExternalNetMode.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或者设置集线器连接外网或者内网模式
 */
public class GetOrSetInternalOrExternalNetMode {
    
    /**
     * Returns false for a null request; getOrSet true short-circuits the check, so the mode may
     * then be null.
     */
    public static boolean isValid(GetOrSetInternalOrExternalNetMode getOrSetInternalOrExternalNetMode) {
        return getOrSetInternalOrExternalNetMode!=null && (getOrSetInternalOrExternalNetMode.isGetOrSet() || getOrSetInternalOrExternalNetMode.getInternalOrExternalNetMode()!=null);
    }
    
    
    /**
     * In this class it only gates validation: true lets the mode be absent.
     */
    private boolean getOrSet;
    //集线器连接外网或者内网的模式
    private InternalOrExternalNetMode internalOrExternalNetMode;
    
    public GetOrSetInternalOrExternalNetMode(boolean getOrSet, InternalOrExternalNetMode internalOrExternalNetMode) {
        this.getOrSet = getOrSet;
        this.internalOrExternalNetMode = internalOrExternalNetMode;
    }
    
    public boolean isGetOrSet() {
        return getOrSet;
    }
    
    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }
    
    public InternalOrExternalNetMode getInternalOrExternalNetMode() {
        return internalOrExternalNetMode;
    }
    
    public void setInternalOrExternalNetMode(InternalOrExternalNetMode internalOrExternalNetMode) {
        this.internalOrExternalNetMode = internalOrExternalNetMode;
    }
    
    @Override
    public String toString() {
        return "GetOrSetInternalOrExternalNetMode{" +
                "getOrSet=" + getOrSet +
                ", internalOrExternalNetMode=" + internalOrExternalNetMode +
                '}';
    }
}
