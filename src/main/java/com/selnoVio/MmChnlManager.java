package com.selnoVio;

/**
 * Channel values held by the native core, such as "provFee" and "PayLimit".
 */
public class MmChnlManager {
	public static native String nativeGetValue(String key);
}
