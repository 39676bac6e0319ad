package com.al.lib;

import android.app.Activity;
import android.os.Message;

public class AL implements ALHelper.ALHelperListener {
	private static AL mAL = null;

	private ALHandler mHandler = null;

	private Activity mActivity = null;

	public static AL getInstance() {
		if (mAL == null) {
			mAL = new AL();
		}
		return mAL;
	}

	public Activity getContext() {
		return mActivity;
	}

	private void onLoadNativeLibraries() {
		try {
			System.loadLibrary("AL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The native library has to be loaded before ALHelper.init calls nativeALSetContext, and
	 * mActivity has to be set first because init reads it through getContext.
	 */
	public void initSDK(Activity activity, boolean loadNative) {
		if (loadNative) {
			onLoadNativeLibraries();
		}

		mActivity = activity;
		mHandler = new ALHandler(this);

		ALHelper.init(this);
	}

	@Override
	public void showDialog(String pTitle, String pMessage) {
		// mHandler is null until initSDK has run.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new ALHandler.DialogMessage(pTitle, pMessage);
		mHandler.sendMessage(msg);
	}

	@Override
	public void runOnGLThread(final Runnable pRunnable) {

	}

}
