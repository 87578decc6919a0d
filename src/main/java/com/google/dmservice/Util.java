/*
 * Reads device identifiers through the telephony and Wi-Fi services, and integer settings from the
 * application's manifest meta-data. The static context must be set first. While it is null, or
 * after permissionReadPhoneDenied, each identifier getter returns null without asking the system.
 * The integer getters return 0 when the key is missing or is not stored as an Integer.
 */
package com.google.dmservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Device and application ids. The phone getters give null once the read-phone permission was
 * denied, or when the system refuses them.
 */
public class Util {
	public static Context context;

	/**
	 * Once set, it stays true for the life of the process; nothing here clears it.
	 */
	private static boolean readPhoneDenied = false;

	public static void permissionReadPhoneDenied() {
		readPhoneDenied = true;
	}

	private static TelephonyManager telephony() {
		if (readPhoneDenied || context == null)
			return null;
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String gbmcGetActiveImsi() {
		try {
			TelephonyManager tm = telephony();
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String gbmcGetImei() {
		try {
			TelephonyManager tm = telephony();
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String gbmcGetPhoneNum() {
		try {
			TelephonyManager tm = telephony();
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String gbmcGetLocalMacAddress() {
		if (readPhoneDenied || context == null)
			return null;
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static int gbmcGetSwLSN() {
		return getMetaInt("com.evtevel.sdk.lsn");
	}

	public static int gbmcGetProjectId() {
		return getMetaInt("com.evtevel.sdk.prjid");
	}

	public static int gbmcGetProductId() {
		return getMetaInt("com.evtevel.sdk.appid");
	}

	private static int getMetaInt(String key) {
		Object value = getMetaValue(context, key);
		// Only an Integer value counts; a String, a Float or a missing key gives 0.
		return value instanceof Integer ? (Integer) value : 0;
	}

	/**
	 * A value of the application's meta-data, null when there is none.
	 */
	public static Object getMetaValue(Context context, String key) {
		if (context == null)
			return null;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, so it is checked
			// before the lookup.
			if (applicationInfo != null && applicationInfo.metaData != null) {
				return applicationInfo.metaData.get(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
