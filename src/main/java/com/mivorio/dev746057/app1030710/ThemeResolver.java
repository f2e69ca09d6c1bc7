/*
 * Looks up the theme resource id an activity was declared with. It reads the package manager's
 * record rather than the live theme, so styles applied at runtime don't change the answer.
 */
package com.mivorio.dev746057.app1030710;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class ThemeResolver {
	private ThemeResolver() {
	}

	/**
	 * The theme the manifest gives the activity, or the application's theme when it has none.
	 * Returns 0 when the activity is not in the manifest.
	 */
	public static int resolve(Activity activity) {
		try {
			// The 0 flag asks for no extra metadata, only the basic activity record.
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
