/*
 * Exposes one native method, open, with no Java logic of its own.
 */
package com.evtevel;

public class Feedback {
	 public static native void open();
}
