/*
 * Sits between a BLE controller and a device protocol and registers itself as the callback on
 * both, so the two talk only through it. Raw bytes from the controller go to the protocol for
 * parsing. Analyzed results come back and are passed to the app's ProtocolDataCallback. App
 * commands go to the protocol, whose encoded bytes return through onDataToDevice to the
 * controller's write. Connection, channel and state calls pass straight to the controller, while
 * system Bluetooth, state and version events go to listeners the app sets and are dropped while
 * those are unset.
 */
package com.belnolix.devicelib.base.dispatcher;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolOperation;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

public class Dispatcher
implements CheckSystemBleCallback, 
		   DataChangeCallBack, 
		   ControllerOperation,
		   DeviceStateChangeCallback,
		   GetDeviceVersionCallback,
           ProtocolDataCallback,
		   ProtocolOperation{

	private static final String TAG = Dispatcher.class.getSimpleName();
	
	private BleController mController;
	private CommonProtocol mProtocol;
	
	/**
	 * Listeners supplied by the app; each stays null until its setter runs, and until then the
	 * matching event is skipped.
	 */
	private ProtocolDataCallback protocolDataCallback;
	private CheckSystemBleCallback mCheckSystemBleCallback;
	private DeviceStateChangeCallback mStateChangeCallback;
	private GetDeviceVersionCallback mGetDeviceVersionCallback;


	public Dispatcher(BleController controller,  CommonProtocol  protocol){
		this.mController = controller;
		this.mProtocol = protocol;
		// Every controller and protocol callback points at this object before initProtocol is
		// called last, so the protocol is initialised with all its callbacks already wired.
		this.mController.setCheckSystemBleCallback(this);
		this.mController.setDataChangeCallBack(this);
		this.mController.setStateChangeCallback(this);
		this.mProtocol.setDataChangeCallBack(this);
		this.mProtocol.setProtocolDataCallback(this);
		this.mProtocol.setControllerOperation(this);
		this.mProtocol.setGetDeviceVersionCallback(this);
		this.mProtocol.initProtocol();
	}
	
	@Override
	public void setCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
		mCheckSystemBleCallback = checkSystemBleCallback;
	}
	
	public void setProtocolDataCallback(ProtocolDataCallback  dataCallback ) {
		this.protocolDataCallback  =  dataCallback ;
	}
	
	@Override
	public void onBleSwitchedBySystem(boolean switchON) {
		if(mCheckSystemBleCallback != null) {
			mCheckSystemBleCallback.onBleSwitchedBySystem(switchON);
		}
	}

	@Override
	public void onRequestSwitchOnBle() {
		if(mCheckSystemBleCallback != null) {
			mCheckSystemBleCallback.onRequestSwitchOnBle();
		}
	}

	@Override
	public void onDataToApp(byte[] values, UUID characterUUID, String mac) {
		// The controller reports incoming notification bytes here. The protocol's onDeviceData
		// echoes them to the empty onDeviceData below before passing them to its own onDataToApp.
		mProtocol.onDeviceData(values, characterUUID, mac);
	}

	@Override
	public void onDeviceData(byte[] values, UUID characterUUID, String mac) {

	}

	@Override
	public void onAnalyzedData(int cmdid, int key, Object object) {
		
		// Reached after the protocol has handled a packet; for a transport layer version packet,
		// onGetDeviceVersion has already fired.
		if(protocolDataCallback != null) {
			protocolDataCallback.onAnalyzedData(cmdid, key, object);
		}
		
	}

	@Override
	public void pushAPPDataToAnalyzer(int cmdid, int key, Object obj) {
		// Entry point for app commands; the protocol encodes them and sends the bytes back through
		// onDataToDevice.
		mProtocol.pushAPPDataToAnalyzer(cmdid, key, obj);
	}

	@Override
	public int getProtocolType() {
		return mProtocol.getProtocolType();
	}

	@Override
	public void setProtocolType(int type) {
		mProtocol.setProtocolType(type);
	}

	@Override
	public boolean onDataToDevice(byte[] values, String uuidID) {
		// The argument order flips here: the protocol passes the bytes first, while the
		// controller's writeData takes the UUID string first.
		return mController.writeData(uuidID, values);
	}

	@Override
	public boolean connectDevice(BaseDevice device){
		return mController.connectDevice(device);
	}

	@Override
	public boolean connectDevice(BaseDevice device, BaseUserInfo user){
		return mController.connectDevice(device, user);
	}

	@Override
	public int notifyByUUID(DeviceUUID dUUID, boolean open) {
		// Logging is skipped for a null UUID, but the null is still passed on to the controller.
		if(dUUID!=null){
			LogUtils.i(TAG, BleConstanst.SDK_DISPATCHER, "调动层 打开通道=="+dUUID.toString());
		}
		return mController.notifyByUUID(dUUID, open);
	}

	@Override
	public boolean writeData(DeviceUUID dUUID, byte[] value) {
		return mController.writeData(dUUID, value);
	}
	@Override
	public boolean writeData(String uuid, byte[] value) {
		return mController.writeData(uuid, value);
	}
	@Override
	public void updateDeviceState(int newState) {
		mController.updateDeviceState(newState);
	}


	@Override
	public void setStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
		mStateChangeCallback = stateChangeCallback;
	}
	
	public void setGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback) {
		mGetDeviceVersionCallback = getDeviceVersionCallback;
	}
	@Override
	public boolean disconnect(boolean autoConnect) {
		return mController.disconnect(autoConnect);
	}
	
	@Override
	public boolean closeDevice() {
		return mController.closeDevice();
	}
	@Override
	public boolean refreshDeviceCache() {
		return mController.refreshDeviceCache();
	}
	@Override
	public String getDeviceAddress() {
		return mController.getDeviceAddress();
	}
	@Override
	public int getConnectState() {
		return mController.getConnectState();
	}

	@Override
	public boolean isOpenChannel(String uuidID) {
		return mController.isOpenChannel(uuidID);
	}

	@Override
	public void onStateChange(String address, int status) {
		// status 0 resets the protocol state
		if(status == BleDevice.STATE_DISCONNECTED && mProtocol!=null){
			mProtocol.initProtocol();
		}
		if(mStateChangeCallback != null){
			mStateChangeCallback.onStateChange(address, status);
		}
	}

	@Override
	public void onGetDeviceVersion(int version) {
		// Fed by CommonProtocol.onGetDeviceVersion when analyzed data carries the transport layer
		// version.
		if(mGetDeviceVersionCallback != null) {
			mGetDeviceVersionCallback.onGetDeviceVersion(version);
		}
	}
	@Override
	public void onEnableWriteToDevice(String address, boolean isNeedOpenChannel) {
		// Goes straight from the controller to the listener; the protocol is not involved.
		if(mStateChangeCallback != null){
			mStateChangeCallback.onEnableWriteToDevice(address, isNeedOpenChannel);
		}
	}
	
}
