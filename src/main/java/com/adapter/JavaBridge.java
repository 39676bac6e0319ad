/*
 * Connects the native side of a Cocos2d-x app with Android Java code, in both directions. Requests
 * come in through sendMessageFromNative, which packs key/value pairs into a JSONObject and posts
 * it to mProxyHandler. The handler switches on the message type and calls the matching
 * JavaListener method on the handler's thread. Replies go the other way through the runSend*
 * methods, which turn the data into a string and queue sendMessageToNative on the GL thread.
 * getInstance, setActivity and setListener must run before messages flow, and static helpers cover
 * locale, app version, QR images and sorting users by name initials.
 */
package com.adapter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.image.ImageType;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaBridge{
	/**
	 * Request codes for mProxyHandler's switch; ShowDatePicker and ShowTimePicker have cases that
	 * do nothing.
	 */
	public static final int ShowDatePicker				= 100;
	public static final int ShowTimePicker				= 101;
	public static final int ShowClassTimePicker			= 102;
	public static final int ShowClassDatePicker			= 103;
	public static final int ShowListPicker				= 104;
	public static final int ShowMultListPicker			= 105;
	
	/**
	 * Used as Message.what when sendMessageFromNative posts a request; each one has a case in
	 * mProxyHandler.
	 */
	public static final int ShowBirthPicker				= 1;
	public static final int ShowAddressPicker			= 2;
	public static final int ShowGenderPicker			= 3;
	public static final int LoadAL						= 4;
	public static final int AppPause					= 5;
	public static final int AppResume					= 6;
	public static final int LogoutType					= 7;
	public static final int KeycodeBack					= 8;
	public static final int ShowAlertMsg				= 9;
	public static final int ShowStatus					= 10;
	public static final int HideStatus					= 11;
	public static final int InstanceBluetooth			= 12;
	public static final int StartScan					= 13;
	public static final int StopScan					= 14;
	public static final int ConnectDevice				= 15;
	public static final int DisconnectDevice				= 16;
	public static final int WakeScreenOn				= 17;
	public static final int WakeScreenOff				= 18;
	public static final int GotoOpenBLSetting			= 19;
	public static final int VibrateDevice				= 20;
	public static final int GetImageFrom				= 21;
	public static final int StartCameraWithId			= 22;
	
	/**
	 * No code from 10001 up has a case in mProxyHandler, so posting one through
	 * sendMessageFromNative has no effect.
	 */
	public static final int CallbackBirth				= 10001;
	public static final int CallbackAddress				= 10002;
	public static final int CallbackGender				= 10003;
	public static final int CallbackLogout				= 10004;
	public static final int CallbackFindBL				= 10005;
	public static final int CallbackConnectStatus		= 10006;
	public static final int CallbackHeartRate			= 10007;
	public static final int RequestSwitchOnBle			= 10008;
	public static final int BleSwitchedBySystem			= 10009;
	public static final int ReceiveDeviceConnected      = 10010;
	public static final int CallbackAvatarPath      	= 10011;
	public static final int CallbackPhotoPath      		= 10012;

	

	public static final int DefaultMsgType				= 0;

	/**
	 * Ascending bounds of 23 half-open ranges: a value in [secPosValueList[i],
	 * secPosValueList[i+1]) maps to firstLetter[i] in convert, so this array must stay exactly one
	 * entry longer than firstLetter.
	 */
	public static final int[] secPosValueList = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
		3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600 };
	/**
	 * Holds 23 letters, without i, u or v, so getSpells never outputs those.
	 */
	public static final char[] firstLetter = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
		'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };


	private static JavaBridge mInstance = null;
	private static Cocos2dxActivity mActivity = null;
	private static JavaListener mListener = null;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
	 * the first press always shows the toast.
	 */
	private static long exitTime = 0;
	/**
	 * Subtracted from every byte in convert before the range lookup.
	 */
	public static final int GB_SP_DIFF = 160;
	/**
	 * The first call also builds mProxyHandler, which binds to the calling thread's Looper, so
	 * that thread runs every listener callback and must have a Looper.
	 */
	public static JavaBridge getInstance(){
		if(mInstance == null){
			mInstance = new JavaBridge();
		}
		return mInstance;
	}

	/**
	 * mActivity is static, so this is shared by all callers; back-key handling and version lookup
	 * need it set first.
	 */
	public void setActivity(Cocos2dxActivity activity){
		mActivity = activity;
	}

	public Activity getActivity(){
		return mActivity;
	}

	public void setListener(JavaListener listener){
		mListener = listener;
	}

    /**
     * Any failure, including the NullPointerException when no activity is set, is caught and gives
     * null.
     */
    private static PackageInfo getPackageInfo() {
        try {
            PackageManager pm = mActivity.getPackageManager();
            return pm.getPackageInfo(mActivity.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only for language "zh" with country "tw"; the country is lowercased first so "TW"
     * matches, and zh_HK gives false.
     */
    public static boolean isTraditionalChinese(){
	    Locale locale = Locale.getDefault();
	    String language = locale.getLanguage();
	    String country = locale.getCountry().toLowerCase();
	    if( "zh".equals(language)){
	        if("cn".equals(country)){
                return false;
            }else if("tw".equals(country)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Seconds since the epoch, truncated to int.
     */
    public static int getSystemTimeStamp(){
		return (int)(System.currentTimeMillis() / 1000); 
	}
    /**
     * Always returns false; no Bluetooth state is read.
     */
    public static boolean isBluetoothConnected(){
    	return false;
    }
	
	/**
	 * Drops every char below 128; every other char adds the letter from getFirstLetter, '-' when
	 * convert finds no range, or nothing on null, so "Ann" gives "".
	 */
	public static String getSpells(String characters) {    
		StringBuffer buffer = new StringBuffer();    
		for (int i = 0; i < characters.length(); i++) {    
			char ch = characters.charAt(i);    
			if ((ch >> 7) == 0) {    
				// 首字母位判断是否是0如果不是0断定这个字符可能是汉字，本人只是处理GBK编码的字符。详细信息网上多得是。    
			} else {    
				Character spell = getFirstLetter(ch);    
				if (spell != null) {
					buffer.append(String.valueOf(spell));    
				}
			}    
		}    
		return buffer.toString();    
	}    
	
	/**
	 * A GBK first byte in 1..127 marks a single-byte char and gives null; an encoding failure also
	 * gives null.
	 */
	public static Character getFirstLetter(char ch) {    
		byte[] uniCode = null;    
		try {    
			uniCode = String.valueOf(ch).getBytes("GBK");    
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();    
			return null;    
		}    
		if (uniCode[0] < 128 && uniCode[0] > 0) {    
			return null;    
		} else {
			return convert(uniCode);
		}    
	}     
	
	/**
	 * Changes the caller's array in place.
	 */
	public static char convert(byte[] bytes) {    
		char result = '-';    
		
		for (int i = 0; i < bytes.length; i++) {    
			// Java bytes are signed, so the subtraction wraps: a byte 0xB0, held as -80, becomes
			// -240 and wraps to 16, the same as 0xB0 minus 160.
			bytes[i] -= GB_SP_DIFF;    
		}
		
		// For example, bytes 16 and 1 give 1601, which lies in [1601, 1637) and yields 'a'; a
		// value below 1601 or at least 5600 keeps '-'.
		int secPosValue = bytes[0] * 100 + bytes[1];    
		for (int i = 0; i < 23; i++) {    
			if (secPosValue >= secPosValueList[i] && secPosValue < secPosValueList[i + 1]) {    
				result = firstLetter[i];    
				break;    
			}    
		}    
		return result;    
	}

	/**
	 * Entries alternate uid and nickname; a trailing unpaired entry is ignored, and null input
	 * gives "".
	 */
	public static String sortUserList(String vdata[]){
		if(vdata == null){
			return "";
		}
		ArrayList<UserInfo> vuserinfo = new ArrayList<UserInfo>();
		for(int k = 1; k < vdata.length; k+=2) {
			String key = vdata[k-1];
			if(key == null || key.length() <= 0){
				continue;
			}
			
			// A non-numeric key throws NumberFormatException out of this method; a uid of 0 or
			// less is dropped.
			int uid = Integer.parseInt(key);
			if(uid > 0) {
				UserInfo uinfo = new UserInfo();
				uinfo.setUserID(uid);
				String wxnickname = vdata[k];
				if(wxnickname == null || wxnickname.length() <= 0){
					// With an empty nickname only the initials are set, to "#", and the nickname
					// stays unset.
					uinfo.setUserAllInitials("#");
				}else{
					uinfo.setUserNickname(wxnickname);
					String spell = getSpells(wxnickname);
					// A nickname of only ASCII such as "Bob" gives an empty spell, so it becomes
					// "#".
					if(spell == null || spell.length() == 0){
						spell = "#";
					}
					uinfo.setUserAllInitials(spell.toUpperCase());
				}
				vuserinfo.add(uinfo);
			}	
		}
		// String comparison puts "#" before any uppercase letter, since '#' precedes 'A'.
		Collections.sort(vuserinfo, new SortUserComparator());
		String retstr = "";
		try {
			// Builds {"rows":[{"uid":..,"letter":..}]} in sorted order; any JSONException gives
			// "".
			JSONObject jsons = new JSONObject();
			JSONArray rows = new JSONArray();
			for (int i = 0; i < vuserinfo.size(); i++) {
				UserInfo userinfo = vuserinfo.get(i);
				if (userinfo == null) {
					continue;
				}
				JSONObject js = new JSONObject();
				js.put("uid", userinfo.getUserID());
				js.put("letter", userinfo.getUserInitials());
				rows.put(js);
			}
			jsons.put("rows", rows);
			retstr = jsons.toString();
		} catch (JSONException e) {
			retstr = "";
		}
		return retstr;
	}

	/**
	 * Any existing file at path is deleted first, even when bitmap is null, so a null bitmap
	 * leaves no file and returns false; otherwise true once the JPEG (quality 80) is written and
	 * flushed without IOException.
	 */
	public static boolean saveBitmapFile(Bitmap bitmap,String path){
		boolean result = false; 
		if(path != null) {
			File file = new File(path);
			if(file != null){
				if(file.exists()) {
					file.delete();
				}
			}
		}
		if(bitmap != null) {
			File file = new File(path);
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				result = true;
			} catch (IOException e) {
            }

        }
		return result;
	}

	/**
	 * Needs exactly two entries; data[0] is unused and data[1] is both the QR content and the file
	 * name under the writable path, encoded as a 454 by 454 JPG.
	 */
	public static String generateQRCode(String data[]){
		if(data != null && data.length == 2){
			String tmppath = data[1];
			String pic= Cocos2dxHelper.getCocos2dxWritablePath() + tmppath;
			Bitmap bitmap = QRCode.from(tmppath).to(ImageType.JPG).withSize(454, 454).bitmap();
            if(saveBitmapFile(bitmap,pic)){
                return pic;
            }
		}
		return "";
	}


    public static boolean isEnglish(){
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        System.out.println("isEnglish:"+language);
        return "en".equals(language);
    }

	/**
	 * The package name, also when no activity has been set yet (a screen started on its own).
	 */
	public static String getAppPackageName(){
		return mActivity != null ? mActivity.getPackageName() : com.zentara.icoach.BuildConfig.APPLICATION_ID;
	}

	/**
	 * Returns "" when no activity is set or the package lookup fails.
	 */
	public static String getAppVersion(){
		String verstr = "";
		if(mActivity != null){
			PackageInfo packageInfo = getPackageInfo();
			if(packageInfo != null) {
				verstr = packageInfo.versionName;
			} 
		} 
		return verstr; 
	}

	/**
	 * Pairs entries as key, value; a trailing unpaired key is dropped, a repeated key keeps its
	 * last value, and null data still posts an empty object.
	 */
	public static boolean sendMessageFromNative(int type, int status, String data[]){
		JSONObject jsons = new JSONObject();
		try {
			if(data != null) {
				for (int i = 1; i < data.length; i += 2) {
					jsons.put(data[i - 1], data[i]);
				}
			}
			return sendMessageFromNative(type, status, jsons);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * obtainMessage maps type to what, status to arg1 and the JSON to obj; true only means it was
     * queued, since it is handled later on the handler's thread.
     */
    public static boolean sendMessageFromNative(int type, int status, JSONObject jsons){
		if(mInstance == null){
			Log.e("JavaBridge", "sendMessageFromNative failed, mInstance not initialized");
			return false;
		}
		mInstance.mProxyHandler.sendMessage(mInstance.mProxyHandler.obtainMessage(type, status, 0, jsons));
		return true;
	}
    
	public static boolean runSendMessageToNative(int type, int status){
		return runSendJsonMessageToNative(type, status, null);
	}
	
	/**
	 * A JSONException while pairing returns false and sends nothing.
	 */
	public static boolean runSendMessageToNative(final int type, final int status, final List<String> data){
		final JSONObject jsons = new JSONObject();
		if(data != null) {
			try {
				for (int i = 1; i < data.size(); i += 2) {
					jsons.put(data.get(i - 1), data.get(i));
				}
			}catch (JSONException e){
				Log.e("JavaBridge","runSendMessageToNative json exception");
				return false;
			}
		}
		return runSendJsonMessageToNative(type, status, jsons);
	}

	
	/**
	 * A null json sends the empty string.
	 */
	public static boolean runSendJsonMessageToNative(final int type, final int status, final JSONObject json){
		final String dataStr = json != null ? json.toString() : "";
		return runSendStringMessageToNative(type, status, dataStr);
	}
	
	/**
	 * queueEvent runs the native call later on the GL thread, so true only means it was queued.
	 */
	public static boolean runSendStringMessageToNative(final int type, final int status, final String data) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
    		@Override
    		public void run() {	
    			sendMessageToNative(type, status, data);
    		}
    	});
		return true;
	}

	
	/**
	 * Declared native, so its body is in the app's native library; the runSend* methods call it on
	 * the GL thread.
	 */
	public native static void sendMessageToNative(int type, int status, String data);
	
	/**
	 * Built once per instance; the no-argument Handler uses the Looper of the thread that
	 * constructs it.
	 */
	private Handler mProxyHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			System.out.println("vms what="+msg.what);
        	// Types with no case, including every Callback code, are ignored.
        	switch(msg.what){
        	case JavaBridge.ShowDatePicker:
        		break;
        	case JavaBridge.ShowTimePicker:
        		break;
        	case JavaBridge.ShowBirthPicker:
        		if(mListener != null) {
        			// msg.obj is always a JSONObject, since sendMessageFromNative is the only
        			// poster.
        			JSONObject jsons = (JSONObject)msg.obj;
        			mListener.showBirthPicker(jsons);
        		}
        		break;
        	case JavaBridge.ShowAddressPicker:
        		if(mListener != null) {
        			JSONObject jsons = (JSONObject)msg.obj;
        			mListener.showAddressPicker(jsons);
        		}
        		break;
        	case JavaBridge.ShowGenderPicker:
        		if(mListener != null) {
        			JSONObject jsons = (JSONObject)msg.obj;
        			mListener.showGenderPicker(jsons);
        		}
        		break;

			case JavaBridge.ShowClassTimePicker:
				if(mListener != null) {
					JSONObject jsons = (JSONObject)msg.obj;
					mListener.showClassTimePicker(jsons);
				}
				break;
				
			case JavaBridge.ShowClassDatePicker:
				if(mListener != null) {
					JSONObject jsons = (JSONObject)msg.obj;
					mListener.showClassDatePicker(jsons);
				}
				break;
				
			case JavaBridge.ShowListPicker:
				if(mListener != null) {
					JSONObject jsons = (JSONObject)msg.obj;
					mListener.showListPicker(jsons);
				}
				break;
				
			case JavaBridge.ShowMultListPicker:
				if(mListener != null) {
					JSONObject jsons = (JSONObject)msg.obj;
					mListener.showMultListPicker(jsons);
				}
				break;
        	case JavaBridge.LoadAL:
    			if(mListener != null) {
    				mListener.loadAL();
    			}

        		break;
        	case JavaBridge.LogoutType:
        	{
				if(mListener != null) {
					// arg1 carries the status passed to sendMessageFromNative.
					mListener.logoutType(msg.arg1);
				}
        	}
        		break;
        	case JavaBridge.KeycodeBack:{
        		// a second back press within two seconds exits the app
        		if (System.currentTimeMillis() - exitTime > 2000) {
                    // Needs mActivity set, since the toast and string come from it.
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.exit_name), Toast.LENGTH_LONG).show();
                    exitTime = System.currentTimeMillis();
                } else {
    				if(mListener != null) {
    					// exitApp runs before System.exit; the process ends even with no listener
    					// set.
    					mListener.exitApp();
    				}
                    System.exit(0);
                }
        		break;
        	}	
        	case JavaBridge.ShowAlertMsg:
        		if(mListener != null) {
        			JSONObject jsons = (JSONObject)msg.obj;
        			mListener.showAlertMsg(jsons);
        		}
        		break;
        	case JavaBridge.ShowStatus:
        		if(mListener != null) {
        			mListener.showStatus();
        			}
        		break;
        	case JavaBridge.HideStatus:
        		if(mListener != null) {
        			mListener.hideStatus();
        			}
        		break;
        	case  JavaBridge.InstanceBluetooth:
        		if(mListener != null){
					mListener.instanceBluetooth();
				}
	 			break;
        	case  JavaBridge.StartScan:
    			if(mListener != null){
    				mListener.startScan();
    			}
	 			break;
        	case JavaBridge.StopScan:
        		if(mListener != null){
					mListener.stopScan();
				}
        		break;
        	case JavaBridge.ConnectDevice:
        		if(mListener != null){
        			JSONObject jsons = (JSONObject)msg.obj;
        			mListener.connectDevice(jsons);
        			}
        		break;
        	case JavaBridge.DisconnectDevice:
        		if(mListener != null){
        			mListener.disconnectDevice();
        			}
        		break;
        	case JavaBridge.WakeScreenOn:
        		if(mListener != null){
        			mListener.wakeScreenOn();
        			}
        		break;
        	case JavaBridge.WakeScreenOff:
        		if(mListener != null){
        			mListener.wakeScreenOff();
        			}
        		break;
        	case JavaBridge.GotoOpenBLSetting:
        		if(mListener != null){
        			mListener.gotoOpenBLSetting();
        			}
        		break;
        	case JavaBridge.VibrateDevice:
        		if(mListener != null){
        			mListener.vibrateDevice();
        			}
        		break;
        	case JavaBridge.GetImageFrom:
        		if(mListener != null){
        			JSONObject jsons = (JSONObject)msg.obj;
        			mListener.getImageFrom(jsons);
        			}
        		break;
        	case JavaBridge.StartCameraWithId:
        		if(mListener != null){
        			JSONObject jsons = (JSONObject)msg.obj;
        			mListener.startCameraWithId(jsons);
        			}
        		break;
        	}
        }
	};
}
