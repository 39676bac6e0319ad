/*
 * Integer codes that tag analysed data: one command ID, plus keys that separate live readings
 * (0x01) from history readings (0x02).
 */
package com.belnolix.devicelib.heartrate.protocol;

public class HRMonotorMarco {

	public class CmdID{
		public static final int UPLOAD_SET_CMDID = 0x07D1;
		public static final int DOWNLOAD_CMDID = 0x07D2;
		
	}
	public class Key{
		//实时数据
		public static final int DOWNLOAD_RT_HEARRATE_KEY = 0X01;
		//历史数据
		public static final int DOWNLOAD_NRT_HEARRATE_KEY = 0X02;
		
	}
}
