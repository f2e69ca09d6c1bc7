/*
 * Helpers around the ACTION_SET_WALLPAPER intent: checking whether any activity resolves it, and
 * starting it wrapped in a chooser with its own title.
 */
package com.mivorio.dev746057.app1030710;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's wallpaper chooser (ACTION_SET_WALLPAPER), the fallback when no app takes a photo
 * to set as wallpaper.
 */
public final class WallpaperUtils {
	private WallpaperUtils() {
	}

	public static boolean hasWallpaperChooser() {
		// resolveActivity is null when no installed activity takes the intent. It uses the
		// application context, so no activity is needed.
		return new Intent(Intent.ACTION_SET_WALLPAPER)
				.resolveActivity(MivorioApplication.getAppContext().getPackageManager()) != null;
	}

	public static void openWallpaperChooser(Activity activity) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				activity.getString(R.string.set_as_chooser_title)));
	}

	/**
	 * Whether a photo goes to a chooser rather than straight to the WallpaperManager.
	 */
	public static boolean useChooser() {
		// Gives the same answer as hasWallpaperChooser, so a device with no chooser activity sends
		// the photo straight to the WallpaperManager.
		return hasWallpaperChooser();
	}
}
