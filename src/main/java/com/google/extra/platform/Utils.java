/*
 * Static helpers that return device identifiers, package details, storage paths, network state and
 * manifest metadata as plain strings or ints. Methods that need a Context take it from
 * GameHelper.getInstance().getContext(), so that context must be set before they are called;
 * getAppName and setStringToPasterBoard also cast it to Activity. Several getters turn a null
 * result into an empty string. The three package lookups (get_app_ver, getAppName, getChannel)
 * return an empty string when the context is null or the package is not found.
 */
package com.google.extra.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.google.dmservice.MMPayUtils;
import com.google.dmservice.Payment;
import com.google.dmservice.Util;
import com.google.extra.GameHelper;

import java.io.File;
import java.util.Locale;

public class Utils {
	public static String get_imsi() {
    	// A null from Util becomes an empty string; get_imei, macaddress and get_mmid follow the
    	// same rule.
    	String op = Util.gbmcGetActiveImsi();
		return op == null ? "" : op;
	}

	public static String get_imei() {
    	String op = Util.gbmcGetImei();
		return op == null ? "" : op;
	}

	public static String macaddress() {
		String strAddress = Util.gbmcGetLocalMacAddress();
		return strAddress == null ? "" : strAddress;
	}

	public static String get_lsn() {
			// Concatenating with an empty string gives the text form of the value returned,
			// whatever its type; get_prjid and get_appid do the same.
			return Util.gbmcGetSwLSN() + "";
	}

	public static String get_prjid() {
		return Util.gbmcGetProjectId() + "";
	}

	public static String get_cpinfo() {
		// Looks the key up through Util.getMetaValue; null gives an empty string, and any other
		// value gives its toString().
		Object op = Util.getMetaValue(GameHelper.getInstance().getContext(), "com.evtevel.sdk.cpinfo");
		return op == null ? "" : op.toString();
	}

	public static String get_package_name() {
		return GameHelper.getInstance().getContext().getPackageName();
	}

	public static String get_appid() {
		return Util.gbmcGetProductId() + "";
	}

	public static String get_app_ver() {
		String value = "";
		try {
			// versionName of the running package; it stays empty when the context is null or the
			// lookup throws NameNotFoundException.
			if(GameHelper.getInstance().getContext()!=null)
				value = GameHelper.getInstance().getContext().getPackageManager().getPackageInfo(GameHelper.getInstance().getContext().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static String get_ext_path(){   
		// Prefers the app's external files directory. It falls back to internal storage when
		// external storage is not mounted or getExternalFilesDir returns null.
		if (!checkCardState(GameHelper.getInstance().getContext())) return getWritablePath();
		File path = GameHelper.getInstance().getContext().getExternalFilesDir(null);
		if (path != null) return path.getAbsolutePath();
		return getWritablePath();
    }  
	
	public static String get_wrt_path() {
		return getWritablePath();
	}
	  
	public static boolean checkCardState(Context context) {   
		String state = Environment.getExternalStorageState();  
		// Only the exact MEDIA_MOUNTED state counts, so MEDIA_MOUNTED_READ_ONLY and every other
		// state give false.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {  
		    return false;  
		}  
		return true;  
	}   
	
	public static String get_mmid() {
    	String op = MMPayUtils.getMMChannelID(GameHelper.getInstance().getContext());
		return op == null ? "" : op;
	}
	
	public static String get_mobile() {
    	return Util.gbmcGetPhoneNum();
	}
	
	/**
	 * Maps the active network to a code: 0 for none, 1 for mobile, 2 for Wi-Fi, 3 for Ethernet and
	 * 4 for Bluetooth.
	 */
	public static int get_net_state() {
		ConnectivityManager connectivityManager = (ConnectivityManager)(GameHelper.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE));   
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();   
    	if (activeNetInfo == null) return 0;   
    	int type = activeNetInfo.getType();   
        if (type == ConnectivityManager.TYPE_WIFI){   
        	return 2;
        }   
       // For any other active type the answer comes from the TYPE_MOBILE network, not the active
       // one. For example, an active VPN gives 1 while mobile data is connected and 0 while it is
       // not.
       return type == ConnectivityManager.TYPE_ETHERNET ? 3 : type == ConnectivityManager.TYPE_BLUETOOTH ? 4 : (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ? 1 : 0; 
	}
	 
	private static String getWritablePath() {  
        // Internal app storage; get_ext_path uses it as its fallback and get_wrt_path returns it
        // directly.
        return GameHelper.getInstance().getContext().getFilesDir().getAbsolutePath();
	} 

	public static String getAppName() {
		String value = "";
		if(GameHelper.getInstance().getContext()!=null) {
			PackageManager packageManager = null;
			ApplicationInfo applicationInfo = null;  
			try {  
				packageManager = GameHelper.getInstance().getContext().getPackageManager();  
				// The context must be an Activity, because it is cast to reach the Application's
				// package name.
				PackageInfo packageInfo = packageManager.getPackageInfo(((Activity) GameHelper.getInstance().getContext()).getApplication().getPackageName(), 0);  
				applicationInfo = packageInfo.applicationInfo;  
				// loadLabel gives the launcher label, or the package name when the app has no
				// label.
				value = applicationInfo.loadLabel(GameHelper.getInstance().getContext().getPackageManager()).toString();  
			} catch (NameNotFoundException e) {  
				e.printStackTrace();  
			} 
		}
		return value;
	}
	
	public static long getElapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}
	 
	public static boolean checkAppInstall(String pkgName) {
		// Uses Util.context, not the GameHelper context that the rest of this class uses.
		return com.google.psoffers.Utils.checkAppInstall(Util.context, pkgName);
	}
	  
	public static int getPayTimes() {
		return Payment.getPayTimes(GameHelper.getInstance().getContext());
	}
	
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * The body must come from a loaded native library; without one, calling this throws
	 * UnsatisfiedLinkError.
	 */
	public static native String generateSign(String input, int championshipId);	
	
	public static void setStringToPasterBoard(final String text) {
		// The copy is posted to the UI thread through the Activity, so it happens after this
		// method returns. Nothing is copied when there is no context.
		if(GameHelper.getInstance().getContext()!=null) {
			((Activity)GameHelper.getInstance().getContext()).runOnUiThread(new Runnable() {
		        @SuppressLint("NewApi") @SuppressWarnings("deprecation")
				@Override
		        public void run() {
		            ClipboardManager clipboard = ( ClipboardManager ) GameHelper.getInstance().getContext().getSystemService( Context.CLIPBOARD_SERVICE );
		            // ClipData and setPrimaryClip exist from API 11 (HONEYCOMB), so older devices
		            // skip the copy without notice.
		            if ( clipboard != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		            {
		                ClipData clip = ClipData.newPlainText( "Label", text );
		                clipboard.setPrimaryClip( clip );
		            }
		        }
		    });
		}
	}
	
	public static String getAdvertisingId() {
		return GameHelper.getInstance().getAdvertingIDGetter().getADID();
	}
	
	public static String getChannel() {
		Context context = GameHelper.getInstance().getContext();
		if(context != null) {
			try {
				String TEST_CHANNEL = "unknow";
				ApplicationInfo applicationInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if(applicationInfo != null && applicationInfo.metaData != null) {
					// Precedence runs as follows: start from "unknow", take
					// com.evtevel.sdk.channel if present, then let com.google.purchase.channel
					// override it. If only the first key is set to "a", the result is "a"; with
					// both keys set, the second key's value wins; with neither, the result is
					// "unknow".
					String channel = applicationInfo.metaData.getString("com.evtevel.sdk.channel", TEST_CHANNEL);
					channel = applicationInfo.metaData.getString("com.google.purchase.channel", channel);
					return channel;
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Empty when there is no context, no ApplicationInfo or meta-data bundle, or the package
		// lookup fails.
		return "";
	}
}
