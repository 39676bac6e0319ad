/*
 * Holds the command id and key constants that CadenceProtocol attaches to each analyzed cadence
 * packet it passes upward.
 */
package com.belnolix.devicelib.cadence.protocol;

public class CadenceMarco {
    public class CmdID{
        public final static int UPLOAD_SET_CMDID=0x0FA1;    //上传信息命令
        public final static int DOWNLOAD_CMDID=0X0FA2; //下载信息命令
    }

    public class Key
    {
        public final static int DOWNLOAD_RT_CADENCE_KEY=1; //下载踏频信息
    }
}
