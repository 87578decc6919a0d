/*
 * Launcher activity that shows an optional full-screen splash image and then hands off to the
 * game's first activity. onCreate picks the target activity name from the pay module, then the ad
 * module, then the config, and starts PermissionActivity on top. Each time this activity resumes
 * it posts run after a delay. run either opens a splash ad through SplashManager, whose callback
 * later starts the target, or starts the target itself, with an extra wait when the image was
 * shown. Static fields keep the chosen name, the launch data and the launched flag across
 * instances.
 */
package com.selnoVio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norneVio.SplashManager;

import java.io.IOException;
import java.io.InputStream;

public class EvtevelStartActivity extends Activity implements Runnable {

	boolean splashShown = false;

	/**
	 * Static flags, so each module is asked for the name at most once per process, even if this
	 * activity is recreated.
	 */
	private static boolean payChecked = false;
	private static boolean adChecked = false;
	private static String openActivityName = "";

	SplashManager splashManager = null;

	private static Uri launchData = null;

	private static boolean launched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Class.forName("com.norneVio.SplashManager");
			splashManager = SplashManager.getInstance();
		} catch (ClassNotFoundException e) {
		}

		// Link data from the launching intent is kept statically and attached to the target
		// activity's intent.
		if (getIntent() != null && getIntent().getDataString() != null) {
			launchData = getIntent().getData();
		}

		setRequestedOrientation(EvtevelLoader.mScreenOrientation);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Immersive mode flags are read reflectively so older SDKs still run
		if (Build.VERSION.SDK_INT >= 19) {
			// When a lookup gives null, unboxing it to int throws a NullPointerException, which is
			// caught here and only logged.
			try {
				int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = (Integer) ReflectUtil.getStaticField(View.class,
						"SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
				int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = (Integer) ReflectUtil.getStaticField(View.class,
						"SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
				int SYSTEM_UI_FLAG_HIDE_NAVIGATION = (Integer) ReflectUtil.getStaticField(View.class,
						"SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				int SYSTEM_UI_FLAG_FULLSCREEN = (Integer) ReflectUtil.getStaticField(View.class,
						"SYSTEM_UI_FLAG_FULLSCREEN");
				int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (Integer) ReflectUtil.getStaticField(View.class,
						"SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
				int SYSTEM_UI_FLAG_LAYOUT_STABLE = (Integer) ReflectUtil
						.getStaticField(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
				int uiOptions = SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| SYSTEM_UI_FLAG_FULLSCREEN
						| SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| SYSTEM_UI_FLAG_LAYOUT_STABLE;
				ReflectUtil.invokeMethod(getWindow().getDecorView(), "setSystemUiVisibility",
						new Class[] { int.class }, new Object[] { uiOptions });
			} catch (NullPointerException ex) {
				Log.e("EvtevelStartActivity", "hideVirtualButton", ex);
			}
		}

		// Order of precedence: pay module, then ad module, then the GameOpenActivity value from
		// the config. The first non-empty name wins.
		if (openActivityName.length() <= 0) {
			if (!payChecked) {
				payChecked = true;
				if (EvtevelLoader.mPayManager != null) {
					openActivityName = EvtevelLoader.mPayManager
							.getOpenActivityName();
				}
			}
		}
		if (openActivityName.length() <= 0) {
			if (!adChecked) {
				adChecked = true;
				if (EvtevelLoader.mADManager != null) {
					openActivityName = EvtevelLoader.mADManager
							.getOpenActivityName();
				}
			}
		}
		if (openActivityName.length() <= 0) {
			openActivityName = EvtevelLoader.mGameOpenActivityName;
		}

		// The image is stretched to fill the screen. If the asset cannot be opened, splashShown
		// stays false and the shorter delays apply.
		if (EvtevelLoader.splashFile.length() > 0) {
			try {
				InputStream istr = this.getAssets().open(
						EvtevelLoader.splashFile);
				Bitmap image_bit = BitmapFactory.decodeStream(istr);
				istr.close();
				ViewGroup.LayoutParams framelay_pm = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				FrameLayout framelay_main = new FrameLayout(this);
				framelay_main.setLayoutParams(framelay_pm);
				ViewGroup.LayoutParams imagelay_pm = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ImageView view = new ImageView(this);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setLayoutParams(imagelay_pm);
				view.setImageBitmap(image_bit);
				framelay_main.addView(view);
				this.setContentView(framelay_main);
				splashShown = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// PermissionActivity opens on top; when it closes, this activity resumes and onResume
		// schedules run.
		final Intent newAct = new Intent(this, PermissionActivity.class);
		startActivity(newAct);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows Back and Home so the user cannot leave the start screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After a splash image, waits a further 1500 ms before starting the target.
	 */
	private void launchAfterSplash() {
		if (splashShown) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startOpenActivity(EvtevelStartActivity.this);
				}
			}, 1500);
		} else {
			startOpenActivity(this);
		}
	}

	/**
	 * Finishes the current activity even when no target name is known, so in that case nothing is
	 * launched.
	 */
	private static void startOpenActivity(Activity curActivity) {
		if (openActivityName != null && openActivityName.length() > 0) {
			Intent intent = new Intent();
			intent.setClassName(curActivity, openActivityName);
			if (launchData != null) {
				intent.setData(launchData);
			}
			curActivity.startActivity(intent);
			launched = true;
		}
		curActivity.finish();
	}

	Handler handler = new Handler();

	@Override
	public void run() {
		// A target already started means this instance only closes itself.
		if (launched) {
			finish();
		} else {
			if (splashManager != null) {
				splashManager.setSplashCallback(new SplashManager.SplashCallback() {
					@Override
					public void onEnterMainActivity(Activity activity) {
						if (!launched) {
							startOpenActivity(activity);
						} else {
							activity.finish();
						}
					}
				});
				// When openSplash returns true, the splash ad takes over, and its callback starts
				// the target or finishes that activity.
				if (EvtevelLoader.withSplashAd
						&& splashManager.openSplash(this)) {
					finish();
				} else {
					launchAfterSplash();
				}
			} else {
				launchAfterSplash();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (splashShown) {
			// With an image, run comes 2300 ms after resume, so the target starts about 3800 ms
			// in; without one it comes after 700 ms.
			handler.postDelayed(this, 2300);
		} else {
			handler.postDelayed(this, 700);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending run while paused; the next onResume posts it again with a fresh
		// delay.
		handler.removeCallbacks(this);
	}

}
