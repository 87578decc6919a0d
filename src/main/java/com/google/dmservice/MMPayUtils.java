package com.google.dmservice;

import android.content.Context;

public class MMPayUtils {

	/**
	 * The MM channel id from the application's meta-data, "" when absent.
	 */
	public static String getMMChannelID(Context context) {
		Object value = Util.getMetaValue(context, "com.evtevel.sdk.mmid");
		return value == null ? "" : value.toString();
	}
}
