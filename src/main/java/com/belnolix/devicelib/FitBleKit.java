/*
 * Singleton that sets up the BLE service. It checks for BLE support, stores the app context in a
 * static field, passes notification-channel settings to BluetoothLeService when the service needs
 * them, and obtains the service instance. resetSDK stops that service and clears both the context
 * and the flag. The static getContext throws until initSDK has stored a context and again after
 * resetSDK, so initSDK must come first. isInitServer belongs to the instance, but the context is
 * static.
 */
package com.belnolix.devicelib;

import android.content.Context;
import android.os.Build;

import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

/**  
 * Title : FitBleKit
 * Description    : 蓝牙连接初始化 以及 服务释放
 */
public class FitBleKit {

    /**
     * Log tag passed to LogUtils.e.
     */
    private static final Object TAG = FitBleKit.class.getSimpleName();

    private static FitBleKit instance;

    private static Context context;

    /**
     * 通过同步，解决双重检查锁定问题
     * @return 返回唯一的单例对象
     */
    public static FitBleKit getInstance(){
        // The lock covers both the null check and the creation, so concurrent first calls produce
        // one instance. Every call takes the lock.
        synchronized (FitBleKit.class) {
            if (instance == null)
                instance = new FitBleKit();
        }
        return instance;
    }

    /**
     * Set only after the BLE check passes and cleared by resetSDK. While it is true, initSDK
     * returns false and leaves the stored context unchanged.
     */
    private boolean isInitServer = false;

    /**
     * 初始化 sdk蓝牙服务
     * @param appContext app 上下文
     * @return 是否绑定成功，如果没有绑定过，则进行绑定
     */
    public boolean initSDK(Context appContext) {
        return initSDK(appContext, null, null, null);
    }

    /**
     * 初始化 sdk蓝牙服务
     *
     * @param appContext                       app 上下文
     * @param notificationChannelName          通知Name
     * @param notificationChannelId            通知Id
     * @param importanceOfNotificationChannel  此通知Id对应通知的重要性
     * @return 是否绑定成功，如果没有绑定过，则进行绑定
     * @throws NullPointerException 当 appContext 为空时，将抛出此异常
     * 此方法不进行参数是否合法校验，实际调用的是{@link BluetoothLeService#setNotificationChannelName(String)}、{@link BluetoothLeService#setNotificationChannelId(String)}、{@link BluetoothLeService#setImportanceOfNotificationChannel(Integer)}对此方法传入的参数进行赋值
     */
    public boolean initSDK(Context appContext, String notificationChannelName, String notificationChannelId, Integer importanceOfNotificationChannel) throws NullPointerException {
        if (isInitServer){
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER, "服务已绑定，无需再次绑定");
            return false;
        }
        if (appContext == null) {
            throw new NullPointerException("appContext can not be null.");
        }
        context = appContext;
        // Needs API 18 or higher and the BLE feature. If either is missing, a RuntimeException is
        // thrown after the context has already been stored, and isInitServer stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
           isInitServer = true;
        } else {
            throw new RuntimeException("Ble is not supported on your system, so you can't use this SDK.");
        }
        // The channel values are passed on as given, including the nulls from the one-argument
        // overload.
        if(BluetoothLeService.mustAssignNotificationChannel()) {
            BluetoothLeService.setNotificationChannelName(notificationChannelName);
            BluetoothLeService.setNotificationChannelId(notificationChannelId);
            BluetoothLeService.setImportanceOfNotificationChannel(importanceOfNotificationChannel);
        }
        // Called for its effect; the returned service is not kept.
        BluetoothLeService.getInstance(context);
        return isInitServer;
    }

    /**
     * 获取全局的app上下文
     * @return app上下文
     */
    public static Context getContext(){
        // Null before initSDK and after resetSDK.
        if (context == null)
            throw new RuntimeException("SDK未初始化，app启动时请调用  FitBleKit.getInstance().initSDK( appContext) 进行初始化");
        return context;
    }

    /**
     * 复位sdk蓝牙服务
     * @return 是否重置成功
     */
    public boolean resetSDK(){
        //重置的时候，先判断是否已初始化成功
        if(!isInitServer) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"服务未初始化，无需复位");
            return false;
        }
        // The service is stopped before the context is cleared, because getInstance is called with
        // that context.
        if (context != null && BluetoothLeService.getInstance(context) != null) {
            BluetoothLeService.getInstance(context).stopSelf();
        }
        context = null;
        isInitServer = false;
        return true;
    }

}
