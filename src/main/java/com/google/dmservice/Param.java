/*
 * Holds one Context in a static field that any caller can read.
 */
package com.google.dmservice;

import android.content.Context;

public class Param {
	public static Context context;
}
