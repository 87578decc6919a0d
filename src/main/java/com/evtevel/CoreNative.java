/*
 * Declares native entry points for start-up, setting the game name and exiting the game, with no
 * Java logic of their own.
 */
package com.evtevel;

public class CoreNative {
	
	public static native void init();
	
	public static native void SetGameName(String name);
	
	public static native void gameExit();

}
