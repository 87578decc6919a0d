/*
 * Forwards the Application's attachBaseContext and onCreate callbacks to EvtevelLoader.
 */
package com.selnoVio;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Forwards application startup to EvtevelLoader.
 */
public class EvtevelApplication extends Application
{
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached when EvtevelLoader receives it.
        EvtevelLoader.applicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EvtevelLoader.applicationOnCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

}
