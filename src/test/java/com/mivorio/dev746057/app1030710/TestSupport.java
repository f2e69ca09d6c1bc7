/*
 * Pumps the Robolectric main looper until no ImageView in a view tree carries a tag, so tests
 * assert only after images load.
 */
package com.mivorio.dev746057.app1030710;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Runs the main looper until no ImageView under the view still waits for its image (a tag
	 * names the path it waits for), for at most five seconds.
	 */
	static void awaitImages(View root) throws InterruptedException {
		// 500 rounds of 10 ms give the five-second cap, and the loop stops as soon as nothing
		// waits.
		for (int i = 0; i < 500 && waiting(root); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean waiting(View view) {
		if (view instanceof ImageView && view.getTag() != null) {
			return true;
		}
		// Depth-first search that returns at the first tagged ImageView it finds.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (waiting(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
