/*
 * Holds the integer constants of the Bluetooth protocol, grouped in nested classes: command ids,
 * keys within a command, the lowest command id per device kind, header values and message types.
 * ProtocolManager switches on the UPLOAD command ids to choose an encoder, and passes the key
 * along to be read within that command. Numbers repeat between groups and between directions, so a
 * constant only has meaning together with its group and direction.
 */
package com.belnolix.devicelib.base.protocol.protocol;

/**
 * 蓝牙协议macro
 */
public class ProtocolMarco
{
    /**
     * UPLOAD ids go from the app to the device and DOWNLOAD ids come back. Both directions use
     * numbers such as 1 to 6, so the direction decides which meaning applies.
     */
    public class cmd
    {
        /////////////////////////////协议夹层相关定义//////////////////////////////////////////////////////////////
        //主cmdid定义
        public static final int UPLOAD_SET_CMDID = 1;   //设置控制类
        public static final int UPLOAD_ANDRIOD_MSG_CMDID = 2;   //安卓消息推送id,为短信、邮件、来电、微信、QQ等消息推送
        public static final int UPLOAD_GET_RT_DAT_CMDID = 3;    //获取实时数据cmdid
        public static final int UPLOAD_GET_NRT_DAT_CMDID = 4;    //获取非实时数据cmdid
        public static final int UPLOAD_GET_SACLE_DAT_CMDID = 5;    //获取体重秤数据
        public static final int UPLOAD_GET_FILE_DATA_CMDID = 6; //获取文件数据

        /**
         * The receive ids are numbered on their own. For example, DOWNLOAD_CTRL_CMDID is 2 while
         * UPLOAD_ANDRIOD_MSG_CMDID is also 2.
         */
        public static final int DOWNLOAD_RT_DATA_CMDID = 1;     //接收实时数据cmdid
        public static final int DOWNLOAD_CTRL_CMDID = 2;     //接收控制类命令
        public static final int DOWNLOAD_GET_RT_DAT_CMDID = 3;    //上传实时数据即判断实时数据的开关
        public static final int DOWNLOAD_GET_NRT_DAT_CMDID = 4;    //非实时数据
        public static final int DOWNLOAD_VSESION_CMDID = 5;    //传输层协议id
        public static final int DOWNLOAD_SCALE_CMDID = 6;     //品牌，版本，传感器信息
        public static final int DOWNLOAD_FILE_DATA_CMDID = 7; //文件传输命令
    }

    /**
     * Keys are only unique within one cmdid. The value 1 is used by set, get, file, message,
     * real-time, control, non-real-time and scale keys alike.
     */
    public class key
    {
        //key
        public static final int UPLOAD_SACALE_SET_DATA_KEY = 1;//体重秤设置数据

        public static final int UPLOAD_SET_MESSAGE_REMIND_KEY = 1;    //设置消息提醒key
        public static final int UPLOAD_SET_ALARM_REMIND_KEY = 2;    //设置闹钟提醒key
        public static final int UPLOAD_SET_HEALTH_REMIND_KEY = 3;  //设置健康提醒_运动时间提醒key
        public static final int UPLOAD_SET_RT_DATA_REMIND_KEY = 4;    //设置实时数据提醒key
        public static final int UPLOAD_SET_ALARM_TIME_REMIND_KEY = 5;    //设置闹钟时间及响铃时间key
        public static final int UPLOAD_SET_MOVE_TIME_KEY = 6;    //设置久坐时间key
        public static final int UPLOAD_SET_WATER_TIME_KEY = 7;    //设置喝水时间key
        public static final int UPLOAD_SET_UTC_KEY = 8;    //设置UTC时间key
        public static final int UPLOAD_SET_TIME_ZONE = 4;

        public static final int UPLOAD_SET_USERBODYINFO_KEY = 9;    //设置个人信息
        public static final int UPLOAD_SET_SLEEPINFO_KEY = 10;    //设置睡眠时间提醒

        public static final int UPLOAD_GET_DEVICE_SUPPORT_KEY = 1;    //获取版本信息key
        public static final int UPLOAD_GET_LAST_SYNC_UTC_KEY = 2;    //获取上次同步UTC时间key
        public static final int UPLOAD_SET_PAIR_KEY = 16;
        public static final int UPLOAD_SET_CAMERA_KEY = 15;    //控制拍照
        public static final int UPLOAD_SET_HEART_RATE_KEY = 14;    //获取实时心率value
        /**
         * Written in hex: 0X11 is 17 and 0X12 is 18, continuing on from 16 for the pair key.
         */
        public static final int UPLOAD_SET_CONFIRM_PASSWORD_KEY = 0X11;
        public static final int UPLOAD_SET_SEND_PASSWORD_KEY = 0X12;

        public static final int UPLOAD_GET_SPECIFIED_FILE_KEY = 2;
        public static final int UPLOAD_GET_FILE_LIST_KEY = 1;

        /**
         * 0 is the lowest non-real-time request key. The specific kinds follow from 1 to 6 and
         * share their numbers and names with the DOWNLOAD_NRT keys 1 to 6.
         */
        public static final int UPLOAD_GET_NRT_ALL_DATA_KEY = 0;    //下发非实时健康数据

        public static final int UPLOAD_GET_NRT_SPORT_DATA_KEY = 1;    //下发非实时运动模式数据
        public static final int UPLOAD_GET_NRT_HEART_DATA_KEY = 2;    //下发心率模式数据
        public static final int UPLOAD_GET_NRT_SPED_CAD_DATA_KEY = 3;    //下发 速度/步频/踏频数据
        public static final int UPLOAD_GET_NRT_TRAIN_DATA_KEY = 4;    //下发训练数据
        public static final int UPLOAD_GET_NRT_SLEEP_DATA_KEY = 5;    //下发睡眠模式数据
        public static final int UPLOAD_GET_NRT_ONEDAY_DATA_KEY = 6;    //下发单天总活动量统计
        public static final int UPLOAD_DELETE_FILE = 3;

        public static final int UPLOAD_ANDROID_CALL_KEY = 1;    //来电key
        public static final int UPLOAD_ANDROID_MESSAGE_KEY = 2;    //短信key

        /**
         * -1 sits apart from the positive real-time keys that follow it.
         */
        public static final int DOWNLOAD_RT_UNIVERSAL_HEART_RATE_KEY = -1;
        public static final int DOWNLOAD_RT_DATA_KEY = 1;    //下发实时数据
        public static final int DOWNLOAD_RT_STEP_FREQUENCY_KEY = 2;    //下发步频数据


        public static final int DOWNLOAD_CTRL_FINDPHONE_KEY = 1;    //下发找手机数据
        public static final int DOWNLOAD_CTRL_TAKE_PICTURE_KEY = 2;    //下发拍照命令
        public static final int DOWNLOAD_CTRL_PLAY_MUSIC_KEY = 3;    //下发播放音乐命令

        public static final int DOWNLOAD_NRT_SPORT_DATA_KEY = 1;    //下发非实时采集模式数据
        public static final int DOWNLOAD_NRT_HEART_DATA_PERIOD_10_MIN_KEY = 2;    //下发心率模式10min平均心率数据
        public static final int DOWNLOAD_NRT_SPD_CAD_DATA_KEY = 3;    //下发 速度/步频/踏频数据
        public static final int DOWNLOAD_NRT_TRAIN_DATA_KEY = 4;    //下发训练报告数据
        public static final int DOWNLOAD_NRT_SLEEP_DATA_KEY = 5;    //下发训练睡眠数据
        public static final int DOWNLOAD_NRT_ONEDAY_DATA_KEY = 6;    //下发每天数据
        public static final int DOWNLOAD_NRT_HEART_DATA_PERIOD_5S_KEY = 7;    //下发心率(5s)
        public static final int DOWNLOAD_NRT_HEART_DATA_PERIOD_2S_MIN_KEY = 8;    //下发心率每分钟的第二个5s心率
        public static final int DOWNLOAD_NRT_STEP_DATA_KEY = 9;    //下发步数
        public static final int DOWNLOAD_NRT_SORT_CNT_DATA_KEY = 10;    //下发分类数据统计结果

        /**
         * 0xFF is 255, well above the data keys 1 to 10, so it cannot collide with a data key in
         * this group. DOWNLOAD_FILE_DATA_END_KEY uses the same value.
         */
        public static final int DOWNLOAD_NRT_END_KEY = 0xFF; //非实时数据发送结束key

        public static final int DOWNLOAD_DEVICE_SURPORT_KEY = 1;    //下发版本信息_设备本地端信息


        public static final int DOWNLOAD_LAST_SYNC_UTC_KEY = 2;    //下发上次同步UTC时间key

        /**
         * The scale keys restart at 1, so they only apply under the scale command id.
         */
        public static final int DOWNLOAD_SCALE_RT_WEIGHT_KEY = 1;    //体重秤实时体重
        public static final int DOWNLOAD_SCALE_NRT_WEIGHT_KEY = 2;    //体重秤非实时体重

        public static final int DOWNLOAD_FILE_LIST_DATA_KEY = 1;
        public static final int DOWNLOAD_FILE_DATA_KEY = 2;
        public static final int DOWNLOAD_FILE_DATA_END_KEY = 0xFF;

        public static final int DOWNLOAD_TRANS_LAYER_VERSION_KEY = 1;

    }


    /**
     * The device kinds start their command ids 1000 apart, from 1000 for the scale up to 4000 for
     * cadence.
     */
    public class MinCmdID
    {
        public static final int SCALE = 1000;   //体重秤最小cmdid
        public static final int HRMonitor = 2000;   //心率带最小cmdid
        public static final int JUMP = 3000;   //跳绳最小cmdid
        public static final int CADENCE = 4000;   //踏频最小cmdid
    }

    /**
     * Two fixed header values, 0x10 (16) and 0x18 (24).
     */
    public class HeadrTail
    {
        public static final int PROTOCOL_VERSION = 0x10;
        public static final int UTILIZE_PRIVATE = 0x18;
    }

    /**
     * Message types run from 0 to 8 in the order listed, and OTHER_TYPE (8) is the default.
     */
    public class MsgType
    {
        public static final int MISSEDCALL_TYPE = 0;//来电
        public static final int EMAIL_TYPE = 1;//邮件
        public static final int SMS_TYPE = 2;//短信
        public static final int WECHAT_TYPE = 3;//微信
        public static final int QQ_TYPE = 4;//QQ
        public static final int SYKPE_TYPE = 5;//SYKPE
        public static final int WHATSAPP_TYPE = 6;//WHATSAPP
        public static final int FACEBOOK_TYPE = 7;//FACEBOOK
        public static final int OTHER_TYPE = 8;	//其他，默认为该Type
    }
}
