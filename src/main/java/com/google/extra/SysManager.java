/*
 * Checks for a connected network, and opens the system installer for an apk file.
 */
package com.google.extra;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;

public class SysManager
{
	public static boolean isNetAvaliable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not available.
		return info != null && info.isConnected();
	}

	/**
	 * Hands the downloaded apk to the system installer.
	 */
	public static void installApp(File file)
	{
		// Takes the GameHelper context, so GameHelper must hold one before this is called.
		Context context = GameHelper.getInstance().getContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
