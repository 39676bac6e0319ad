/*
 * Singleton manager for a bike computer device that turns parsed protocol messages into state and
 * callbacks, and turns API calls into outgoing commands through pushAPPDataToAnalyzer.
 * onAnalyzedData routes each message by command id. The transport-version report decides the
 * pairing mode and sends the clock, and the last-sync report enables real-time upload and writing.
 * File transfer runs as a request and reply: getFileNameList or getFile sets isRequestingData,
 * data chunks are saved under mFileCachePath and currentDownloadFileName, and the end message
 * clears the flag and notifies the registered GetFitFileDataCallback objects. Pairing must wait
 * until the version report has set needSysBlePaired.
 */
package com.belnolix.devicelib.bikecomputer.api;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.FileInfo;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolMarco;
import com.belnolix.devicelib.bikecomputer.api.entity.DeleteFileSetting;
import com.belnolix.devicelib.bikecomputer.api.interfaces.GetFitFileDataCallback;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FileUtil;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class BikeComputerManager extends Manager {
    private static final String TAG = BikeComputerManager.class.getSimpleName();
    /**
     * Single shared instance; stays null until the first getInstance call.
     */
    private static BikeComputerManager bikeComputerManager;
    /**
     * Stays null until the device reports its transport-layer version in onAnalyzedData.
     */
    private Integer hardwareVersion = null;
    /**
     * Null means the version is not known yet, and pair then sends nothing; true selects system
     * Bluetooth pairing, false selects the six-digit code.
     */
    private Boolean needSysBlePaired = null;//是否需要系统配对
    /**
     * Set false when a pairing code is sent, and true again by confirmPassword.
     */
    private boolean isPairedSuccess = true;
    private int synDataStatus = -1;
    /**
     * A HashSet, so registering the same callback twice stores it once and the second register
     * call returns false.
     */
    private Set<GetFitFileDataCallback> getFitFileDtaCallbackSet = new HashSet<>();
    /**
     * 传输层版本不大于此值时需要系统蓝牙配对
     */
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;
    /** 密码校验规则正则表达式：6位数字 */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";
    /** 默认文件缓存目录 */
    public static final String DEFAULT_FILE_DIRECTORY_PATH = FileUtil.FILE_CACHE_PATH_ROOT + "FitFile" + File.separator;
    /**
     * Blocks overlapping file requests. getFileNameList and getFile set it, and it is cleared only
     * when a DOWNLOAD_FILE_DATA_END_KEY message with an NrtDataTypeModel arrives, so until that
     * message comes no new file request is accepted.
     */
    private boolean isRequestingData;
    /**
     * Non-null only while a getFile download is pending; the end handler uses it to tell a file
     * download from a file-list reply.
     */
    private String currentDownloadFileName;
    private String mFileCachePath;

    private BikeComputerManager (Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * The dispatcher and manager are built only on the first call; later calls return the same
     * manager.
     */
    public static BikeComputerManager getInstance() {
        if (null == bikeComputerManager) {
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.BikeComputer);
            bikeComputerManager = new BikeComputerManager(dispatcher);
        }
        return bikeComputerManager;
    }

    public Integer getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Connection changes, raw device bytes and channel opening need no action here; this manager
     * works only from parsed messages in onAnalyzedData.
     */
    @Override
    public void onConnectStateChange(String macAddress, int state) {
    }

    @Override
    public void onDeviceData(byte[] result, UUID serviceUUid, String macAddress) {
    }

    @Override
    public void onAnalyzedData(int cmd, int key, Object obj) {
        // Messages with any other command id fall to default and are dropped.
        switch(cmd){
            case ProtocolMarco.cmd.DOWNLOAD_RT_DATA_CMDID:
                onParseRecieveRtDataHandle(cmd, key, obj);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_GET_RT_DAT_CMDID:
                onParseRecieveGetRtDataHandle(cmd, key, obj);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_FILE_DATA_CMDID:
                onParseRecieveNrtDataHandle(cmd ,key, obj);
                break;
            case ProtocolMarco.cmd.DOWNLOAD_VSESION_CMDID: // 设备上报硬件（传输层）版本
                // The payload must be an Integer; any other type leaves the version, the pairing
                // mode and the clock untouched.
                if(obj instanceof Integer) {
                     hardwareVersion = (Integer) obj;
                     // Versions at or below 1 need system pairing: a report of 1 sets true, a
                     // report of 2 sets false.
                     needSysBlePaired = ((int) obj <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED);
                     // The clock is sent as soon as the version is known.
                     setUTC();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOpenSuccessChannel(String uuid) {
    }

    /**
     * 实时数据
     * @param cmdType 数据类型
     * @param key 对应的数据Key
     * @param object 实例
     */
    private void onParseRecieveRtDataHandle(int cmdType, int key, Object object){

    }

    /**
     * 获取的实时数据
     * @param cmdType 数据类型
     * @param key 对应的数据Key
     * @param object 实例
     */
    private void onParseRecieveGetRtDataHandle(int cmdType, int key, Object object) {
        // The support list is only logged; keys other than these two are ignored.
        switch (key) {
            case ProtocolMarco.key.DOWNLOAD_DEVICE_SURPORT_KEY:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备上传支持类型==" + object.toString());
                break;
            case ProtocolMarco.key.DOWNLOAD_LAST_SYNC_UTC_KEY:
                // The payload is expected to be a Long, as the cast fails at run time for any
                // other type.
                long last_sync_utc = (long) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备上传上次同步UTC ==" + last_sync_utc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC==" + last_sync_utc);
                // Real-time upload is switched on before the clock is sent and before writing is
                // enabled.
                setRTSwitch(1);
                // setUTC overwrites Array.syncUtc.lastSyncUtc, so the saved value is read first;
                // the flag is true when the device's reported value is not the one this app saved.
                long savedUtc = Array.syncUtc.lastSyncUtc;
                setUTC();
                // For example, a saved 5000 and a reported 5000 pass false, while a reported 4000
                // passes true.
                onEnableWriteToDevice(getDeviceAddress(), !(savedUtc == last_sync_utc));
                break;
        }
    }

    /**
     * 非实时数据写入FitFile，当次请求完毕才会调下面，拿到文件名列表
     * @param cmdType 数据类型
     * @param key 对应的数据Key
     * @param object 实例
     */
    private void onParseRecieveNrtDataHandle(int cmdType, int key, Object object){
        // A file body arrives as DOWNLOAD_FILE_DATA_KEY chunks followed by a
        // DOWNLOAD_FILE_DATA_END_KEY message, and a file-list reply is read from the end message.
        switch(key) {
            case ProtocolMarco.key.DOWNLOAD_FILE_DATA_KEY:
                if (object instanceof byte[]) {
                    byte[] fitData = (byte[]) object;
                    // Every chunk goes to FileUtil.saveDataToFile with the same path built from
                    // the two fields getFile set.
                    FileUtil.saveDataToFile(mFileCachePath + File.separator + currentDownloadFileName, fitData);
                }
                break;
            case ProtocolMarco.key.DOWNLOAD_FILE_DATA_END_KEY:
                if (object instanceof NrtDataTypeModel) {
                    isRequestingData = false;
                    // A non-null name means getFile started this request, so the end message
                    // closes a download; a null name means it carries the list asked for by
                    // getFileNameList.
                    if (null != currentDownloadFileName) {
                        File file = new File(mFileCachePath + File.separator + currentDownloadFileName);
                        LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "获取到文件数据 file:" + file);
                        File downloadFitFile = new File(mFileCachePath + File.separator + currentDownloadFileName);
                        // Both fields are cleared before the callbacks run, so a callback may start
                        // the next download; the callbacks get the name from the file.
                        mFileCachePath = null;
                        currentDownloadFileName = null;
                        updateCurrentDownloadingFileData(downloadFitFile);
                    } else {
                        NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) object;
                        LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的文件名列表数据:" + nrtDataTypeModel.toString());
                        updateFileNameList(nrtDataTypeModel);
                    }
                }
                break;
        }
    }

    /**
     * 密码配对码反馈结果 是否应该继续操作
     * @param pairPwd 密码
     */
    public boolean pair(String pairPwd) {
        boolean pairResult = false;
        // Until the device reports its version, needSysBlePaired is null and the method returns
        // false without sending anything.
        if (null != needSysBlePaired) {
            if (needSysBlePaired) {//需要系统蓝牙配对
                setEnterPairMode();//通知设备进入配对模式
            } else {
                // Only exactly six digits pass, so "123456" is sent while "12345" or "12a456"
                // return false; this check also keeps sendPairPassword from reaching its
                // exception.
                if (TextUtils.isEmpty(pairPwd) || !pairPwd.matches(VALID_PAIR_PWD_FORMAT)) {
                    return pairResult;
                }
                sendPairPassword(pairPwd);//发送配对码给设备
            }
            // True means a command was sent, not that pairing succeeded.
            pairResult = true;
        }
        return pairResult;
    }

    public boolean registerGetFitFileDataCallback(GetFitFileDataCallback getFitFileDataCallback) {
        // Returns false for a null callback or for one that is already registered.
        boolean result = false;
        if (null != getFitFileDataCallback) {
            result = getFitFileDtaCallbackSet.add(getFitFileDataCallback);
        }
        return result;
    }

    public boolean unregisterGetFitFileDataCallback(GetFitFileDataCallback getFitFileDataCallback) {
        // Returns false for null or for a callback that was not registered.
        boolean result = false;
        if (null != getFitFileDataCallback) {
            result = getFitFileDtaCallbackSet.remove(getFitFileDataCallback);
        }
        return result;
    }

    /**
     * 获取fit文件列表
     * @return 返回是否成功 调用函数
     */
    public boolean getFileNameList() {
        boolean result = true;
        // Fails while another file request is pending or when the "ID_FD00_FD19" channel is not
        // open; the list arrives later through onGotFileNameList.
        if (!couldRequestFileData()) {
            result = false;
        } else {
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID, ProtocolMarco.key.UPLOAD_GET_FILE_LIST_KEY, null);
            isRequestingData = true;
        }
        return result;
    }

    /**
     * 获取指定fit文件数据
     * @param fileCachePath 文件路径
     * @param fileName 文件名
     * @return 是否成功
     */
    public boolean getFile(String fileCachePath, String fileName) {
        boolean result = true;
        // Same guard as getFileNameList, plus the file name must not be empty.
        if (!couldRequestFileData() || TextUtils.isEmpty(fileName)) {
            result = false;
        } else {
            if (!TextUtils.isEmpty(fileCachePath)) {
                File file = new File(fileCachePath + File.separator);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // If the given path is not a directory after mkdirs, for example because it names
                // an existing regular file, the download falls back to
                // DEFAULT_FILE_DIRECTORY_PATH.
                mFileCachePath = file.isDirectory() ? fileCachePath : DEFAULT_FILE_DIRECTORY_PATH;
            } else {
                mFileCachePath = DEFAULT_FILE_DIRECTORY_PATH;
            }
            currentDownloadFileName = fileName;
            File file = new File(mFileCachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File _file = new File(mFileCachePath + File.separator + currentDownloadFileName);
            // A leftover file of the same name is removed, so the existence check at the end
            // passes only if this request saved data.
            if (_file.exists()) {
                _file.delete();
            }
            Log.i(TAG, "getFile DEFAULT_FILE_DIRECTORY_PATH:" + DEFAULT_FILE_DIRECTORY_PATH + " fileCachePath:" + fileCachePath + " mFileCachePath:" + mFileCachePath
                    + " currentDownloadFileName:" + currentDownloadFileName + " file:" + _file);
            // Only the name is sent to the device; the result reaches the callbacks through
            // onGotSpecifiedFile after the end message.
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID, ProtocolMarco.key.UPLOAD_GET_SPECIFIED_FILE_KEY, currentDownloadFileName);
            isRequestingData = true;
        }
        return result;
    }

    /**
     * 删除指定文件
     * @param fileName 文件名
     * @return 是否成功调用
     */
    public boolean deleteFile(String fileName, boolean deleteHistoryMark, boolean deleteFileFlag) {
        boolean result = false;
        // Wraps one name into a one-item list for deleteFiles; an empty name returns false and
        // sends nothing.
        if (!TextUtils.isEmpty(fileName)) {
            Log.i(TAG, "deleteFile fileName:" + fileName + " deleteHistory:" + deleteHistoryMark + " deleteFile:" + deleteFileFlag);
            List<DeleteFileSetting> deleteFileSettingList = new ArrayList<>();
            deleteFileSettingList.add(new DeleteFileSetting(fileName, deleteHistoryMark, deleteFileFlag));
            result = deleteFiles(deleteFileSettingList);
        }
        return result;
    }
    /**
     * 删除多个文件 根据删除文件列表删除
     * @param deleteFileSettingList 文件列表
     * @return 是否成功调用
     */
    public boolean deleteFiles(List<DeleteFileSetting> deleteFileSettingList) {
        boolean result = false;
        Log.i(TAG, "deleteFile fileName:" + deleteFileSettingList);
        // Unlike the file requests, deletion neither checks nor sets isRequestingData.
        if (null != deleteFileSettingList && deleteFileSettingList.size() != 0) {
            List<Array.FileToDeleteInfo> fileToDeleteInfoList = new ArrayList<>();
            for (DeleteFileSetting deleteFileSetting : deleteFileSettingList) {
                // Null entries and entries with an empty name are skipped; if every entry is
                // skipped, nothing is sent and the result is false.
                if (null != deleteFileSetting && !TextUtils.isEmpty(deleteFileSetting.getFileName())) {
                    Array.FileToDeleteInfo fileToDeleteInfo = new Array.FileToDeleteInfo();
                    // bit0：删除文件，bit1：删除历史记录
                    fileToDeleteInfo.fileFlag = (byte)((deleteFileSetting.isDeleteFile() ? 1 : 0) | (deleteFileSetting.isDeleteHistory() ? 2 : 0));
                    // The cast keeps the low 8 bits of the name's character count; the name bytes
                    // come from HexUtil.getASCIIBytes.
                    fileToDeleteInfo.fileNameLength = (byte)deleteFileSetting.getFileName().length();
                    fileToDeleteInfo.fileNameBytes = HexUtil.getASCIIBytes(deleteFileSetting.getFileName());
                    fileToDeleteInfoList.add(fileToDeleteInfo);
                }
            }
            if (fileToDeleteInfoList.size() != 0) {
                // All remaining entries go to the device in one command.
                pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID, ProtocolMarco.key.UPLOAD_DELETE_FILE, fileToDeleteInfoList);
                result = true;
            }
        }
        return result;
    }

    private boolean couldRequestFileData() {
        return !isRequestingData && isOpenChannel("ID_FD00_FD19");
    }

    private void updateFileNameList(NrtDataTypeModel nrtDataTypeModel) {
        if (null != nrtDataTypeModel) {
            if (null != nrtDataTypeModel.getListFileInfo()) {
                List<FileInfo> fileInfoList = nrtDataTypeModel.getListFileInfo();
                List<com.belnolix.devicelib.bikecomputer.api.entity.FileInfo> retList = new ArrayList<>();
                // Converts each protocol FileInfo into the API FileInfo, with size in kilobytes
                // and the name, and skips null entries.
                for (FileInfo fileInfo : fileInfoList) {
                    if (null != fileInfo) {
                        retList.add(new com.belnolix.devicelib.bikecomputer.api.entity.FileInfo(fileInfo.getFileSizeInKBytes(), fileInfo.getFileName()));
                    }
                }
                // Every callback gets the same list instance; a null file list in the model means
                // no callback runs at all.
                for (GetFitFileDataCallback getFitFileDataCallback : getFitFileDtaCallbackSet) {
                    if (null != getFitFileDataCallback) {
                        getFitFileDataCallback.onGotFileNameList(retList);
                    }
                }
            }
        }
    }

    private void updateCurrentDownloadingFileData(File file) {
        // If no file exists at the path when the end message arrives, no callback runs, although
        // isRequestingData has already been cleared.
        if (null != file && file.exists() && file.isFile()) {
            for (GetFitFileDataCallback getFitFileDataCallback : getFitFileDtaCallbackSet) {
                if (null != getFitFileDataCallback) {
                    getFitFileDataCallback.onGotSpecifiedFile(file.getName(), file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 更新utc（本地时间，单位秒）
     */
    public void setUTC(){
        // The calendar supplies the current instant and the zone and daylight-saving offsets in
        // milliseconds, which are divided down to seconds.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
        // Adds the zone offset, daylight saving included, to epoch seconds, so the value is local
        // wall-clock seconds, not true UTC. With a +8h zone, zoneOffset is 28800 and epoch
        // 1,000,000,000 becomes 1,000,028,800.
        long mUtcTime = calendar.getTimeInMillis() / 1000L + zoneOffset;
        // The value is kept in memory and under the "lastSyncUtc" preference key before it is
        // sent; onParseRecieveGetRtDataHandle compares the in-memory copy with the device's
        // report.
        Array.syncUtc.lastSyncUtc = mUtcTime;
        FitBleSPUtils.getInstance(FitBleKit.getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_UTC_KEY, mUtcTime);
    }

    /**
     * 同步时区
     */
    public void setTimeZone() {
        // No zone value is passed from here; the payload is null and uses the file-data command
        // id.
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID, ProtocolMarco.key.UPLOAD_SET_TIME_ZONE, null);
    }

    /*********************************配对****************************************/
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }

    /**
     * 设置实时数据上传开关
     * @param rtSwitch 是否开启
     */
    private void setRTSwitch(int rtSwitch){
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        // Only RtDatSetting is set; the method is called with 1 when the device reports its last
        // sync time.
        ctrlSwitch.RtDatSetting = rtSwitch;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_RT_DATA_REMIND_KEY, ctrlSwitch);
    }

    /**
     * 通知设备进入配对模式
     */
    private void setEnterPairMode() {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        // PairSetting 0 is sent under UPLOAD_SET_PAIR_KEY; pair takes this path when
        // needSysBlePaired is true.
        ctrlSwitch.PairSetting = 0;
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_PAIR_KEY, ctrlSwitch);
    }

    /**
     * 发送配对码 给设备
     * @param password 配对码字符串
     */
    private void sendPairPassword(String password) {
        // Spaces are ignored for the length test and removed before sending; null, fewer than six
        // non-space characters, or a failing Utils.isNumeric check throw a RuntimeException.
        if (null == password || password.replace(" ", "").length() < 6 || !Utils.isNumeric(password)) {
            throw new RuntimeException("Password format is invalid.");
        } else {
            // Stays false until confirmPassword is called.
            isPairedSuccess = false;
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
            pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_SEND_PASSWORD_KEY, password.replace(" ", ""));
        }
    }

    /**
     * 原生配对成功反馈设备帮定
     */
    public void confirmPassword() {
        //配对建议成功
        isPairedSuccess = true;
        // The confirmation carries the boxed Integer 0 as its payload.
        Object cmdData = 0;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        pushAPPDataToAnalyzer(ProtocolMarco.cmd.UPLOAD_SET_CMDID, ProtocolMarco.key.UPLOAD_SET_CONFIRM_PASSWORD_KEY, cmdData);
    }

    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    private void setPairedSuccess(boolean isPairedSuccess) {
        this.isPairedSuccess = isPairedSuccess;
    }

}
