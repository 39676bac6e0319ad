package com.belnolix.devicelib.hubconfig.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;

import java.util.List;

/**
 * Callbacks for a hub's configuration mode. They report entering or leaving the mode, Wi-Fi
 * status, scan results, working mode and station info, UDP/TCP socket and IP settings, battery
 * level, and the login password. Results that can fail carry a success flag alongside their
 * payload.
 */
public interface RealTimeDataListener {

    /**
     * 返回进入或退出此配置模式的结果
     * @param loginStatus
     */
    void onGotLoginStatus(LoginStatus loginStatus);

    /**
     * 返回连接WiFi状态
     * @param wifiStatus
     */
    void onGotWifiStatus(WifiStatus wifiStatus);

    /**
     * 返回电池电量
     * @param banlance
     */
    void onGotBatteryLevel(int banlance);

    /**
     * 返回Wi-Fi列表
     * @param wifiList
     */
    void onGotWifiList(List<ScannedWifiInfo> wifiList);

    /**
     * 返回获取配网模式的结果
     * @param wifiWorkingMode
     */
    void onGotWifiWorkingMode(WifiWorkingMode wifiWorkingMode);

    /**
     * 返回Wi-Fi连接信息
     * @param wifiStaInfo
     */
    void onGotWifiStaInfo(WifiStaInfo wifiStaInfo);

    /**
     * 返回UDP/TCP连接信息
     * @param success
     * @param info
     */
    void onGotWifiSocketInfo(boolean success, WifiSocketInfo info);

    /**
     * 返回模组Ip信息
     * @param info
     */
    void onGotHubIpInfo(HubIpInfo info);

    /**
     * 返回设置、修改或查询的登录密码
     * @param success
     * @param msg
     */
    void onGotLoginPwd(boolean success, String msg);

}
