/*
 * Protocol constants: the command ID and key that JumpProtocol puts on each decoded jump packet,
 * plus an upload command ID.
 */
package com.belnolix.devicelib.jump.protocol;

/**
 * 跳绳协议常量
 */
public class JumpMarco {
	public class CmdID {
		/**
		 * 设备数据下载指令
		 */
		public static final int DOWNLOAD_CMDID = 3002;
		/**
		 * app端上传设置指令
		 */
		public static final int UPLOAD_SET_CMDID = 3001;
	}

	public class Key {
		/** 跳绳数据获取 */
		public static final int DOWNLOAD_RT_JUMP_KEY = 0x01;

	}

}
