/*
 * Singleton entry point for jump-rope data: getInstance creates it on the first call with a
 * dispatcher for DeviceType.Jump and returns the same instance afterwards. Analysed results arrive
 * in onAnalyzedData, where only DOWNLOAD_CMDID is routed. dispenseJumpData then passes real-time
 * results to the listener set by setJumpDataListener. The raw data, connection and channel
 * callbacks are left empty.
 */
package com.belnolix.devicelib.jump.api;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.jump.api.entity.JumpData;
import com.belnolix.devicelib.jump.api.interfaces.JumpDataListener;
import com.belnolix.devicelib.jump.protocol.JumpMarco;

import java.util.UUID;

public class JumpManager extends Manager{

    private static JumpManager jumpManager;
    private JumpDataListener jumpDataListener;
    private JumpManager(Dispatcher dispatcher) {
        super(dispatcher);
    }
    public static JumpManager getInstance(){
        if (jumpManager == null){
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Jump);
            jumpManager = new JumpManager(dispatcher);
        }
        return jumpManager;
    }

    public void setJumpDataListener(JumpDataListener jumpDataListener){
        this.jumpDataListener = jumpDataListener;
    }

    @Override
    public void onDeviceData(byte[] datas, UUID character, String macAddress) {

    }

    @Override
    public void onAnalyzedData(int cmd, int key, Object data) {
        switch (cmd){
            case JumpMarco.CmdID.DOWNLOAD_CMDID:
                dispenseJumpData(key, data);
                break;
        }
    }

    @Override
    public void onConnectStateChange(String macAddress, int connectState) {

    }

    @Override
    public void onOpenSuccessChannel(String macAddress) {

    }

    /**
     * 跳绳数据
     * @param key
     * @param data
     */
    private void dispenseJumpData(int key, Object data){
        // For this key, data must be a JumpData. With no listener set, the result is dropped, and
        // other keys are ignored.
        switch (key){
            case JumpMarco.Key.DOWNLOAD_RT_JUMP_KEY:
                if (jumpDataListener != null) {
                    JumpData jumpData = (JumpData) data;
                    jumpDataListener.onJumpData(jumpData.getSportData(), jumpData.getPrimitivData());
                }
                break;
        }
    }
}
