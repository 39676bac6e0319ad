/*
 * Runs as the Android activity under the Cocos2dx game and registers itself with JavaBridge, which
 * then calls its JavaListener methods to show pickers and dialogs, take photos and drive an
 * armband over BLE. Every result goes back as a numeric callback code plus text or JSON through
 * JavaBridge.runSendStringMessageToNative or runSendJsonMessageToNative. mHandler carries two
 * jobs: a one-time background load of the three-level address data, and a 400 ms scan tick that
 * ages found devices and reports the visible list on every fifth tick. Found devices pass from
 * findDevice into bluetoothBeenList and bluetoothTime, are read by the tick, and connectDevice
 * hands one address to ArmBandManager, whose onStateChange reports back. Photo requests set the
 * shared PhotoType and mAvatarPath first, and takeSuccess reads both when TakePhoto returns.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.adapter.JavaBridge;
import com.adapter.JavaListener;
import com.al.lib.AL;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.zentara.icoach.R;
import com.google.gson.Gson;
import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.armband.api.ArmBandManager;
import com.belnolix.devicelib.armband.api.entity.StepFrequencyEntity;
import com.belnolix.devicelib.armband.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BleScanner;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.cpp.bean.JsonBean;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the BLE, scan, device-state and real-time-data callbacks so one instance both drives
 * the armband SDK and receives its events; it also serves as TakePhoto's result and permission
 * listener.
 */
public class AppActivity extends Cocos2dxActivity implements JavaListener, CheckSystemBleCallback, BleScanCallBack,
        DeviceStateChangeCallback, RealTimeDataListener, TakePhoto.TakeResultListener, InvokeListener {
    private final String TAG = AppActivity.class.getSimpleName();

    /**
     * Turns the camera-or-gallery choice from the photo dialogs into TakePhoto calls; it is
     * created at the end of onCreate and used only from getImageFrom and startCameraWithId.
     */
    private CustomHelper customHelper;

    //动态获取权限
    private static String[] mapNeedPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static String[] jpushNeedPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // tip dialog
    private static CommomDialog mCommomDialog = null;

    /**
     * Kept in a field so the custom layout's finish button, wired up while the builder runs, can
     * reach the built picker to commit and close it.
     */
    private TimePickerView pvCustomTime;

    /**
     * Filled in onCreate with male first and female second, so row 0 is male and row 1 is female
     * in the gender picker.
     */
    private ArrayList<String> genderItems = new ArrayList<>();
    /**
     * The three address levels share indices: options2Items.get(p) lists the city names of
     * province p and options3Items.get(p).get(c) lists the areas of city c in that province.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Non-null once the address load has started, so a repeated MSG_LOAD_DATA starts no second
     * parsing thread.
     */
    private Thread thread;

    /**
     * Codes for mHandler; SCAN_DEVICE drives the periodic device list refresh.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    private static final int SCAN_DEVICE = 0x0004;

    /**
     * Declared here but not acquired anywhere in this class.
     */
    private PowerManager.WakeLock mWakeLock;// 电源锁

    // 选择图片
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    /**
     * Static and shared: 1 marks an avatar request, 2 a numbered photo; takeSuccess picks the
     * callback from it.
     */
    private static int PhotoType = 1;
    /**
     * Destination file for the next TakePhoto result; both photo entry points reset it to empty
     * before validating their input.
     */
    private static String mAvatarPath = "";

    // 蓝牙相关
    private BaseDevice device;
    /**
     * Devices currently considered visible, in discovery order; the scan tick drops entries whose
     * tick counter has run out.
     */
    private List<BluetoothBean> bluetoothBeenList = new ArrayList<>();
    /**
     * Maps a device address to ticks left before it counts as gone; each sighting sets it to 5 and
     * each 400 ms tick lowers it by one.
     */
    private HashMap<String, Integer> bluetoothTime = new HashMap<>();

    /**
     * Built lazily by getBleScanner; stopScan, onDestroy and a BLE restart set it back to null so
     * the next scan gets a fresh scanner.
     */
    private BleScanner scanner;// 扫描

    private ArmBandManager armBandManager;// 管理类

    private TimePickerView pvClassDate;

    /**
     * Address to the first name seen for it; entries are only added in findDevice, so names
     * outlive a stopped scan and are reused by connectDevice and onStateChange.
     */
    private HashMap<String, String> bluetoothName = new HashMap<>();

    /**
     * Ticks left until the next list report; counts down from 5, so with a 400 ms tick the list
     * goes out about every 2 seconds.
     */
    private int curCount = 5;
    /**
     * Created with the looper of the thread that builds the activity, so handleMessage and the
     * scan tick run there, while the address parsing runs on its own thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                {
                    // Only the first MSG_LOAD_DATA starts a thread; onCreate posts one such
                    // message.
                    if (thread == null) {
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the handler thread because it reads and parses a whole
                                // asset file; it writes the options lists that the address picker
                                // reads later.
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                }
                    break;
                // Neither load result triggers anything; the address picker reads whatever the
                // lists hold when it opens.
                case MSG_LOAD_SUCCESS:
                {

                }
                    break;
                case MSG_LOAD_FAILED:
                {

                }
                    break;
                case SCAN_DEVICE:
                {
                    // Counts this tick towards the next report.
                    curCount--;

                    // Ages every known address by one tick, stopping at zero. Example: a device
                    // last seen with 5 reaches 0 after five silent ticks, about 2 seconds.
                    // Replacing the value of an existing key does not change the key set, so the
                    // iterator stays valid.
                    Iterator<String> iter = bluetoothTime.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Integer ticks = bluetoothTime.get(key);
                        if (ticks > 0) {
                            ticks--;
                            bluetoothTime.put(key, ticks);
                        }
                    }

                    // 移除已超时未再次发现的设备
                    int i = 0;
                    // The index only moves on when an entry is kept, because remove(i) shifts the
                    // next entry into position i.
                    while (i < bluetoothBeenList.size()) {
                        BluetoothBean bb = bluetoothBeenList.get(i);
                        // An entry stays only while its address has a positive tick count; null
                        // entries and addresses missing from bluetoothTime, as after startScan or
                        // stopScan cleared it, are removed.
                        if (bb != null && bluetoothTime.containsKey(bb.getBleDevice().getAddress())
                                && bluetoothTime.get(bb.getBleDevice().getAddress()) > 0) {
                            i++;
                        }
                        else {
                            bluetoothBeenList.remove(i);
                        }
                    }

                    // Reports on every fifth tick, then restarts the countdown at 5.
                    if (curCount <= 0) {
                        curCount = 5;
                        try {
                            JSONObject jsonRoot = new JSONObject();
                            JSONArray array = new JSONArray();
                            // Reuses i, which the removal loop left at the list size.
                            for (i = 0; i < bluetoothBeenList.size(); i++) {
                                BluetoothBean bb = bluetoothBeenList.get(i);
                                if (bb != null) {
                                    JSONObject json = new JSONObject();
                                    json.put("address", bb.getBleDevice().getAddress());
                                    json.put("name", bb.getBleDevice().getName());
                                    array.put(json);
                                }
                            }
                            jsonRoot.put("rows", array);
                            // Sends {"rows":[{"address":…,"name":…},…]} under CallbackFindBL; an
                            // empty list still sends an empty rows array.
                            JavaBridge.runSendJsonMessageToNative(JavaBridge.CallbackFindBL, 0, jsonRoot);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The tick schedules itself again, so it keeps running until something calls
                    // mHandler.removeMessages(SCAN_DEVICE), as stopScan, connectDevice and
                    // onDestroy do.
                    mHandler.sendEmptyMessageDelayed(SCAN_DEVICE, 400);
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True from the moment connectDevice hands an address to ArmBandManager until the SDK reports
     * connected or disconnected; onStateChange uses it to resume the scan tick after a failed
     * attempt.
     */
    private boolean startConnect = false;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Initialises the BLE SDK before getManager below asks ArmBandManager for its instance.
        FitBleKit.getInstance().initSDK(this, null, null, null);

        // Hands the saved state to TakePhoto before the superclass starts; getTakePhoto also
        // creates the instance here, so later calls reuse it.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // From here on JavaBridge routes native requests to this activity through the JavaListener
        // methods.
        JavaBridge.getInstance().setActivity(this);
        JavaBridge.getInstance().setListener(this);

        // The address data starts loading about one second after creation, through MSG_LOAD_DATA
        // and its worker thread.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_DATA, 1000);
        }
        // The order fixes the gender picker rows: 0 for male and 1 for female.
        genderItems.add(getResources().getString(R.string.male));
        genderItems.add(getResources().getString(R.string.female));

        // Called for its side effect of registering this activity's callbacks with ArmBandManager;
        // the return value is not used.
        getManager();
        customHelper = new CustomHelper();
    }

    /**
     * Checks storage and fine location separately but asks for both together under request code 1
     * if either is missing; below API 23 nothing is asked. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermisson() {
        if (Build.VERSION.SDK_INT >= 23) { //6.0才用动态权限
            boolean isHasStoragePermisson = false;
            boolean isHasLocationPermisson = false;
            int hasStoragePermisson = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermisson == PackageManager.PERMISSION_GRANTED) {
                isHasStoragePermisson = true;
            }

            int hasLocationPermisson = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermisson == PackageManager.PERMISSION_GRANTED) {
                isHasLocationPermisson = true;
            }

            if (!(isHasStoragePermisson && isHasLocationPermisson)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    /**
     * Returns the cached manager or, on first call, fetches the ArmBandManager singleton and
     * registers this activity for state changes, real-time data and system BLE checks; onDestroy
     * undoes the registrations and clears the field.
     */
    private Manager getManager() {
        if (armBandManager != null) {
            return armBandManager;
        }
        armBandManager = ArmBandManager.getInstance();
        armBandManager.registerStateChangeCallback(this);
        armBandManager.registerRealTimeDataListner(this);
        armBandManager.registerCheckSystemBleCallback(this);
        return armBandManager;
    }

    /**
     * Creates the scanner on first use with a name filter of "HW" for the ArmBand device type and
     * registers this activity for device status; later calls return the same scanner until it is
     * set back to null.
     */
    private BleScanner getBleScanner() {
        if (scanner != null) {
            return scanner;
        }
        scanner = new BleScanner();

        // 添加设备名称过滤规则
        scanner.addNameFilter(DeviceType.ArmBand, new String[]{"HW"});
        scanner.registerDeviceStatusReceiver(this);

        return scanner;
    }

    /**
     * Reads the province.json asset into one string, parses it, and fills the three options lists
     * so their indices line up. If the file cannot be read the text is empty, parseData returns an
     * empty list and the lists stay empty. Lines are joined with no separator, which JSON parsing
     * tolerates.
     */
    private void initJsonData() {//解析数据
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open("province.json")))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String JsonData = stringBuilder.toString();//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        // For each province, builds its city list and, in parallel, one area list per city.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历所有省
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加空字符串，防止数据错位
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // A city with a null or empty area list gets a single "" entry so each city
                    // still has a third-level list at the same index.
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        //发送数据加载完成
        if (mHandler != null) {
            // Posted after all three lists are filled; mHandler takes no action on it.
            mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        }
    }

    /**
     * Parses a JSON array and converts each element with Gson into a JsonBean. Any exception, such
     * as text that is not an array or a non-object element whose optJSONObject result is null,
     * ends the loop, posts MSG_LOAD_FAILED and returns the beans parsed so far.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            //发送数据加载失败
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        }
        return detail;
    }

    /**
     * Shows the three-level address picker with rows preselected by name; a name that matches
     * nothing leaves that level at row 0. It needs at least one province loaded, because
     * options2Items.get(op1) is read even when op1 stays 0.
     */
    private void showAddressPickerView(final String ad1, final String ad2, final String ad3) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v, int index) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText() + "-" + options2Items.get(options1).get(options2) + "-" + options3Items.get(options1).get(options2).get(options3);
                // Sends the three names joined by "-" under CallbackAddress; for a city with only
                // the "" placeholder the text ends in "-".
                JavaBridge.runSendStringMessageToNative(JavaBridge.CallbackAddress, 0, tx);
            }
        }).setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        int op1 = 0;
        int op2 = 0;
        int op3 = 0;
        for (int i = 0; i < options1Items.size(); i++) {
            if (options1Items.get(i).getName().equals(ad1)) {
                op1 = i;
                break;
            }
        }

        // City and area searches run inside the province, and then the city, already chosen, so a
        // name repeated in another province cannot be picked by mistake.
        for (int i = 0; i < options2Items.get(op1).size(); i++) {
            if (options2Items.get(op1).get(i).equals(ad2)) {
                op2 = i;
                break;
            }
        }

        for (int i = 0; i < options3Items.get(op1).get(op2).size(); i++) {
            if (options3Items.get(op1).get(op2).get(i).equals(ad3)) {
                op3 = i;
                break;
            }
        }
        pvOptions.setSelectOptions(op1, op2, op3);

        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override public void onDismiss(Object o) {
                // Every picker in this class reports dismissal with code 6; this one and the
                // gender picker send empty text, the others send their msgName.
                JavaBridge.runSendStringMessageToNative(6, 0, "");
            }
        });

        pvOptions.show();
    }

    /**
     * Single-column picker over genderItems; select is used directly as the 0-based row to
     * preselect.
     */
    private void showGenderPickerView(final int select) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v, int index) {
                // Reports the 1-based position: row 0 (male) sends "1" and row 1 (female) sends
                // "2".
                JavaBridge.runSendStringMessageToNative(JavaBridge.CallbackGender, 0, (options1 + 1) + "");
            }
        }).setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override public void onDismiss(Object o) {
                JavaBridge.runSendStringMessageToNative(6, 0, "");
            }
        });
        pvOptions.setPicker(genderItems);
        pvOptions.setSelectOptions(select);

        pvOptions.show();
    }

    /**
     * Single-column picker over list; the choice goes out under code 104 as JSON with msgName, the
     * row as select1 and the picker's index value.
     */
    private void showListPickerView(ArrayList<String> list, final int defIdx, final String msgName) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v, int index) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgName", msgName);
                    json.put("select1", options1);
                    json.put("index", index);
                    JavaBridge.runSendJsonMessageToNative(104, 0, json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override public void onDismiss(Object o) {
                JavaBridge.runSendStringMessageToNative(6, 0, msgName);
            }
        });
        pvOptions.setPicker(list);
        pvOptions.setSelectOptions(defIdx);

        pvOptions.show();
    }

    /**
     * Two-level picker over keys and their value lists; the choice goes out under code 105 with
     * msgName and a "time" string built from the selected positions.
     */
    private void showMultListPickerView(ArrayList<String> varrayKey, ArrayList<ArrayList<String>> varrayValue, final String msgName, int leftSpace, int rightSpace, int leftDefIndex, int rightDefIndex, String linkCharacter, final int multType) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v, int index) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgName", msgName);
                    // Example: rows 3 and 1 give "3|1" when index is 0, and "3|1|2" when index is
                    // 2.
                    if (index > 0) {
                        json.put("time", options1 + "|" + options2 + "|" + index);
                    }
                    else {
                        json.put("time", options1 + "|" + options2);
                    }
                    JavaBridge.runSendJsonMessageToNative(105, 0, json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override public void onDismiss(Object o) {
                JavaBridge.runSendStringMessageToNative(6, 0, msgName);
            }
        });
        pvOptions.setPicker(varrayKey, varrayValue);//二级选择器
        pvOptions.setSelectOptions(leftDefIndex, rightDefIndex);
        pvOptions.setMultType(multType);

        pvOptions.show();
    }

    /**
     * Hour-and-minute picker for a fixed day; the choice goes out under code 105 with the day
     * string, the chosen hour and minute labels, and the picker's index value.
     */
    private void showClassTimePickerView(final String year, ArrayList<String> varrayKey, final ArrayList<ArrayList<String>> varrayValue, final String msgName, int leftSpace, int rightSpace, int leftDefIndex, int rightDefIndex, boolean showPoint) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v, int index) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgName", msgName);
                    // Example: hour label "9" with minute label "30" gives "<year> 9:30", where
                    // year is the day string the caller passed in.
                    json.put("time", year + " " + varrayKey.get(options1) + ":" + varrayValue.get(options1).get(options2));
                    json.put("index", index);
                    JavaBridge.runSendJsonMessageToNative(105, 0, json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).setTitleText("")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override public void onDismiss(Object o) {
                JavaBridge.runSendStringMessageToNative(6, 0, msgName);
            }
        });
        pvOptions.setPicker(varrayKey, varrayValue);//二级选择器
        pvOptions.setSelectOptions(leftDefIndex, rightDefIndex);

        pvOptions.show();
    }

    // 年月日选择
    private void showBirthPickerView(final String date, final String msgName, boolean limit) {
        // Starts from the given "yyyy-MM-dd" date when it parses, otherwise from the fixed default
        // below. A parsed day is at least 1, so all three fields being 0 means the text was empty
        // or did not parse.
        int year = 0;
        int mon = 0;
        int day = 0;
        if (date.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date fdate = format.parse(date);
                // Date.getYear counts from 1900 and getMonth is 0-based, which matches what
                // Calendar.set expects below.
                year = (fdate.getYear() + 1900);
                mon = fdate.getMonth();
                day = fdate.getDate();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (year == 0 && mon == 0 && day == 0) {
            // Calendar months are 0-based, so mon = 1 here selects the second month, not the
            // first.
            year = 1985;
            mon = 1;
            day = 1;
        }

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, mon, day);

        //时间选择器
        Calendar startDate = Calendar.getInstance();
        // Range runs from the first day of 1950 up to now, since endDate is the current time; only
        // the year, month and day wheels are shown.
        startDate.set(1950, 0, 1);
        Calendar endDate = Calendar.getInstance();

        pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgName", msgName);
                    // The chosen date goes out under CallbackBirth as "yyyy-MM-dd" together with
                    // msgName.
                    json.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date));
                    JavaBridge.runSendJsonMessageToNative(JavaBridge.CallbackBirth, 0, json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        })
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData delivers the current wheel values to onTimeSelect;
                                // dismiss then closes the picker, which fires the dismiss callback
                                // below.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .build();
        pvCustomTime.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                JavaBridge.runSendStringMessageToNative(6, 0, msgName);
            }
        });
        pvCustomTime.show();
    }

    /**
     * Forwards camera, gallery and crop results to TakePhoto first so they reach takeSuccess,
     * takeFail or takeCancel.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the scanner and the scan tick before releasing the armband, so no tick runs
        // against a closed manager; the manager's callbacks are unregistered before disconnecting.
        setResult(RESULT_OK);

        if (scanner != null) {
            scanner.unregisterDeviceStatusReceiver(this);
            scanner.stopScan();
            scanner = null;
        }
        // Without this the self-rescheduling tick would keep running after the activity is gone.
        mHandler.removeMessages(SCAN_DEVICE);
        if (armBandManager != null) {
            armBandManager.unregisterCheckSystemBleCallback(this);
            armBandManager.unregistStateChangeCallback(this);
            armBandManager.unregistRealTimeDataListner(this);
            armBandManager.disconnect(false);
            armBandManager.closeDevice();
            armBandManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void loadAL() {
        // Initialises the AL SDK and then reports code 4 with empty text.
        AL.getInstance().initSDK(this, false);
        JavaBridge.runSendStringMessageToNative(4, 0, "");
    }

    // 选择省市
    public void showAddressPicker(JSONObject json) {
        // The json argument is not read; with empty names no province or city matches, so the
        // picker opens at the first row of each level.
        String province = "";
        String city = "";
        String dist = "";
        showAddressPickerView(province, city, dist);
    }

    // 选择性别
    public void showGenderPicker(JSONObject json) {
        // Needs a "gender" key; a missing key does nothing and a non-integer value raises
        // JSONException, which is swallowed.
        try {
            if (json != null && json.has("gender")) {
                int gender = json.getInt("gender");
                showGenderPickerView(gender);
            }
        } catch (JSONException e) {
        }
    }

    // 选择生日
    public void showBirthPicker(JSONObject json) {
        try {
            // All three keys must be present; limit equal to 1 becomes true and any other number
            // false.
            if (json != null && json.has("date") && json.has("msg") && json.has("limit")) {
                String date = json.getString("date");
                String msg = json.getString("msg");
                int limit = json.getInt("limit");
                showBirthPickerView(date, msg, limit == 1);
            }
        } catch (JSONException e) {
        }
    }

    // 提示信息
    public void showAlertMsg(JSONObject json) {
        try {
            if (json != null && json.has("msg")) {
                String msg = json.getString("msg");
                // Shows a one-button dialog (type 1) with the given message; pressing the button
                // only closes it.
                final CommomDialog dialog = new CommomDialog(this, R.style.dialog, msg, new CommomDialog.OnCloseListener() {

                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        dialog.dismiss();
                    }
                }, 1).setTitle(getResources().getString(R.string.msg)).setPositiveButton(getResources().getString(R.string.ok));
                dialog.show();
            }
        } catch (JSONException e1) {
        }
    }

    // 退出
    public void logoutType(int type) {
        // Only type 1 shows a dialog, and the static mCommomDialog keeps a second logout dialog
        // from opening while one is on screen.
        if (type == 1 && mCommomDialog == null) {
            mCommomDialog = new CommomDialog(this, R.style.dialog, getResources().getString(R.string.logout_msg), new CommomDialog.OnCloseListener() {

                @Override
                public void onClick(Dialog dialog, boolean confirm) {//登出这里调用
                    // The logout code is sent whatever the confirm flag says; the static reference
                    // is then cleared so a later logout can show the dialog again.
                    JavaBridge.runSendStringMessageToNative(JavaBridge.CallbackLogout, 0, "");
                    dialog.dismiss();
                    mCommomDialog = null;
                }
            }, 1).setTitle(getResources().getString(R.string.logout_title)).setPositiveButton(getResources().getString(R.string.ok));
            mCommomDialog.show();
        }
    }

    /**
     * Opens this app's system details page; its result comes back to onActivityResult with
     * requestCode.
     */
    private void startAppSettings(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true when nothing needs asking; otherwise requests the missing permissions under
     * requestCode and returns false, with the answer arriving in onRequestPermissionsResult.
     */
    private boolean checkPermissions(String[] needPermissions, int requestCode) {
        boolean isRequest = true;
        List<String> needRequestPermissonList = findDeniedPermissions(needPermissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]), requestCode);
            isRequest = false;
        }
        return isRequest;
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is listed when it is not granted, or when the system says a rationale
            // should be shown.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns true only when every result is granted; an empty array also returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //以下代码为处理动态权限所需

        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // TakePhoto's PermissionManager handles the result together with the invokeParam stored by
        // invoke, so a photo action waiting on permission can resume; request code 1 from
        // requestPermisson passes through here as well.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    // 选择图片

    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto(){
        // Wraps TakePhotoImpl in a proxy bound to this activity as InvokeListener, so TakePhoto
        // calls pass through invoke for a permission check before running.
        if (takePhoto==null){
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onBleSwitchedBySystem(boolean switchOn) {
        // Switching on empties the visible list and rebuilds the scanner before scanning again;
        // switching off stops the scan and tears down the armband connection, which needs
        // armBandManager to be set, as getManager does in onCreate.
        if (switchOn) {
            bluetoothBeenList.clear();
            if (scanner != null) {
                scanner.unregisterDeviceStatusReceiver(this);
                scanner.stopScan();
                scanner = null;
            }
            getBleScanner();
            startScan();
        } else {
            stopScan();
            armBandManager.disconnect(false);
            armBandManager.closeDevice();
            armBandManager.refreshDeviceCache();
        }
        // Tells the game the new switch state as "1" or "0" after the local handling is done.
        JavaBridge.runSendStringMessageToNative(JavaBridge.BleSwitchedBySystem, 0, switchOn?"1":"0");
    }

    @Override
    public void onRequestSwitchOnBle() {
        JavaBridge.runSendStringMessageToNative(JavaBridge.RequestSwitchOnBle, 0, "");
    }

    @Override
    public void exitApp() {
        FitBleKit.getInstance().resetSDK();
    }

    @Override
    public void showStatus() {
    }

    @Override
    public void hideStatus() {
    }

    @Override
    public void instanceBluetooth() {
        // Only asks for the storage and location permissions; scanning itself starts in startScan.
        requestPermisson();
    }

    @Override
    public void startScan() {
        // Creates the scanner if needed, then starts with an empty list and tick map.
        getBleScanner();
        if (scanner != null) {
            bluetoothBeenList.clear();
            bluetoothTime.clear();
            scanner.startScan(this);
            // Removing pending ticks before posting keeps a single tick chain; repeated calls
            // would otherwise run several chains and age devices faster.
            mHandler.removeMessages(SCAN_DEVICE);
            curCount = 5;
            mHandler.sendEmptyMessageDelayed(SCAN_DEVICE, 400);
        }
    }

    @Override
    public void stopScan() {
        // Does nothing when no scanner exists; the visible list is kept but the tick map is
        // cleared, so the next tick removes every entry if ticks are restarted without a new scan.
        if (scanner != null) {
            bluetoothTime.clear();
            mHandler.removeMessages(SCAN_DEVICE);
            scanner.unregisterDeviceStatusReceiver(this);
            scanner.stopScan();
            scanner = null;
        }
    }

    @Override
    public void connectDevice(JSONObject json) {
        try {
            if (json != null && json.has("deviceId")) {
                String address = json.getString("deviceId");
                // Skips an empty address and the address of the current device. Example: after a
                // connect to address A, a second request for A is ignored until onStateChange or
                // disconnectDevice clears device.
                if (address != null && address.length() > 0 && !(device != null && address.equals(device.getMacAddress()))) {
                    startConnect = false;
                    mHandler.removeMessages(SCAN_DEVICE);
                    // The scan tick is stopped above while connecting; onStateChange restarts it
                    // if the attempt ends disconnected.
                    device = new BaseDevice();//用户选择的是具体的某个设备，则传入的参数为用户选择的设备
                    device.setMacAddress(address);
                    device.setDeviceType(DeviceType.ArmBand);
                    // Reuses the name recorded when the device was found, if any.
                    if (bluetoothName.containsKey(address)) {
                        device.setName(bluetoothName.get(address));
                    }
                    if (armBandManager != null) {
                        startConnect = true;
                        // Drops any previous link and the device cache before connecting, so only
                        // one armband is used at a time.
                        armBandManager.disconnect(false);
                        armBandManager.closeDevice();
                        armBandManager.refreshDeviceCache();
                        armBandManager.connectDevice(device);
                    }
                    else if (scanner != null) {
                        mHandler.removeMessages(SCAN_DEVICE);
                        mHandler.sendEmptyMessageDelayed(SCAN_DEVICE, 400);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void disconnectDevice() {
        // Clearing device lets the next connectDevice for the same address go ahead; "0" reports
        // the disconnected state right away without waiting for onStateChange.
        if (armBandManager != null) {
            armBandManager.disconnect(false);
            armBandManager.closeDevice();
            armBandManager.refreshDeviceCache();
            device = null;
            JavaBridge.runSendStringMessageToNative(JavaBridge.CallbackConnectStatus, 0, "0");
        }
    }

    @Override
    public void wakeScreenOn() {
        // Keeps the screen on only while this window is showing; wakeScreenOff clears the same
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void wakeScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void gotoOpenBLSetting() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void vibrateDevice() {
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // Vibrates once for 500 ms.
        vibrator.vibrate(500);
    }

    @Override
    public void getImageFrom(JSONObject json) {
        // Resetting first means a request without a usable "avatar" leaves no target path behind
        // for takeSuccess.
        mAvatarPath = "";
        PhotoType = 1;
        try {
            if (json != null && json.has("avatar")) {
                String avatar = json.getString("avatar");
                if (avatar != null && avatar.length() > 0) {
                    // The avatar file lives in the app's private files directory under the name
                    // the game passed.
                    mAvatarPath = getFilesDir() + "/" + avatar;
                    final CommomDialog dialog = new CommomDialog(this, R.style.dialog, "请选择相片来源", new CommomDialog.OnCloseListener() {

                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // The positive button (confirm true) maps to mode 1 and the negative
                            // button to mode 2; the picture is handled with size arguments 256 and
                            // 256.
                            customHelper.onClick(confirm ? 1 : 2, getTakePhoto(), mAvatarPath, 256, 256);
                            dialog.dismiss();
                        }
                    }, 2).setTitle("相片来源").setNegativeButton("相机").setPositiveButton("图库");
                    // Touching outside does not close the dialog, so the user must pick one of the
                    // two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void startCameraWithId(JSONObject json) {
        // Marks the request as a numbered photo so takeSuccess reports it with its id.
        PhotoType = 2;
        mAvatarPath = "";
        try {
            if (json != null && json.has("photoId")) {
                int photoId = json.getInt("photoId");
                if (photoId > 0) {
                    // Example: photoId 7 gives "<files dir>/photo_7.jpg"; takeSuccess later reads
                    // the id back from this name. A photoId of 0 or less shows nothing.
                    String photoPath = "photo_" + photoId + ".jpg";
                    mAvatarPath = getFilesDir() + "/" + photoPath;
                    final CommomDialog dialog = new CommomDialog(this, R.style.dialog, "请选择相片来源", new CommomDialog.OnCloseListener() {

                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // Same source choice as the avatar dialog, with size arguments 960 and
                            // 1536.
                            customHelper.onClick(confirm ? 1 : 2, getTakePhoto(), mAvatarPath, 960, 1536);
                            dialog.dismiss();
                        }
                    }, 2).setTitle("相片来源").setNegativeButton("相机").setPositiveButton("图库");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void showClassTimePicker(JSONObject json) {
        try {
            // All five keys must be present; only minTime, time, maxTime and msgName are read,
            // each in "yyyy-MM-dd HH:mm".
            if (json != null && json.has("minTime") && json.has("time") && json.has("maxTime") && json.has("msgName") && json.has("interval")) {
                String minTime = json.getString("minTime");
                String time = json.getString("time");
                String maxTime = json.getString("maxTime");
                String msgName = json.getString("msgName");

                int year = 0;
                int mon = 0;
                int day = 0;
                int minhour = 0;
                int curhour = 0;
                int curmin = 0;
                int maxhour = 0;
                /**获取时间 */
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                try {
                    Date fdate = format.parse(minTime);
                    year = (fdate.getYear() + 1900);
                    mon = fdate.getMonth();
                    day = fdate.getDate();
                    minhour = fdate.getHours();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // getMonth is 0-based, hence the +1; no zero padding is added, so month index 4
                // and day 7 give "<year>-5-7". If minTime does not parse, every field stays 0 and
                // the string is "0-1-0".
                String yearStr = year + "-" + (mon + 1) + "-" + day;
                SimpleDateFormat format1 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                try {
                    Date fdate = format1.parse(time);
                    curhour = fdate.getHours();
                    curmin = fdate.getMinutes();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat format2 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                try {
                    Date fdate = format2.parse(maxTime);
                    maxhour = fdate.getHours();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int leftDefIndex = 0;
                int rightDefIndex = 0;
                // Any minute other than 30 preselects the "00" column.
                if (curmin == 30) {
                    rightDefIndex = 1;
                }
                ArrayList<String> varrayKey = new ArrayList<String>();
                int i = 0;
                // One row per whole hour from minhour to maxhour inclusive. Example: minhour 8,
                // curhour 9, maxhour 11 give keys "8" to "11" and leftDefIndex 1; an hour outside
                // the range leaves the first row selected.
                for (int h = minhour; h <= maxhour; h++) {
                    if (h == curhour) {
                        leftDefIndex = i;
                    }
                    varrayKey.add("" + h);
                    i++;
                }
                ArrayList<ArrayList<String>> varrayValue = new ArrayList<ArrayList<String>>();
                // Every hour gets the same two minute choices, "00" and "30".
                for (int i1 = 0; i1 <= varrayKey.size(); i1++) {
                    ArrayList<String> value = new ArrayList<String>();
                    value.add("00");
                    value.add("30");
                    varrayValue.add(value);
                }
                showClassTimePickerView(yearStr, varrayKey, varrayValue, msgName, 0, 0, leftDefIndex, rightDefIndex, false);
            }
        } catch (JSONException e) {
        }
    }

    // 年月日选择
    private void showClassDatePickerView(final String date, final String msgName) {
        // A new picker is built on each call; the earlier reference is simply dropped.
        if (pvClassDate != null) {
            pvClassDate = null;
        }

        Calendar selectedDate = Calendar.getInstance();
        // An empty or unparsable date leaves the picker on today.
        if (date.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date fdate = format.parse(date);
                int year = (fdate.getYear() + 1900);
                int mon = fdate.getMonth();
                int day = fdate.getDate();
                selectedDate.set(year, mon, day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //时间选择器，不限制范围
        Calendar startDate = null;

        // Both bounds are left null, so the date range is not limited.
        Calendar endDate = null;

        pvClassDate = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msgName", msgName);
                    json.put("time", new SimpleDateFormat("yyyy-MM-dd").format(date));
                    // Uses code 105 like the time pickers, sending the date as "yyyy-MM-dd" under
                    // "time".
                    JavaBridge.runSendJsonMessageToNative(105, 0, json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        })
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvClassDate.returnData();
                                pvClassDate.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .build();
        pvClassDate.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                JavaBridge.runSendStringMessageToNative(6, 0, msgName);
            }
        });
        pvClassDate.show();
    }

    @Override
    public void showClassDatePicker(JSONObject json) {
        try {
            // Needs both keys; "time" is a "yyyy-MM-dd" date, and an empty string opens on today.
            if (json != null && json.has("time") && json.has("msgName")) {
                String time = json.getString("time");
                String msgName = json.getString("msgName");
                showClassDatePickerView(time, msgName);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void showListPicker(JSONObject json) {
        try {
            // vkeyList and tag must be present but are not read. vValueList holds JSON text of an
            // object that again has a vValueList array:
            // {"vValueList":"{\"vValueList\":[\"a\",\"b\"]}"} yields the rows a and b.
            if (json != null && json.has("vkeyList") && json.has("vValueList") && json.has("msgName") && json.has("tag") && json.has("defIdx")) {
                String vValueList = json.getString("vValueList");
                JSONObject jsonValue = new JSONObject(vValueList);
                String msgName = json.getString("msgName");
                int defIdx = json.getInt("defIdx");

                ArrayList<String> list = new ArrayList<String>();
                if (jsonValue != null && jsonValue.has("vValueList")) {
                    JSONArray array = jsonValue.getJSONArray("vValueList");
                    for (int i = 0; i < array.length(); i++) {
                        // Elements go through toString, so numbers and booleans become their text
                        // form.
                        list.add(array.get(i).toString());
                    }
                }

                showListPickerView(list, defIdx, msgName);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void showMultListPicker(JSONObject json) {
        try {
            // Every listed key must be present; the key and value lists use the same nesting as
            // showListPicker, and the values form an array of arrays, one inner array per key.
            if (json != null && json.has("vkeyList") && json.has("vValueList") && json.has("msgName") && json.has("leftSpace") && json.has("rightSpace") && json.has("leftDefIndex") && json.has("rightDefIndex") && json.has("linkCharacter") && json.has("multType")) {
                String vkeyList = json.getString("vkeyList");
                JSONObject jsonKey = new JSONObject(vkeyList);

                String vValueList = json.getString("vValueList");
                JSONObject jsonValue = new JSONObject(vValueList);

                String msgName = json.getString("msgName");

                int leftSpace = json.getInt("leftSpace");
                int rightSpace = json.getInt("rightSpace");
                int leftDefIndex = json.getInt("leftDefIndex");
                int rightDefIndex = json.getInt("rightDefIndex");
                String linkCharacter = json.getString("linkCharacter");
                int multType = json.getInt("multType");

                ArrayList<String> varrayKey = new ArrayList<String>();
                if (jsonKey != null && jsonKey.has("vkeyList")) {
                    JSONArray array = jsonKey.getJSONArray("vkeyList");
                    for (int i = 0; i < array.length(); i++) {
                        varrayKey.add(array.get(i).toString());
                    }
                }

                ArrayList<ArrayList<String>> varrayValue = new ArrayList<ArrayList<String>>();
                if (jsonValue != null && jsonValue.has("vValueList")) {
                    JSONArray array = jsonValue.getJSONArray("vValueList");
                    for (int i = 0; i < array.length(); i++) {
                        ArrayList<String> value = new ArrayList<String>();
                        // An element that is not an array throws JSONException, which abandons the
                        // whole request without showing a picker.
                        JSONArray array2 = array.getJSONArray(i);
                        for (int j = 0; j < array2.length(); j++) {
                            value.add(array2.get(j).toString());
                        }
                        varrayValue.add(value);
                    }
                }

                showMultListPickerView(varrayKey, varrayValue, msgName, leftSpace, rightSpace, leftDefIndex, rightDefIndex, linkCharacter, multType);
            }
        } catch (JSONException e) {
        }
    }

    // 判断设备是否存在
    private boolean deviceIsExist(BluetoothBean bluetoothBean) {
        // Returns true if the address is already listed and, as a side effect, refreshes its tick
        // count to 5; a null bean returns false.
        if (bluetoothBean == null) {
            return false;
        } else {
            for (BluetoothBean bb : bluetoothBeenList) {
                if (bb != null) {
                    if (bluetoothBean.getBleDevice().getAddress().equals(bb.getBleDevice().getAddress())) {
                        /**更新最新找寻到的时间*/
                        bluetoothTime.put(bluetoothBean.getBleDevice().getAddress(), 5);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void findDevice(BluetoothBean bluetoothBean) {
        // Keeps the first name reported for an address; later names for the same address are
        // ignored.
        if (bluetoothBean != null && (!bluetoothName.containsKey(bluetoothBean.getBleDevice().getAddress()))) {
            bluetoothName.put(bluetoothBean.getBleDevice().getAddress(), bluetoothBean.getBleDevice().getName());
        }
        // 判断当前设备是否存在
        if (!deviceIsExist(bluetoothBean)) {
            // A new device enters the list with a full count of 5 ticks; known ones were refreshed
            // inside deviceIsExist.
            bluetoothBeenList.add(bluetoothBean);
            bluetoothTime.put(bluetoothBean.getBleDevice().getAddress(), 5);
        }
    }

    @Override
    public void unFindDevice() {
    }

    /**
     * Per the comment below, state 3 means connected and 0 means disconnected. device is cleared
     * for every state below 3, so connectDevice with the same address is skipped as a duplicate
     * only while that device is connected.
     */
    @Override
    public void onStateChange(String macAddress, int state) {
        // 3: 已连接, 0: 已断开
        if (state == BleDevice.STATE_CONNECTED && bluetoothName.containsKey(macAddress)) {
            // Announces a connection with its address and recorded name under
            // ReceiveDeviceConnected, but only for addresses seen during a scan.
            try {
                JSONObject json = new JSONObject();
                json.put("address", macAddress);
                json.put("name", bluetoothName.get(macAddress));
                JavaBridge.runSendJsonMessageToNative(JavaBridge.ReceiveDeviceConnected, 0, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A connect attempt that ends disconnected restarts the scan tick that connectDevice
        // stopped.
        if (startConnect && state == BleDevice.STATE_DISCONNECTED) {
            startConnect = false;
            mHandler.removeMessages(SCAN_DEVICE);
            mHandler.sendEmptyMessageDelayed(SCAN_DEVICE, 400);
        }
        if (state <= BleDevice.STATE_CONNECTED) {
            if (state == BleDevice.STATE_CONNECTED) {
                // The attempt succeeded, so a later drop is an ordinary disconnect.
                startConnect = false;
            } else {
                device = null;
            }
            // States above STATE_CONNECTED send no status; the others send "1" for connected and
            // "0" otherwise.
            JavaBridge.runSendStringMessageToNative(JavaBridge.CallbackConnectStatus, 0, (state == BleDevice.STATE_CONNECTED) ? "1" : "0");
        }
    }

    @Override
    public void onEnableWriteToDevice(String s, boolean b) {

    }

    @Override
    public void onRealTimeHeartRateData(RTHeartRate rtHeartRate) {
        if (rtHeartRate != null) {
            // Forwards the heart rate as decimal text under CallbackHeartRate; a null reading
            // sends nothing.
            JavaBridge.runSendStringMessageToNative(JavaBridge.CallbackHeartRate, 0, rtHeartRate.getHeartRate() + "");
        }
    }

    @Override
    public void onRealTimeStepFrequencyData(StepFrequencyEntity stepFrequencyEntity) {

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks whether the TakePhoto method needs a runtime permission; on WAIT the parameters
        // are kept so onRequestPermissionsResult can resume the call.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Moves the compressed image to mAvatarPath, deleting any earlier file there, so the game
        // finds it at the path it chose; if the compressed file is missing, the original path is
        // reported.
        String path = result.getImage().getCompressPath();
        if (!path.equals(mAvatarPath)) {
            File rename = new File(path);
            if (rename != null && rename.exists()) {
                File target = new File(mAvatarPath);
                if (target != null && target.exists()) {
                    target.delete();
                }
                rename.renameTo(target);
                path = mAvatarPath;
            }
        }
        if (path != null && path.length() > 0) {
            if (PhotoType == 2) {
                // Example: ".../photo_7.jpg" splits into ".../" and "7.jpg", giving id 7, which
                // goes out as the int argument with the path; a path holding "photo_" more than
                // once sends nothing.
                if (path.contains("photo_")) {
                    String[] list = path.split("photo_");
                    if (list != null && list.length == 2) {
                        String name = list[1];
                        if (name != null && name.length() > 0) {
                            name = name.replace(".jpg", "");
                        }
                        int pid = Integer.parseInt(name);
                        JavaBridge.runSendStringMessageToNative(JavaBridge.CallbackPhotoPath, pid, path);
                    }
                }
            }
            else if (PhotoType == 1) {
                // Avatar results go out with 0 as the int argument and the final path as text.
                JavaBridge.runSendStringMessageToNative(JavaBridge.CallbackAvatarPath, 0, path);
            }
        }
    }

    @Override
    public void takeFail(TResult result, final String msg) {
        // Failures are only logged; the game receives no callback.
        Log.i(TAG, "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        // A cancel is only logged with the localised message; the game receives no callback.
        Log.i(TAG, getResources().getString(R.string.msg_operation_canceled));
    }
}
