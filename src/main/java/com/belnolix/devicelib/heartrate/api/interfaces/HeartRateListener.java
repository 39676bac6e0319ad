/*
 * Callbacks for heart rate results: a list of history readings, or one live reading.
 */
package com.belnolix.devicelib.heartrate.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

import java.util.List;

public interface HeartRateListener {

	public void onHeartRateValueChange(List<RTHeartRate> historyValueList);
	
	public void onRealTimeHeartRateValue(RTHeartRate rtHeartRate);
}
