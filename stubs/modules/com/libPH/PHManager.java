/*
 * Stand-in for the optional PH module (com.libPH), which this SDK looks up by name and a game may
 * lack. It holds the members EvtevelLoader calls, and they do nothing.
 */
package com.libPH;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class PHManager {
	private static PHManager mInstance = null;

	public static PHManager getInstance() {
		if (mInstance == null) {
			mInstance = new PHManager();
		}
		return mInstance;
	}

	public void applicationAttachBaseContext(Application application, Context base) {
	}

	public void applicationOnCreate(Application application) {
	}

	public void activityOnCreate(Activity activity) {
	}

	public void activityOnResume(Activity activity) {
	}

	public void activityOnPause(Activity activity) {
	}

	public void activityOnDestroy(Activity activity) {
	}

	public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
