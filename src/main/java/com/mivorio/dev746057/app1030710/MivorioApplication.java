/*
 * Stores the application context in a static field when the application is created. getAppContext
 * returns null before onCreate has run.
 */
package com.mivorio.dev746057.app1030710;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own.
 */
public class MivorioApplication extends Application {
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
}
