/*
 * Stand-in for the optional social module (com.libSocial), which this SDK looks up by name and a
 * game may lack. It holds the members EvtevelLoader calls, and they do nothing.
 */
package com.libSocial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class SocialManager {
	private static SocialManager mInstance = null;

	public static SocialManager getInstance() {
		if (mInstance == null) {
			mInstance = new SocialManager();
		}
		return mInstance;
	}

	public void activityOnCreate(Activity activity) {
	}

	public void activityOnResume(Activity activity) {
	}

	public void activityOnPause(Activity activity) {
	}

	public void activityOnDestroy(Activity activity) {
	}

	public void activityOnRestart(Activity activity) {
	}

	public void activityOnStop(Activity activity) {
	}

	public void activityOnNewIntent(Activity activity, Intent intent) {
	}

	public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void activityOnConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	public void activityOnSaveInstanceState(Activity activity, Bundle outState) {
	}
}
