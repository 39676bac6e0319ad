/*
 * Static helper that keeps the activity, package name, files directory, asset manager and app
 * version captured by init, and hands them out through getters. init replaces the activity and
 * listener on every call, but gathers the other values and passes the context and asset manager to
 * the native side only once, guarded by sInited. Typed get/set accessors read and write one
 * private SharedPreferences file. When a stored value has a different type, the getters read the
 * raw value and convert it. Each preference accessor goes through sActivity, so init must run
 * before any of them. A charset conversion and a JSON-parsing native entry point complete the
 * class.
 */
package com.al.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ALHelper {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = ALHelper.class.getSimpleName();

	// ===========================================================
	// Fields
	// ===========================================================

	// Preference file name
	private static final String PREFS_NAME = "ALPrefsFile";

	/**
	 * Assigned by init from AL.getContext. Every preference accessor dereferences it, so it is
	 * null until init has been called.
	 */
	private static Activity sActivity = null;

	/**
	 * Target of showDialog, replaced on every init call, not only the first.
	 */
	private static ALHelperListener sALHelperListener;

	/**
	 * The LinkedHashSet keeps registration order and ignores a second add of the same listener.
	 * getOnActivityResultListeners returns this live set, so callers can change it.
	 */
	private static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

	public interface ALHelperListener {
		public void showDialog(String pTitle, String pMessage);

		public void runOnGLThread(final Runnable pRunnable);
	}
		
	private static String sAssetsPath = "";
	
	private static String sFileDirectory;
	private static String sPackageName;
	private static AssetManager sAssetManager;
	/**
	 * Guards the one-time block in init. No shown code resets it.
	 */
	private static boolean sInited = false;
	private static String sAppVersion;
	
	private static native void nativeALSetContext(Context pContext, AssetManager pAssetManager);
	
    public static void runOnGLThread(final Runnable pRunnable) {

    }

	/**
	 * A later call with a different activity changes sActivity and the listener, but the package
	 * name, files directory, asset manager and version keep the first activity's values.
	 */
	public static void init(final AL al) {
		sActivity = al.getContext();
		
		sALHelperListener = al;

		if (!sInited) {
			PackageManager pm = sActivity.getPackageManager();

			pm.hasSystemFeature("android.hardware.audio.low_latency");
			ApplicationInfo applicationInfo = sActivity.getApplicationInfo();
			sPackageName = applicationInfo.packageName;
			sFileDirectory = sActivity.getFilesDir().getAbsolutePath();
			sAssetManager = sActivity.getAssets();

			// The native side receives the context and asset manager before the version lookup
			// runs.
			nativeALSetContext(sActivity, sAssetManager);
			
			// The default survives when getPackageInfo throws, since the exception is swallowed,
			// or when it returns null.
			sAppVersion = "0.0.0";
			if(pm != null) {
				try {
					PackageInfo pi = pm.getPackageInfo(sActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
					if(pi != null) {
						sAppVersion = pi.versionName;
					}
				} 
				catch(Exception e){}
			}
			
			// Set only after every step succeeds. If an earlier line throws, the flag stays false
			// and the next init repeats the whole block.
			sInited = true;
		}
		
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
		onActivityResultListeners.add(listener);
	}

	public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
		return onActivityResultListeners;
	}




	public static String getALOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getALPackageName() {
		return sPackageName;
	}

	public static String getALDeviceVendor() {
		return android.os.Build.BRAND;
	}

	public static String getALDeviceName() {
		return android.os.Build.MODEL;
	}

	/**
	 * Absolute path of the app-private files directory, taken at the first init. It is null before
	 * init.
	 */
	public static String getALWritablePath() {
		return 	sFileDirectory;
	}

	public static AssetManager getAssetManager() {
		return sAssetManager;
	}
	
	public static String getALAppVersion() {
		return sAppVersion;
	}

	private static void showDialog(final String pTitle, final String pMessage) {
		sALHelperListener.showDialog(pTitle, pMessage);
	}

	public static boolean getBoolForKey(String key, boolean defaultValue) {
		boolean result = true;

		// Every accessor uses this one file.
		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		try {
			result = settings.getBoolean(key, defaultValue);
		} catch (final Exception ex) {
			ex.printStackTrace();
			// getBoolean throws when the stored value is not a boolean, so the raw value is
			// converted here. A String goes through Boolean.parseBoolean, where "yes" gives false.
			// An Integer or Float of 0 gives false, and any other number keeps the initial true,
			// so Integer 5 gives true. Any other type gives the default.
			Map<String, ?> allValues = settings.getAll();
			Object value = allValues.get(key);
			if (value instanceof String) {
				result = Boolean.parseBoolean( value.toString() );
			} else if (value instanceof Integer) {
				int intValue = ((Integer)value).intValue();
				if (intValue == 0) {
					result = false;
				}
			} else if (value instanceof Float) {
				float floatValue = ((Float)value).floatValue();
				if (floatValue == 0) {
					result = false;
				}
			} else {
				// can't determine what the default behaviour should be for booleans
				// we tried to cast the existing value to String, Int or float
				result = defaultValue;
			}
		}

		return result;
	}

	public static int getIntegerForKey(String key, int defaultValue) {
		int result = defaultValue;

		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		try {
			result = settings.getInt(key, defaultValue);
		} catch (Exception ex) {
			ex.printStackTrace();
			Map<String, ?> allValues = settings.getAll();
			Object value = allValues.get(key);
			// Integer.parseInt throws NumberFormatException on text such as "1.5", and nothing
			// catches it here, so it leaves the method. A Float is truncated toward zero, so 2.9f
			// gives 2. Boolean true gives 1, and false keeps the default.
			if (value instanceof String) {
				result = Integer.parseInt(value.toString());
			} else if (value instanceof Float) {
				result = ((Float)value).intValue();
			} else if (value instanceof Boolean) {
				boolean booleanValue = ((Boolean)value).booleanValue();
				if (booleanValue) {
					result = 1;
				}
			}
		}

		return result;		
	}

	public static float getFloatForKey(String key, float defaultValue) {
		float result = defaultValue;

		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		try {
			result = settings.getFloat(key, defaultValue);
		} catch (Exception ex) {
			ex.printStackTrace();
			Map<String, ?> allValues = settings.getAll();
			Object value = allValues.get(key);
			// Integer 3 gives 3.0f and Boolean true gives 1.0f. Boolean false keeps the default,
			// and unparsable text throws out of the method.
			if (value instanceof String) {
				result = Float.parseFloat(value.toString());
			} else if (value instanceof Integer) {
				result = ((Integer)value).floatValue();
			} else if (value instanceof Boolean) {
				boolean booleanValue = ((Boolean)value).booleanValue();
				if (booleanValue) {
					result = 1.0f;
				}
			}
		}

		return result;
	}

	public static double getDoubleForKey(String key, double defaultValue) {
		// Doubles are kept as floats, so both the default and the stored value lose precision. For
		// example, 0.1 comes back as 0.10000000149011612.
		return getFloatForKey(key, (float)defaultValue);
	}

	public static String getStringForKey(String key, String defaultValue) {
		String result = defaultValue;

		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		try {
			result = settings.getString(key, defaultValue);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Falls back to toString of the raw value, so a stored Integer 7 comes back as "7".
			result = settings.getAll().get(key).toString();
		}

		return result;
	}

	public static void setBoolForKey(String key, boolean value) {
		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters see the new value right away.
        editor.apply();
	}

	public static void setIntegerForKey(String key, int value) {
		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
        editor.apply();
	}

	public static void setFloatForKey(String key, float value) {
		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
        editor.apply();
	}

	public static void setDoubleForKey(String key, double value) {
		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Narrowed to float, which is why getDoubleForKey reads it back through getFloatForKey.
		editor.putFloat(key, (float)value);
        editor.apply();
	}

	public static void setStringForKey(String key, String value) {
		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
        editor.apply();
	}

	public static void deleteValueForKey(String key) {
		SharedPreferences settings = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
        editor.apply();
	}

    /**
     * Decodes the bytes with fromCharset and re-encodes them with newCharset. It returns null when
     * either charset name is unsupported.
     */
    public static byte [] conversionEncoding(byte [] text, String fromCharset, String newCharset) {
        byte [] newTextbyte = null;
        try {
            String str = new String(text,fromCharset);
            newTextbyte = str.getBytes(newCharset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newTextbyte;
    }

	/**
	 * Returns false when value is not valid JSON. Otherwise it returns the result of the private
	 * overload, which is true.
	 */
	public static boolean sendMessageFromNative(int messageType, String value) {
	    boolean result = false;

		try {
		    JSONObject jsonObject = new JSONObject(value);
		    result = sendMessageFromNative(messageType, jsonObject);
		} catch (JSONException e) {
		}

		return result;
	}

    private static boolean sendMessageFromNative(int messageType, JSONObject value) {
      return true;
    }


}
