/*
 * Builds a Dispatcher for a device type by pairing that type's controller, created with the
 * application context from FitBleKit, with its protocol. Constructing the Dispatcher also wires
 * the two together and initialises the protocol.
 */
package com.belnolix.devicelib.base.dispatcher;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.armband.control.ArmBandController;
import com.belnolix.devicelib.armband.protocol.ArmBandProtocol;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.heartrate.control.HeartRateMonitorController;
import com.belnolix.devicelib.heartrate.protocol.HeartRateMonitorProtocol;
import com.belnolix.devicelib.kettlebell.control.KettleBellController;
import com.belnolix.devicelib.kettlebell.protocol.KettleBellProtocol;

public class DispatcherFactory {

	public static Dispatcher newInstance(DeviceType deviceType) {
		
		Dispatcher dispatcher = null;

		switch (deviceType) {
		
		case HRMonitor:
			HeartRateMonitorController hRMonitorController = new HeartRateMonitorController(FitBleKit.getContext());
			HeartRateMonitorProtocol monitorProtocol = new HeartRateMonitorProtocol();
			dispatcher = new Dispatcher(hRMonitorController, monitorProtocol);
			break;
			
		case ArmBand:
			ArmBandController armBandController = new ArmBandController(FitBleKit.getContext());
			ArmBandProtocol armBandProtocol = new ArmBandProtocol();
			dispatcher = new Dispatcher(armBandController, armBandProtocol);
			break;
			
		case KettleBell:
			KettleBellController kettleBellController = new KettleBellController(FitBleKit.getContext());
			KettleBellProtocol kettleBellProtocol = new KettleBellProtocol();
			dispatcher = new Dispatcher(kettleBellController, kettleBellProtocol);
			break;
			
		// Tracker, Scale, Cadence, Jump and BikeComputer land here, so the caller gets null and
		// must check for it. A null deviceType makes the switch throw NullPointerException.
		default:
			break;
		}
		
		
		return dispatcher;
	}


	
}
