/*
 * Describes the router network that the Wi-Fi module joins as a station: SSID, password,
 * authentication mode and encryption algorithm. The nested enums turn numeric codes into constants
 * through getInstance. They turn free-form text into constants through getAuthMode and
 * getEncryptionAlgorithm, which fall back to INVALID for unrecognised text. isValid checks the
 * SSID length, then requires a password unless the network is both OPEN and unencrypted.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import android.text.TextUtils;

/**
 * wifi模块作为STA加入某个路由器网络
 */
public class WifiStaInfo {
    public enum EncryptionAlgorithm {
        INVALID(0),
        NONE(1),
        WEP_H(2),
        WEP_A(3),
        TKIP(4),
        AES(5);

        private int val;

        EncryptionAlgorithm(int val) {
            this.val = val;
        }

        /**
         * Ordinal lookup: 0 gives INVALID, 5 gives AES, and any code outside 0 to 5 gives null.
         */
        public static EncryptionAlgorithm getInstance(int val) {
            EncryptionAlgorithm[] values = values();

            return ((val >= 0) && (val < values.length)) ? values[val] : null;
        }

        /**
         * Checks substrings in a fixed order, AES, TKIP, WEP_A, WEP_H, NONE, so the first hit wins
         * and "TKIPAES" yields AES. Only all-uppercase or all-lowercase spellings match, so "Aes"
         * yields INVALID, as does null or empty text.
         */
        public static EncryptionAlgorithm getEncryptionAlgorithm(String str) {
            EncryptionAlgorithm ret = INVALID;

            if (!TextUtils.isEmpty(str)) {
                if (str.contains("AES") || str.contains("aes")) {
                    ret = AES;
                } else if (str.contains("TKIP") || str.contains("tkip")) {
                    ret = TKIP;
                } else if (str.contains("WEP_A") || str.contains("wep_a")
                        || str.contains("WEP-A") || str.contains("wep-a")) {
                    ret = WEP_A;
                } else if (str.contains("WEP_H") || str.contains("wep_h")
                        || str.contains("WEP-H") || str.contains("wep-h")) {
                    ret = WEP_H;
                } else if (str.contains("NONE") || str.contains("none")) {
                    ret = NONE;
                }
            }

            return ret;
        }

        public int getVal() {
            return this.val;
        }

        @Override
        public String toString() {
            return "EncryptionAlgorithm{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    public enum AuthMode {
        INVALID(0),
        OPEN(1),
        SHARED(2),
        WPAPSK(3),
        WAP2PSK(4);

        private int val;

        AuthMode(int val) {
            this.val = val;
        }

        /**
         * Ordinal lookup: each val equals its position, so 3 gives WPAPSK and 5 gives null.
         */
        public static AuthMode getInstance(int val) {
            AuthMode[] values = values();
            return ((val >= 0) && (val < values.length)) ? values[val] : null;
        }

        /**
         * WPA2PSK is tested first, so text such as "WPAPSK/WPA2PSK" yields WAP2PSK, and WPA1PSK is
         * treated as WPAPSK. Mixed-case text such as "Open" matches nothing and stays INVALID.
         */
        public static AuthMode getAuthMode(String str) {
            AuthMode ret = INVALID;

            if (TextUtils.isEmpty(str)) {
                return ret;
            }

            if (str.contains("WPA2PSK") || str.contains("wpa2psk")) {
                ret = WAP2PSK;
            } else if (str.contains("WPAPSK") || str.contains("wpapsk")
                    || str.contains("WPA1PSK") || str.contains("wpa1psk")) {
                ret = WPAPSK;
            } else if (str.contains("SHARED") || str.contains("shared")) {
                ret = SHARED;
            } else if (str.contains("OPEN") || str.contains("open")) {
                ret = OPEN;
            }

            return ret;
        }

        public int getVal() {
            return this.val;
        }

        @Override
        public String toString() {
            return "AuthMode{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    /**
     * 用于STA的WiFi名称
     */
    private String ssid;
    /**
     * 需要连接WiFi的连接密码
     */
    private String pwd;
    /**
     * May be null; isValid does not reject a null mode or algorithm, but then the password is
     * required.
     */
    private AuthMode authMode;
    private EncryptionAlgorithm encryptionAlgorithm;

    public static boolean isValid(WifiStaInfo wifiStaInfo) {
        boolean ret = (null != wifiStaInfo) && isValidSSID(wifiStaInfo.getSsid());

        if (ret) {
            // The password check is skipped only for the OPEN plus NONE pair; OPEN with WEP_H, for
            // example, still needs a password of 1 to 32 bytes.
            ret = ((wifiStaInfo.authMode == AuthMode.OPEN)
                    && (wifiStaInfo.encryptionAlgorithm == EncryptionAlgorithm.NONE)) ||
                    isValidWifiPwd(wifiStaInfo.getPwd());
        }

        return ret;
    }

    public static boolean isValidSSID(String ssid) {
        return TextUtils.isEmpty(ssid) ? false : isValidSSID(ssid.getBytes());
    }

    /**
     * Tests the byte length after default-charset encoding, 1 to 32 bytes, so a name of 11
     * three-byte characters, 33 bytes, fails.
     */
    public static boolean isValidSSID(byte[] ssid) {
        boolean ret = false;

        if (null != ssid) {
            ret = !TextUtils.isEmpty(new String(ssid))
                    && ((ssid.length >= 1) && (ssid.length <= 32));
        }

        return ret;
    }

    public static boolean isValidWifiPwd(String pwd) {
        return TextUtils.isEmpty(pwd) ? false : isValidWifiPwd(pwd.getBytes());
    }

    /**
     * Applies the same 1 to 32 byte rule as the SSID check; a null array or empty text returns
     * false.
     */
    public static boolean isValidWifiPwd(byte[] pwd) {
        boolean ret = false;

        if (null != pwd) {
            ret = !TextUtils.isEmpty(new String(pwd))
                    && ((pwd.length >= 1) && (pwd.length <= 32));
        }

        return ret;
    }

    public WifiStaInfo() {
    }

    public WifiStaInfo(String ssid, String pwd, AuthMode authMode, EncryptionAlgorithm encryptionAlgorithm) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.authMode = authMode;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public AuthMode getAuthMode() {
        return authMode;
    }

    public void setAuthMode(AuthMode authMode) {
        this.authMode = authMode;
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public void setEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    @Override
    public String toString() {
        return "WifiStaInfo{" +
                "ssid='" + ssid + '\'' +
                ", pwd='" + pwd + '\'' +
                ", authMode=" + authMode +
                ", encryptionAlgorithm=" + encryptionAlgorithm +
                '}';
    }
}
