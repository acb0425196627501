/*
 * On startup, before any activity is created, sets up MultiDex and starts Crashlytics crash
 * reporting through Fabric for the whole application.
 */
package com.norvivo.glitchee;

import io.fabric.sdk.android.Fabric;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

public class EZApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
		MultiDex.install(this);
		Fabric.with(this, new Crashlytics());
    }
}
