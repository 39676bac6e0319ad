/*
 * Holds one router network the hub found while scanning, and can pass between Android components
 * as a Parcelable. isValid checks the channel, the BSSID format, both enum fields and the
 * percentage range, and leaves the SSID unchecked. writeToParcel and the Parcel constructor must
 * keep the same field order, since the parcel carries values without names; enums travel as
 * ordinals, with -1 for null.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.belnolix.devicelib.utils.Utils;

/**
 * 集线器扫描到的路由器wifi信息
 */
public class ScannedWifiInfo implements Parcelable {
    
    /**
     * Channel must be above 0, BSSID must satisfy Utils.isMac, and strength must lie in 0..100
     * inclusive; a channel of 0 or a strength of 101 fails.
     */
    public static boolean isValid(ScannedWifiInfo scannedWifiInfo) {
        return scannedWifiInfo!=null && scannedWifiInfo.signalChannel >0 && Utils.isMac(scannedWifiInfo.BSSID) && scannedWifiInfo.authMode!=null && scannedWifiInfo.encryptionAlgorithm!=null &&
                scannedWifiInfo.signalStrengthPercent >=0 && scannedWifiInfo.signalStrengthPercent<=100;
    }
    
    
    //信号频道
    private int signalChannel;
    //SSID
    private String SSID;
    //BSSID
    private String BSSID;
    //集线器连接路由器时认证模式
    private WifiStaInfo.AuthMode authMode;
    //集线器连接路由器时加密算法
    private WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm;
    //信号强度(百分比)
    private int signalStrengthPercent;
    
    /**
     * Stores the values as given without checking them; call isValid before relying on them.
     */
    public ScannedWifiInfo(int signalChannel, String SSID, String BSSID, WifiStaInfo.AuthMode authMode, WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm, int signalStrengthPercent) {
        this.signalChannel = signalChannel;
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.authMode = authMode;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.signalStrengthPercent = signalStrengthPercent;
    }
    
    public int getSignalChannel() {
        return signalChannel;
    }
    
    public void setSignalChannel(int signalChannel) {
        this.signalChannel = signalChannel;
    }
    
    public String getSSID() {
        return SSID;
    }
    
    public void setSSID(String SSID) {
        this.SSID = SSID;
    }
    
    public String getBSSID() {
        return BSSID;
    }
    
    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }
    
    public WifiStaInfo.AuthMode getAuthMode() {
        return authMode;
    }
    
    public void setAuthMode(WifiStaInfo.AuthMode authMode) {
        this.authMode = authMode;
    }
    
    public WifiStaInfo.EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }
    
    public void setEncryptionAlgorithm(WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }
    
    public int getSignalStrengthPercent() {
        return signalStrengthPercent;
    }
    
    public void setSignalStrengthPercent(int signalStrengthPercent) {
        this.signalStrengthPercent = signalStrengthPercent;
    }
    
    @Override
    public String toString() {
        return "ScannedWifiInfo{" +
                "signalChannel=" + signalChannel +
                ", SSID='" + SSID + '\'' +
                ", BSSID='" + BSSID + '\'' +
                ", authMode=" + authMode +
                ", encryptionAlgorithm=" + encryptionAlgorithm +
                ", signalStrengthPercent=" + signalStrengthPercent +
                '}';
    }
    
    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor reads back: channel, SSID, BSSID,
        // authMode, encryptionAlgorithm, strength.
        dest.writeInt(signalChannel);
        dest.writeString(SSID);
        dest.writeString(BSSID);
        // A null enum is written as -1 so the reader can tell it apart from ordinal 0.
        dest.writeInt(authMode != null ? authMode.ordinal() : -1);
        dest.writeInt(encryptionAlgorithm != null ? encryptionAlgorithm.ordinal() : -1);
        dest.writeInt(signalStrengthPercent);
    }
    
    /**
     * Reads in exactly the order writeToParcel wrote; -1 restores null, and any other value is
     * passed to getInstance as the stored ordinal.
     */
    protected ScannedWifiInfo(Parcel in) {
        signalChannel = in.readInt();
        SSID = in.readString();
        BSSID = in.readString();
        int tmpAuthMode = in.readInt();
        authMode = tmpAuthMode >= 0 ? WifiStaInfo.AuthMode.getInstance(tmpAuthMode) : null;
        int tmpEncryptionAlgorithm = in.readInt();
        encryptionAlgorithm = tmpEncryptionAlgorithm >= 0 ? WifiStaInfo.EncryptionAlgorithm.getInstance(tmpEncryptionAlgorithm) : null;
        signalStrengthPercent = in.readInt();
    }
    
    /**
     * Android finds this static field by name to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<ScannedWifiInfo> CREATOR = new Creator<ScannedWifiInfo>() {
        @Override
        public ScannedWifiInfo createFromParcel(Parcel in) {
            return new ScannedWifiInfo(in);
        }
    
        @Override
        public ScannedWifiInfo[] newArray(int size) {
            return new ScannedWifiInfo[size];
        }
    };
}
