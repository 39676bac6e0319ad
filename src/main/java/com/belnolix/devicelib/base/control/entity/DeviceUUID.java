/*
 * Holds the service, characteristic and descriptor UUIDs that pick out one BLE characteristic,
 * plus two mutable boolean flags and an int counter, with state codes and a retry limit exposed as
 * constants. Instances are plain mutable holders with no synchronization.
 */
package com.belnolix.devicelib.base.control.entity;

import java.util.UUID;

/**
 * BLE服务实体类
 */

public class DeviceUUID {

    /**
     * Set by the String constructors through UUID.fromString; the no-argument constructor leaves
     * all three UUIDs null until the setters run.
     */
    private UUID serviceUUID;

    private UUID characterUUID;

    /**
     * * 设置UUID通知属性 ：
     * 0x2900 /Characteristic Extended Properties(特征值扩展属性)
     * 0x2901 /Characteristic User Description(特征值用户描述)
     * 0x2902 /Client Characteristic Configuration（客户特征配置）
     * 0x2903 /Server Characteristic Configuration(服务器特征配置)
     * 0x2904 /Characteristic Presentation Format(特征值表示格式)
     * 0x2905 /Characteristic Aggregate Format(特征值集合格式)
     */
    public static final String DEFAULT_DESCRIPTORUUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * The two-argument constructor fills this with DEFAULT_DESCRIPTORUUID.
     */
    private UUID descriptorUUID;

    private boolean isOpen = false;

    //用于 在连接上进行OPEN判断是否重连的标识
    private boolean connectOpen = false;

    private int openCount = 0;//open 错误次数

    public static final int STATE_FAIL = 1;   //open 失败
    public static final int STATE_SUCCESS = 2; //open 成功
    public static final int STATE_NO_SERVICE = 3;//无此服务
    public static final int STATE_NO_EXECUTE = 4;//未处理

    public static final int REOPEN_MAX = 3;//重连次数 最大为三次

    public DeviceUUID() {
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string and
     * NullPointerException on null, so bad input fails here when the object is built.
     */
    public DeviceUUID(String serviceUUID, String characterUUID, String descriptorUUID) {
        this.serviceUUID = UUID.fromString(serviceUUID);
        this.characterUUID = UUID.fromString(characterUUID);
        this.descriptorUUID = UUID.fromString(descriptorUUID);
    }

    public DeviceUUID(String serviceUUID, String characterUUID) {
        this(serviceUUID, characterUUID, DEFAULT_DESCRIPTORUUID);
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public boolean isConnectOpen() {
        return connectOpen;
    }

    public void setConnectOpen(boolean connectOpen) {
        this.connectOpen = connectOpen;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public UUID getCharacterUUID() {
        return characterUUID;
    }

    public void setCharacterUUID(UUID characterUUID) {
        this.characterUUID = characterUUID;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public UUID getDescriptorUUID() {
        return descriptorUUID;
    }

    public void setDescriptorUUID(UUID descriptorUUID) {
        this.descriptorUUID = descriptorUUID;
    }

    @Override
    public String toString() {
        // Only the service and characteristic UUIDs are printed; the descriptor, both flags and
        // the counter are left out.
        return "DeviceUUID{" +
                "serviceUUID=" + serviceUUID +
                ", characterUUID=" + characterUUID +
                '}';
    }
}
