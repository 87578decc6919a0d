/*
 * Writes debug and error messages to the log under the tag GameHelper.
 */
package com.google.extra;

import android.util.Log;

public class Debug
{
	private static final String TAG = "GameHelper";

	public static void Log(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void Error(String msg)
	{
		Log.e(TAG, msg);
	}
}
