// Stand-in for the ad service, which is not rebuilt here: it loads no ad and marks the ad slot
// with a label, once.
package com.mivorio.dev746057.app1030710;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdLoader {
	private AdLoader() {
	}

	public static void loadAd(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
		if (adLayout != null && adLayout.getChildCount() == 0) {
			TextView label = new TextView(activity);
			label.setText("Ad (" + placement + ")");
			adLayout.addView(label);
		}
	}
}
