/*
 * Reads two layout settings from resources, a flag and a base width, which can take different
 * values under resource qualifiers.
 */
package com.mivorio.dev746057.app1030710;

import android.content.Context;

public final class LayoutUtils {
	private LayoutUtils() {
	}

	public static boolean isColumnAdjustmentEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.column_adjustment_enabled);
	}

	/**
	 * The width in pixels that the layout's columns were designed for.
	 */
	public static int getBaseLayoutWidth(Context context) {
		// getDimensionPixelSize rounds to whole pixels.
		return context.getResources().getDimensionPixelSize(R.dimen.base_layout_width);
	}
}
