/*
 * Answers whether this device lets the app set a wallpaper. It goes through the WallpaperManager
 * of the application context, so it needs no activity, but MivorioApplication.onCreate must have
 * run first.
 */
package com.mivorio.dev746057.app1030710;

import android.app.WallpaperManager;

public final class DeviceCompat {
	private DeviceCompat() {
	}

	/**
	 * True where the device has no wallpaper or does not let this app set one.
	 */
	public static boolean isWallpaperDisabled() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
		return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
	}
}
