/*
 * Callback for a tap on a photo, given its position.
 */
package com.mivorio.dev746057.app1030710;

public interface OnPhotoClickListener {
	void onPhotoClick(int position);
}
