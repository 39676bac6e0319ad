/*
 * Holds the app-side figures for one cadence sample: crank and wheel revolution counts, the
 * measured time of one revolution, and a rate for each. It is a mutable Serializable bean that
 * CadenceManager passes to the listener together with the raw entity.
 */
package com.belnolix.devicelib.cadence.api.entity;

import java.io.Serializable;

/**
 * APP存储设备的骑行数据
*/
public class CadenceSportEntity implements Serializable{

	/**
	 * Counts and times are ints and rates are floats; nothing in this class derives one from
	 * another, so whoever builds the entity must set each value.
	 */
	private int cadenceClyNumber = 0;                      //曲柄圈数
	private int cadenceTime = 0;                           //一圈曲柄临时实测时间
	/**
	 * A float, so a fractional crank rate is kept without rounding.
	 */
	private float cadenceRate = 0;                         //曲柄转速
	private int wheelClyNumber = 0;                        //车轮圈数
	private int wheelTime = 0;                             //一圈车轮临时实测时间
	/**
	 * Also a float, so a fractional wheel rate is kept.
	 */
	private float wheelRate = 0;                           //车轮转速
	
	/**
	 * The same -1 marker as in the raw entity; the fields here also start at 0 rather than at this
	 * value.
	 */
	public static final int DATA_NOT_AVAILABLE = -1;
	
	public int getCadenceClyNumber() {
		return cadenceClyNumber;
	}
	public void setCadenceClyNumber(int cadenceClyNumber) {
		this.cadenceClyNumber = cadenceClyNumber;
	}
	public int getCadenceTime() {
		return cadenceTime;
	}
	public void setCadenceTime(int cadenceTime) {
		this.cadenceTime = cadenceTime;
	}
	public float getCadenceRate() {
		return cadenceRate;
	}
	public void setCadenceRate(float cadenceRate) {
		this.cadenceRate = cadenceRate;
	}
	public int getWheelClyNumber() {
		return wheelClyNumber;
	}
	public void setWheelClyNumber(int wheelClyNumber) {
		this.wheelClyNumber = wheelClyNumber;
	}
	public int getWheelTime() {
		return wheelTime;
	}
	public void setWheelTime(int wheelTime) {
		this.wheelTime = wheelTime;
	}
	public float getWheelRate() {
		return wheelRate;
	}
	public void setWheelRate(float wheelRate) {
		this.wheelRate = wheelRate;
	}


	/**
	 * Prints all six values, counts and times as integers and rates as floats.
	 */
	@Override
	public String toString() {
		return "CadenceSportEntity{" +
				"cadenceClyNumber=" + cadenceClyNumber +
				", cadenceTime=" + cadenceTime +
				", cadenceRate=" + cadenceRate +
				", wheelClyNumber=" + wheelClyNumber +
				", wheelTime=" + wheelTime +
				", wheelRate=" + wheelRate +
				'}';
	}
}
