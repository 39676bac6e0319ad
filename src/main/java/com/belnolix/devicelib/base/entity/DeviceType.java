/*
 * Lists the device kinds, each carrying a name and a number from 1 to 8; toString joins them as
 * number, underscore, name, so ArmBand prints as 6_ArmBand.
 */
package com.belnolix.devicelib.base.entity;

public enum DeviceType {
	
	Tracker("Tracker",1),
	Scale("Scale",2),
	HRMonitor("HRMonitor",3),
	Cadence("Cadence",4),
	Jump("Jump",5),
	ArmBand("ArmBand",6),
	KettleBell("KettleBell",7),
	BikeComputer("BikeComputer", 8);
	
	
	private String name;
	private int index;
	
	private DeviceType(String name, int index) {
		this.name = name;
		this.index = index;
	}

	@Override
	public String toString() {
		return index+"_"+name;
	}
	
}
