/*
 * Holds the raw wheel and crank revolution counts, with the time of the last revolution of each,
 * as the device reports them. It is a mutable Serializable bean and is delivered to listeners next
 * to the sport entity.
 */
package com.belnolix.devicelib.cadence.api.entity;

import java.io.Serializable;

/**
 * 码表设备上传的原始骑行数据
 */
public class CadencePrimitivEntity implements Serializable{

	/**
	 * All four values start at 0 until the setters fill them.
	 */
	private int wheelNum = 0;                         //车轮转过的圈数
	private int wheelTime = 0;                        //车轮最后一圈的时间
	private int taNum = 0;                            //曲柄转过的圈数
	private int taTime = 0;                           //曲柄最后一圈的时间

	/**
	 * A -1 marker that callers can compare against; the fields here start at 0, not at this value.
	 */
	public static final int DATA_NOT_AVAILABLE = -1;




	public int getWheelNum() {
		return wheelNum;
	}
	public void setWheelNum(int wheelNum) {
		this.wheelNum = wheelNum;
	}
	public int getWheelTime() {
		return wheelTime;
	}
	public void setWheelTime(int wheelTime) {
		this.wheelTime = wheelTime;
	}
	public int getTaNum() {
		return taNum;
	}
	public void setTaNum(int taNum) {
		this.taNum = taNum;
	}
	public int getTaTime() {
		return taTime;
	}
	public void setTaTime(int taTime) {
		this.taTime = taTime;
	}


	/**
	 * Prints all four raw values in a single line for logging.
	 */
	@Override
	public String toString() {
		return "CadencePrimitivEntity{" +
				"wheelNum=" + wheelNum +
				", wheelTime=" + wheelTime +
				", taNum=" + taNum +
				", taTime=" + taTime +
				'}';
	}
}
