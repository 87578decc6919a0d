/*
 * Keeps a running count of successful payments in private shared preferences: onPayFinish adds one
 * per success, and getPayTimes reads the count, which is 0 before any payment.
 */
package com.google.dmservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the successful payments made on this device.
 */
public class Payment {
	private static final String PREFERENCE_PAYMENT = "Payment";
	private static final String PREFERENCE_PAY_TIMES = "PayTimes";

	public static int getPayTimes(Context context) {
		return context.getSharedPreferences(PREFERENCE_PAYMENT, Context.MODE_PRIVATE).getInt(PREFERENCE_PAY_TIMES, 0);
	}

	/**
	 * Only payResult 0 counts.
	 */
	public static void onPayFinish(Context context, int payResult) {
		if (payResult != 0 || context == null)
			return;
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PAYMENT, Context.MODE_PRIVATE);
		// commit writes synchronously, so a getPayTimes call right after sees the new count, for
		// example 3 after 2.
		sp.edit().putInt(PREFERENCE_PAY_TIMES, sp.getInt(PREFERENCE_PAY_TIMES, 0) + 1).commit();
	}
}
