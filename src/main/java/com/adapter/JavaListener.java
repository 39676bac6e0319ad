/*
 * Callbacks that mProxyHandler calls on its thread, one per request type it handles; JSON methods
 * receive the posted payload, and logoutType gets the message's arg1 status.
 */
package com.adapter;

import org.json.JSONObject;

public interface JavaListener {
	/* callback */
	void showBirthPicker(JSONObject data);
	void showAddressPicker(JSONObject data);
	void showGenderPicker(JSONObject data);

	public void showClassTimePicker(JSONObject data);
	public void showClassDatePicker(JSONObject data);
	public void showListPicker(JSONObject data);
	public void showMultListPicker(JSONObject data);

	/**
	 * Called just before System.exit on the second back press.
	 */
	void exitApp();
	void loadAL();
	void logoutType(int type);
	void showAlertMsg(JSONObject data);
	void showStatus();
	void hideStatus();
	void instanceBluetooth();
	void startScan();
	void stopScan();
	void connectDevice(JSONObject data);
	void disconnectDevice();
	void wakeScreenOn();
	void wakeScreenOff();
	void gotoOpenBLSetting();
	void vibrateDevice();
	void getImageFrom(JSONObject data);
	void startCameraWithId(JSONObject data);
}
