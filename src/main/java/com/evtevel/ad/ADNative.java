/*
 * Static facade over native ad functions keyed by ad name: opening, closing, readiness and type
 * checks, position parameters and video limits. Only setAdResultCallback stays in Java, forwarding
 * the callback to ADManagerNative. The openAd overloads all end in either native openAd(name, tag)
 * or the private native openAd4.
 */
package com.evtevel.ad;

import com.norneVio.ADManager;
import com.norneVio.ADManagerNative;

public class ADNative {
	
	public static native void init();

	public static void openAd(String name) {
		// The name-only form opens with tag 0.
		openAd(name, 0);
	}
	
	/**
	 * Private, so positioned openings go through the public five-argument openAd wrapper.
	 */
	private static native void openAd4(String name, int layoutGrav, int xOffset, int yOffset, int tag);
	
	public static void openAd(String name, int layoutGrav, int xOffset, int yOffset, int tag) {
		openAd4(name, layoutGrav, xOffset, yOffset, tag);
	}
	
	public static native void openAd(String name, int tag);

	public static native boolean isAdReady(String name);
	
	public static native boolean isAdReady2(String name, String posId);
	
	public static native boolean isAdOpen(String name);
	
	public static native void closeAd(String name);
	
	public static void setAdResultCallback(ADManager.AdParamCallback callback) {
		ADManagerNative.setADResultCallback(callback);
	}
	
	public static native String getAdPositionParam(String name, String posId);
	
	public static native int getVideoLimitOpenNum();
	
	public static native boolean isAdBeOpenInLevel(String name, int level);
	
	public static native boolean isAdTypeExist(String name);
}
