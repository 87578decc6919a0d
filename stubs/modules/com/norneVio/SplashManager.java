/*
 * Stand-in for the optional splash-ad module (com.norneVio.SplashManager), which this SDK looks up
 * by name and a game may lack. It holds the members EvtevelLoader and EvtevelStartActivity call;
 * a splash ad is never available, so the start screen launches the game itself.
 */
package com.norneVio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class SplashManager {
	public interface SplashCallback {
		void onEnterMainActivity(Activity activity);
	}

	private static SplashManager mInstance = null;

	public static SplashManager getInstance() {
		if (mInstance == null) {
			mInstance = new SplashManager();
		}
		return mInstance;
	}

	public void applicationAttachBaseContext(Application application, Context base) {
	}

	public void applicationOnCreate(Application application) {
	}

	public void setSplashCallback(SplashCallback callback) {
	}

	public boolean openSplash(Activity activity) {
		return false;
	}
}
