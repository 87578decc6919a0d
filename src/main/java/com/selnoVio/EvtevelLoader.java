/*
 * Static hub that routes an Android app's lifecycle callbacks to a set of optional modules (core
 * SDK, pay, ads, social, data, extension, splash, PH). During attachBaseContext it looks up each
 * module by class name and leaves the field null when the class is absent. It then reads
 * ConfigEvtevel.xml from assets into static settings: the first game activity, the screen
 * orientation, the splash image, the native-library switch and the required permissions. The
 * host's Application and Activity callbacks then call in here, and each one forwards to every
 * non-null module in a fixed order. It also counts started activities to notice a return from the
 * background, and calls the ad module's awaken step once the window regains focus.
 */
package com.selnoVio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.dmservice.Param;
import com.google.dmservice.Util;
import com.google.extra.AdvertisingIDGetter;
import com.google.extra.GameHelper;
import com.norneVio.ADManager;
import com.norneVio.SplashManager;
import com.libExtention.ExtentionManager;
import com.libPH.PHManager;
import com.lanreLio.PayManager;
import com.libSocial.SocialManager;
import com.melleTo.DataTJManager;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("rawtypes")
public class EvtevelLoader {

	public static final String TAG = "EvtevelLoader";

	public static Activity mActivity = null;

	public static String mGameOpenActivityName = "";

	public static int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * True only for the portrait constant; landscape or any other value gives false.
	 */
	public static boolean isScreenPortrait() {
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An app's default process carries its package name, so a secondary process such as
	 * "pkg:remote" gives false, and so does a null process name, because equals(null) is false.
	 */
	public static boolean isMainProcess(Context context) {
		String packageName = context.getPackageName();
		Log.d(TAG, "packageName = " + packageName);

		String processName = EvtevelLoader.getProcessName(context);
		Log.d(TAG, "processName = " + processName);

		if (packageName.equals(processName)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getProcessName(Context context) {
		return getProcessName(context, android.os.Process.myPid());
	}

	/**
	 * Scans the running app processes for the given pid; returns null when the system gives no
	 * list or no entry matches.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	/**
	 * Each module field stays null when its class cannot be loaded, and every forwarding call
	 * below checks for null before using it.
	 */
	public static SdkManager mCoreManager = null;

	public static PayManager mPayManager = null;

	public static ADManager mADManager = null;

	public static SocialManager mSocialManager = null;

	public static DataTJManager mDataTJManager = null;

	public static ExtentionManager mExtentionManager = null;

	public static PHManager mPHManager = null;

	public static SplashManager mSplashManager = null;

	/**
	 * Asset path of a static splash image that EvtevelStartActivity shows; empty means no image.
	 */
	protected static String splashFile = "";
	/**
	 * Taken from WithSplashAD; stays true when the tag is missing or the config cannot be read.
	 */
	protected static boolean withSplashAd = true;
	/**
	 * Taken from IsSDK; when true, activityOnCreate loads the native library.
	 */
	private static boolean isSdk = false;
	
	// Number of started activities; used to detect the app returning from background
	private static int activityCount = 0;
	/**
	 * Set when the last started activity stops; cleared on the next focus gain, or when an
	 * activity is destroyed while none is started.
	 */
	private static boolean awakenPending = false;
	/**
	 * The ad module's answer, captured at the moment the app went to the background and used later
	 * on focus regain.
	 */
	private static boolean awakenSuitable = false;

	/**
	 * Runs at most once, because the initialized flag makes later calls return at once.
	 * Class.forName only probes whether a module class is present; a ClassNotFoundException leaves
	 * that field null. Any exception while reading the config is swallowed, so the settings parsed
	 * before it keep their values and the rest keep their defaults.
	 */
	public static void init(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;

		try {
			Class.forName("com.selnoVio.SdkManager");
			mCoreManager = SdkManager.getInstance();
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName("com.lanreLio.PayManager");
			mPayManager = PayManager.getInstance();
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName("com.norneVio.ADManager");
			mADManager = ADManager.getInstance();
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName("com.libExtention.ExtentionManager");
			mExtentionManager = ExtentionManager.getInstance();
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName("com.melleTo.DataTJManager");
			mDataTJManager = DataTJManager.getInstance();
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName("com.libSocial.SocialManager");
			mSocialManager = SocialManager.getInstance();
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName("com.norneVio.SplashManager");
			mSplashManager = SplashManager.getInstance();
		} catch (ClassNotFoundException e) {
		}

		try {
			AssetManager assetManager = context.getAssets();
			// A missing asset throws an IOException, which the outer catch swallows, so every
			// setting keeps its default and mustPermissions stays null.
			InputStream inputStream = assetManager.open("ConfigEvtevel.xml");

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			Document document = documentBuilder.parse(inputStream);
			inputStream.close();
			Element root = document.getDocumentElement();
			if (root != null) {
				{
					// Only the first tag of each name counts; item(0) gives null when the tag is
					// absent, and that block is then skipped.
					Element item = (Element) root
							.getElementsByTagName("GameOpenActivity").item(0);
					if (item != null) {
						String content = item.getTextContent();
						if (content != null) {
							mGameOpenActivityName = content.trim();
						}
					}
				}

				{
					Element item = (Element) root.getElementsByTagName(
							"ScreenOrientation").item(0);
					if (item != null) {
						String content = item.getTextContent();
						if (content != null) {
							// The text is compared without trimming, so "portrait", "LANDSCAPE"
							// and the like match, but any other value keeps the current
							// orientation, which is portrait by default.
							if (content.equalsIgnoreCase("portrait")) {
								mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
							} else if (content.equalsIgnoreCase("landscape")) {
								mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							}
						}
					}
				}

				{
					Element item = (Element) root
							.getElementsByTagName("SplashFile").item(0);
					if (item != null) {
						splashFile = item.getTextContent().trim();
					}
				}

				{
					Element item = (Element) root.getElementsByTagName("IsSDK")
							.item(0);
					if (item != null) {
						String content = item.getTextContent();
						if (content != null) {
							// parseBoolean gives true only for "true" in any case; surrounding
							// whitespace or any other text gives false.
							isSdk = Boolean.parseBoolean(content);
						}
					}
				}

				{
					Element item = (Element) root.getElementsByTagName(
							"WithSplashAD").item(0);
					if (item != null) {
						String content = item.getTextContent();
						if (content != null) {
							withSplashAd = Boolean.parseBoolean(content);
						}
					}
				}

				// With the tag present, its text is split on commas, so "READ_PHONE_STATE,CAMERA"
				// gives two entries, and an empty tag leaves the array null. Without the tag, the
				// two default names are used.
				if (root.getElementsByTagName("Permissions") != null
						&& root.getElementsByTagName("Permissions").getLength() > 0) {
					Element item = (Element) root.getElementsByTagName(
							"Permissions").item(0);
					if (item != null) {
						String content = item.getTextContent();
						if (content != null && content.length() > 0) {
							mustPermissions = content.split(",");
						}
					}
				} else if (mustPermissions == null) {
					mustPermissions = new String[2];
					mustPermissions[0] = "READ_PHONE_STATE";
					mustPermissions[1] = "WRITE_EXTERNAL_STORAGE";
				}
			}
		} catch (Exception e) {
		}
		// Null here means the Permissions tag was empty, the root was null, or parsing failed
		// before reaching the permissions block. The list then becomes empty and Util is told that
		// the read-phone permission is denied.
		if (mustPermissions == null) {
			mustPermissions = new String[0];
			Util.permissionReadPhoneDenied();
		} else {
			boolean read_phone_state = false;
			// Prefixes each short name, so "CAMERA" becomes "android.permission.CAMERA". Entries
			// are not trimmed, so "A, B" produces "android.permission. B". The run-once guard
			// keeps the prefix from being added twice.
			for (int i = 0; i < mustPermissions.length; i++) {
				mustPermissions[i] = "android.permission."
						+ mustPermissions[i];
				if (mustPermissions[i]
						.equals("android.permission.READ_PHONE_STATE")) {
					read_phone_state = true;
				}
			}
			// Util is told the read-phone permission is denied whenever the list lacks
			// READ_PHONE_STATE.
			if (!read_phone_state) {
				Util.permissionReadPhoneDenied();
			}
		}
	}

	/**
	 * Holds full permission names once init has run; it is never null after init finishes.
	 */
	public static String[] mustPermissions = null;

	public static Activity getActivity() {
		return mActivity;
	}

	/**
	 * The PH module is loaded and called before the process check, so it runs in every process.
	 * init and the other modules run only in the main process.
	 */
	public static void applicationAttachBaseContext(Application application,
			Context context) {
		if (mPHManager == null) {
			try {
				Class.forName("com.libPH.PHManager");
				mPHManager = PHManager.getInstance();
			} catch (ClassNotFoundException e) {
			}
		}

		if (mPHManager != null) {
			mPHManager.applicationAttachBaseContext(application, context);
		}

		if (!isMainProcess(application)) {
			return;
		}

		init(context);

		if (mPayManager != null) {
			mPayManager.applicationAttachBaseContext(application, context);
		}

		if (mADManager != null) {
			mADManager.applicationAttachBaseContext(application, context);
		}

		if (mDataTJManager != null) {
			mDataTJManager.applicationAttachBaseContext(application, context);
		}

		if (mSplashManager != null) {
			mSplashManager.applicationAttachBaseContext(application, context);
		}
	}

	private static boolean initialized = false;
	private static boolean windowFocused = false;

	/**
	 * mPHManager and the other module fields are filled only by applicationAttachBaseContext, so
	 * that call must come first; otherwise every module call here is skipped. Only the PH module
	 * runs outside the main process.
	 */
	public static void applicationOnCreate(final Application application) {
		if (mPHManager != null) {
			mPHManager.applicationOnCreate(application);
		}

		if (!isMainProcess(application)) {
			return;
		}

		if (mCoreManager != null) {
			mCoreManager.setApplication(application);
		}

		if (mPayManager != null) {
			mPayManager.applicationOnCreate(application);
		}

		if (mSplashManager != null) {
			mSplashManager.applicationOnCreate(application);
		}

		if (mADManager != null) {
			mADManager.applicationOnCreate(application);
		}

		if (mDataTJManager != null) {
			mDataTJManager.applicationOnCreate(application);
		}

		AdvertisingIDGetter advertisingIDGetter = new AdvertisingIDGetter(application);
		advertisingIDGetter.start();

		// Lifecycle callbacks need API level 14. Below that, activityCount never changes and the
		// awaken step never runs.
		if (Build.VERSION.SDK_INT >= 14) {
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				
				@Override
				public void onActivityStopped(Activity activity) {
					// The count reaching zero means no activity is started, e.g. start A (1),
					// start B (2), stop A (1), stop B (0) sets the pending flag.
					activityCount--;
					if (activityCount == 0) {
						awakenPending = true;
						awakenSuitable = mADManager != null && mADManager.isAwakenADSuitable();
					}
				}
				
				@Override
				public void onActivityStarted(Activity activity) {
					activityCount++;
				}
				
				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}
				
				@Override
				public void onActivityResumed(Activity activity) {
				}
				
				@Override
				public void onActivityPaused(Activity activity) {
				}
				
				@Override
				public void onActivityDestroyed(Activity activity) {
					// An activity destroyed while none is started, such as one finished from the
					// background, cancels the pending awaken.
					if (activityCount == 0) {
						awakenPending = false;
					}
				}
				
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}
			});
		}
	}

	/**
	 * Meant for each activity's onCreate; mActivity always holds the most recent activity. A
	 * native library load failure is printed, not rethrown.
	 */
	public static void activityOnCreate(Activity activity) {
		mActivity = activity;
		
		if (isSdk) {
			try {
				System.loadLibrary("evtevel");
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}

		// Util and Param receive the activity before any module, so module code that reads them
		// during activityOnCreate sees it.
		Util.context = activity;
		Param.context = activity;

		GameHelper.getInstance().init(activity);

		if (mCoreManager != null) {
			mCoreManager.setActivity(activity);
		}

		if (mPayManager != null) {
			mPayManager.activityOnCreate(activity);
		}

		if (mADManager != null) {
			mADManager.activityOnCreate(activity);
		}

		if (mExtentionManager != null) {
			mExtentionManager.activityOnCreate(activity);
		}
		if(mSocialManager != null) {
			mSocialManager.activityOnCreate(activity);
		}

		if (mDataTJManager != null) {
			mDataTJManager.activityOnCreate(activity);
		}

		if (mPHManager != null) {
			mPHManager.activityOnCreate(activity);
		}
	}

	public static void activityOnResume(Activity activity) {
		if (mPayManager != null) {
			// The calls use getInstance() rather than the fields, but the field null checks still
			// decide whether each module is called.
			PayManager.getInstance().activityOnResume(activity);
		}
		if (mADManager != null) {
			ADManager.getInstance().activityOnResume(activity);
		}
		if(mSocialManager != null) {
			SocialManager.getInstance().activityOnResume(activity);
		}
		if (mDataTJManager != null) {
			mDataTJManager.activityOnResume(activity);
		}

		if (mPHManager != null) {
			mPHManager.activityOnResume(activity);
		}
	}

	public static void activityOnPause(Activity activity) {
		if (mPayManager != null) {
			PayManager.getInstance().activityOnPause(activity);
		}
		if (mADManager != null) {
			ADManager.getInstance().activityOnPause(activity);
		}
		if(mSocialManager != null) {
			SocialManager.getInstance().activityOnPause(activity);
		}
		if (mDataTJManager != null) {
			mDataTJManager.activityOnPause(activity);
		}

		if (mPHManager != null) {
			mPHManager.activityOnPause(activity);
		}
	}

	public static void activityOnDestroy(Activity activity) {
		if (mPayManager != null) {
			PayManager.getInstance().activityOnDestroy(activity);
		}
		if (mADManager != null) {
			ADManager.getInstance().activityOnDestroy(activity);
		}
		if (mSocialManager != null) {
			SocialManager.getInstance().activityOnDestroy(activity);
		}
		if (mDataTJManager != null) {
			mDataTJManager.activityOnDestroy(activity);
		}

		if (mPHManager != null) {
			mPHManager.activityOnDestroy(activity);
		}
	}

	/**
	 * Calls the modules' restart hooks, exactly as activityOnRestart does; no start-specific hook
	 * is called.
	 */
	public static void activityonStart(Activity activity) {
		if (mSocialManager != null) {
			SocialManager.getInstance().activityOnRestart(activity);
		}
		if (mPayManager != null) {
			PayManager.getInstance().activityOnRestart(activity);
		}
		if (mADManager != null) {
			ADManager.getInstance().activityOnRestart(activity);
		}
	}

	public static void activityOnRestart(Activity activity) {
		if (mSocialManager != null) {
			SocialManager.getInstance().activityOnRestart(activity);
		}
		if (mPayManager != null) {
			PayManager.getInstance().activityOnRestart(activity);
		}
		if (mADManager != null) {
			ADManager.getInstance().activityOnRestart(activity);
		}
	}

	/**
	 * Only the social and pay modules receive the stop event.
	 */
	public static void activityOnStop(Activity activity) {
		if (mSocialManager != null) {
			SocialManager.getInstance().activityOnStop(activity);
		}
		if (mPayManager != null) {
			PayManager.getInstance().activityOnStop(activity);
		}
	}

	public static void activityOnNewIntent(Activity activity, Intent intent) {
		if (mSocialManager != null) {
			SocialManager.getInstance().activityOnNewIntent(activity, intent);
		}
		if (mPayManager != null) {
			PayManager.getInstance().activityOnNewIntent(intent);
		}
	}

	public static void activityOnActivityResult(Activity activity,
			int requestCode, int resultCode, Intent data) {
		// SdkManager.onActivityResult is static, but it is called only when a core instance was
		// found.
		if (mCoreManager != null) {
			SdkManager.onActivityResult(requestCode, resultCode, data);
		}

		if (mSocialManager != null) {
			SocialManager.getInstance().activityOnActivityResult(activity,
					requestCode, resultCode, data);
		}

		if (mPayManager != null) {
			PayManager.getInstance().activityOnActivityResult(activity,
					requestCode, resultCode, data);
		}

		if (mDataTJManager != null) {
			mDataTJManager.activityOnActivityResult(activity, requestCode,
					resultCode, data);
		}

		if (mPHManager != null) {
			mPHManager.activityOnActivityResult(activity, requestCode,
					resultCode, data);
		}

	}

	public static void activityOnConfigurationChanged(Activity activity,
			Configuration newConfig) {
		if (mSocialManager != null) {
			SocialManager.getInstance().activityOnConfigurationChanged(
					activity, newConfig);
		}
	}

	public static void activityOnWindowFocusChanged(Activity activity,
			boolean hasFocus) {
		// The flag is stored before the test, so the first focus gain after a trip to the
		// background clears awakenPending. onAwaken runs only if the ad module was suitable when
		// the app went to the background, so it fires at most once per return.
		windowFocused = hasFocus;
		if (hasFocus && windowFocused && awakenPending) {
			awakenPending = false;
			if (awakenSuitable) {
				awakenSuitable = false;
				if (mADManager != null) {
					mADManager.onAwaken();
				}
			}
		}
	}

	public static void activityOnSaveInstanceState(Activity activity,
			Bundle outState) {
		if (mSocialManager != null) {
			SocialManager.getInstance().activityOnSaveInstanceState(activity,
					outState);
		}
	}

	public static void setOnResetGameFocus(Runnable onResetGameFocus) {
		if (mADManager != null) {
			mADManager.setOnResetGameFocus(onResetGameFocus);
		}
	}

	/**
	 * True means the ad module handled the back press; false (also when there is no ad module)
	 * leaves it to the caller.
	 */
	public static boolean onBackPressed() {
		if (mADManager != null) {
			return mADManager.onBackPressed();
		}
		return false;
	}

}
