package com.belnolix.devicelib.base.dispatcher;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.armband.control.ArmBandController;
import com.belnolix.devicelib.armband.protocol.ArmBandProtocol;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.bikecomputer.control.BikeComputerController;
import com.belnolix.devicelib.bikecomputer.protocol.BikeComputerProtocol;
import com.belnolix.devicelib.cadence.control.CadenceController;
import com.belnolix.devicelib.cadence.protocol.CadenceProtocol;
import com.belnolix.devicelib.heartrate.control.HeartRateMonitorController;
import com.belnolix.devicelib.heartrate.protocol.HeartRateMonitorProtocol;
import com.belnolix.devicelib.jump.control.JumpController;
import com.belnolix.devicelib.jump.protocol.JumpProtocol;
import com.belnolix.devicelib.kettlebell.control.KettleBellController;
import com.belnolix.devicelib.kettlebell.protocol.KettleBellProtocol;
import com.belnolix.devicelib.scale.control.ScaleController;
import com.belnolix.devicelib.scale.protocol.ScaleProtocol;
import com.belnolix.devicelib.tracker.control.TrackerController;
import com.belnolix.devicelib.tracker.protocol.TrackerProtocol;

public class DispatcherFactory {

	/**
	 * Builds a new controller and protocol pair on every call, so no state is shared between
	 * dispatchers. Every controller is built with FitBleKit.getContext(). A null deviceType throws
	 * NullPointerException from the switch.
	 */
	public static Dispatcher newInstance(DeviceType deviceType) {
		
		Dispatcher dispatcher = null;

		switch (deviceType) {
		
		case HRMonitor:
			HeartRateMonitorController hRMonitorController = new HeartRateMonitorController(FitBleKit.getContext());
			HeartRateMonitorProtocol monitorProtocol = new HeartRateMonitorProtocol();
			dispatcher = new Dispatcher(hRMonitorController, monitorProtocol);
			break;
			
		case Scale:
			ScaleController scaleController = new ScaleController(FitBleKit.getContext());
			ScaleProtocol scaleProtocol = new ScaleProtocol();
			dispatcher = new Dispatcher(scaleController, scaleProtocol);
			break;
			
		case Tracker:
			TrackerController trackerController = new TrackerController(FitBleKit.getContext());
			TrackerProtocol trackerProtocol = new TrackerProtocol();
			dispatcher = new Dispatcher(trackerController, trackerProtocol);
			break;
			
		case Cadence:
			CadenceController cadenceController = new CadenceController(FitBleKit.getContext());
			CadenceProtocol cadenceProtocol = new CadenceProtocol();
			dispatcher = new Dispatcher(cadenceController, cadenceProtocol);
			break;
			
		case Jump:
			JumpController jumpController = new JumpController(FitBleKit.getContext());
			JumpProtocol jumpProtocol = new JumpProtocol();
			dispatcher = new Dispatcher(jumpController, jumpProtocol);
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
			
		case BikeComputer:
			BikeComputerController stopwatchController = new BikeComputerController(FitBleKit.getContext());
			BikeComputerProtocol stopwatchProtocol = new BikeComputerProtocol();
			dispatcher = new Dispatcher(stopwatchController, stopwatchProtocol);
			break;

		// Any DeviceType without a case here yields null, so a new enum value needs its own case.
		default:
			break;
		}
		
		
		return dispatcher;
	}


	
}
