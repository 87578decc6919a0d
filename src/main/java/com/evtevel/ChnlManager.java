/*
 * Reads a channel configuration value by key from MmChnlManager, turning null into an empty string
 * so callers always get a String.
 */
package com.evtevel;

import com.selnoVio.MmChnlManager;

public class ChnlManager {

	public static String getValueForKey(String key) {
		String value = MmChnlManager.nativeGetValue(key);
		if (value == null) value = "";
		return value;
	}

}
