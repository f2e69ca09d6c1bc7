// Stand-in for the ad service's settings, which are not rebuilt here: only the placement that the
// screens name.
package com.mivorio.dev746057.app1030710;

public final class AdSettings {
	private AdSettings() {
	}

	public enum Placement {
		CONTENT
	}
}
