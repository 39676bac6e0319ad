/*
 * Posts dialog requests onto the main looper, and handleMessage builds and shows an alert with
 * only an OK button, using the title and message carried in obj. AL is held only weakly, so a
 * message still queued after AL has been collected is dropped.
 */
package com.al.lib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Shows AL's dialogs on the main thread. Message 1 carries a DialogMessage.
 */
public class ALHandler extends Handler {
	/**
	 * Weak so that a pending message does not keep AL reachable; get() returns null once it has
	 * been collected.
	 */
	private final WeakReference<AL> mAL;

	public ALHandler(AL al) {
		// Binding to the main looper makes handleMessage run on the UI thread, whichever thread
		// sends the message.
		super(Looper.getMainLooper());
		mAL = new WeakReference<AL>(al);
	}

	@Override
	public void handleMessage(Message msg) {
		AL al = mAL.get();
		// Other what values are ignored, and so is a collected AL; for what 1, obj must be a
		// DialogMessage or the cast throws.
		if (msg.what == 1 && al != null) {
			DialogMessage dialogMessage = (DialogMessage) msg.obj;
			new AlertDialog.Builder(al.getContext())
					.setTitle(dialogMessage.title)
					.setMessage(dialogMessage.message)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
		}
	}

	public static class DialogMessage {
		public final String title;
		public final String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}
}
