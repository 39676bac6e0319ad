/*
 * Holds the socket settings for the Wi-Fi module, namely host, port, transport protocol and server
 * or client role, with static checks for each part. The nested enums decode wire codes through
 * getInstance, which returns null outside their range. isValid combines the host and port checks
 * with non-null checks on both enums. The byte-array overloads test raw values, such as the
 * decimal digits that getPortByteArray produces.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import android.text.TextUtils;

import com.belnolix.devicelib.utils.Utils;

/**
 * wifi模块socket相关配置(地址, 端口, 传输层协议, 服务端还是客户端)
 */
public class WifiSocketInfo {
    public enum NetworkProtocol {
        TCP(0),
        UDP(1);

        private int val;

        NetworkProtocol(int val) {
            this.val = val;
        }

        /**
         * Indexes values() by code, relying on each val equalling its ordinal: 1 gives UDP, 2
         * gives null.
         */
        public static NetworkProtocol getInstance(int val) {
            NetworkProtocol[] values = values();
            return ((val >= 0) && (val < values.length)) ? values[val] : null;
        }

        public int getVal() {
            return this.val;
        }

        /**
         * Appends the constant name, so TCP prints as NetworkProtocol{val=0} TCP.
         */
        @Override
        public String toString() {
            return "NetworkProtocol{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    public enum NetworkRole {
        SERVER(0),
        CLIENT(1);

        private int val;

        NetworkRole(int val) {
            this.val = val;
        }

        public static NetworkRole getInstance(int val) {
            NetworkRole[] values = values();
            return ((val >= 0) && (val < values.length)) ? values[val] : null;
        }

        public int getVal() {
            return this.val;
        }

        @Override
        public String toString() {
            return "NetworkRole{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    /**
     * IP address or domain name
     */
    private String ipOrDomainName;
    /**
     * network's port
     */
    private int port;
    /**
     * Both stay null after the no-argument constructor until a setter is called, and isValid
     * rejects the object while either is null.
     */
    private NetworkProtocol networkProtocol;
    private NetworkRole networkRole;

    public static boolean isValid(WifiSocketInfo wifiSocketInfo) {
        return (null != wifiSocketInfo)
                && isValidIpOrDomainName(wifiSocketInfo.getIpOrDomainName())
                && isValidPort(wifiSocketInfo.port)
                && (null != wifiSocketInfo.networkProtocol)
                && (null != wifiSocketInfo.networkRole);
    }

    /**
     * 包含域名和ip
     */
    public static boolean isValidIpOrDomainName(String ipOrDomainName) {
        // Null or empty text is rejected before it is encoded to bytes with the platform default
        // charset.
        return TextUtils.isEmpty(ipOrDomainName) ? false : isValidIpOrDomainName(ipOrDomainName.getBytes());
    }

    /**
     * 包含域名和ip
     */
    public static boolean isValidIpOrDomainName(byte[] ipOrDomainName) {
        // Needs Utils.isDomainName to accept the text and a length of 1 to 67 bytes, so each
        // multi-byte character counts more than once toward the limit.
        boolean ret = Utils.isDomainName(new String(ipOrDomainName))
                && ((ipOrDomainName.length >= 1) && (ipOrDomainName.length <= 67));
        return ret;
    }

    public static boolean isValidPort(String port) {
        int num = -1;

        try {
            // Any parse failure, such as null or "80a", is printed and reported as invalid; "-1"
            // parses but then fails the range check.
            num = Integer.parseInt(port);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        return isValidPort(num);
    }

    public static boolean isValidPort(byte[] port) {
        String tmp = new String(port);

        // Caps the raw form at 5 bytes before parsing, so "123456" is rejected outright, while
        // "65536" parses and then fails the 0 to 65535 range.
        boolean ret = !TextUtils.isEmpty(tmp) && ((port.length >= 1) && port.length <= 5);

        if (ret) {
            int p = 0;

            try {
                p = Integer.valueOf(tmp);
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }

            ret = isValidPort(p);
        }

        return ret;
    }

    public static boolean isValidPort(int port) {
        return (port >= 0) && (port <= 65535);
    }

    public WifiSocketInfo() {
    }

    public WifiSocketInfo(String ipOrDomainName, int port, NetworkProtocol networkProtocol, NetworkRole networkRole) {
        this.ipOrDomainName = ipOrDomainName;
        this.port = port;
        this.networkProtocol = networkProtocol;
        this.networkRole = networkRole;
    }

    public String getIpOrDomainName() {
        return ipOrDomainName;
    }

    public void setIpOrDomainName(String ipOrDomainName) {
        this.ipOrDomainName = ipOrDomainName;
    }

    public int getPort() {
        return port;
    }

    /**
     * Encodes the port as decimal digits, e.g. 8080 becomes the 4 bytes of "8080", which is the
     * form isValidPort(byte[]) accepts.
     */
    public byte[] getPortByteArray() {
        String realStr = String.valueOf(port);

        return realStr.getBytes();
    }

    public void setPort(int port) {
        this.port = port;
    }

    public NetworkProtocol getNetworkProtocol() {
        return networkProtocol;
    }

    public void setNetworkProtocol(NetworkProtocol networkProtocol) {
        this.networkProtocol = networkProtocol;
    }

    public NetworkRole getNetworkRole() {
        return networkRole;
    }

    public void setNetworkRole(NetworkRole networkRole) {
        this.networkRole = networkRole;
    }

    @Override
    public String toString() {
        return "WifiSocketInfo{" +
                "ipOrDomainName='" + ipOrDomainName + '\'' +
                ", port=" + port +
                ", networkProtocol=" + networkProtocol +
                ", networkRole=" + networkRole +
                '}';
    }
}
