package com.belnolix.devicelib.base.interfaces;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;

/**
 * BLE手环或手表公用操作接口 
 * go to use  <p>
 * >{@link #connectDevice(BaseDevice)} <br>
 * >{@link #notifyByUUID(DeviceUUID, boolean)} <br>
 * >{@link #isOpenChannel(String)}<br>
 * >{@link #writeData(DeviceUUID, byte[])} <br>
 * >{@link #disconnect(boolean)} <br>
 * >{@link #closeDevice()} 
 */
public interface BaseOperation {
	
	/**
	 * 连接方法
	 */
	boolean connectDevice(BaseDevice device);

	/**
	 * @param device 设备信息
	 * @param user 用户信息
	 */
	boolean connectDevice(BaseDevice device, BaseUserInfo user);
	
	/**
	 * 激活UUID特征通道
	 */
	int notifyByUUID(DeviceUUID uuid, boolean enable);
	
	/**
	 * 向特征写数据
	 */
	boolean writeData(DeviceUUID uuid, byte[] value);
	
    /**
     *	断开链接方法 
     * @param autoConnect  自动链接标志
     */
    boolean disconnect(boolean autoConnect);

	/**
	 * 关闭设备蓝牙资源释放
	 */
	boolean closeDevice();

	/**
	 * 刷新设备缓存
	 */
	boolean refreshDeviceCache();

    /**
     * 获取硬件设备地址
     */
    String getDeviceAddress();
    
    /**
     * 获取连接状态
     */
    int getConnectState();
    
	/**
	 * 根据UUID判断特征通道是否打开
	 */
	boolean isOpenChannel(String uuidID);

}
