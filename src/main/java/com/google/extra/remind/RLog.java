/*
 * Writes debug and info messages to the log under the tag Reminder.
 */
package com.google.extra.remind;

import android.util.Log;

public class RLog {
	private static final String TAG = "Reminder";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
