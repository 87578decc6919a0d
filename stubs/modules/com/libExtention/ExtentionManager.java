/*
 * Stand-in for the optional extension module (com.libExtention), which this SDK looks up by name
 * and a game may lack. It holds the member EvtevelLoader calls, and it does nothing.
 */
package com.libExtention;

import android.app.Activity;

public class ExtentionManager {
	private static ExtentionManager mInstance = null;

	public static ExtentionManager getInstance() {
		if (mInstance == null) {
			mInstance = new ExtentionManager();
		}
		return mInstance;
	}

	public void activityOnCreate(Activity activity) {
	}
}
