package com.norneVio;

import android.app.Application;
import android.content.Context;

/**
 * An ad network's part that starts with the Application; ADManager creates it from its class
 * name.
 */
public abstract class BaseAdApplicationAgent
{
	public abstract boolean init();

	public abstract void attachBaseContext(Application application, Context base);

	public abstract void onCreate(Application application);
}
