/*
 * One detail page. newInstance packs the page's data into the fragment arguments, which survive
 * recreation, and hands over the image cache directly, which does not. onCreate then restores the
 * caption flag and any missing cache, and onCreateView fills the texts, applies the flag and loads
 * the photo, with the view tag guarding against a late load. setCaptionsVisible may run before or
 * after the views exist; a null titleView tells which.
 */
package com.mivorio.dev746057.app1030710;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the detail screen: a photo with its title and caption. A long-press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_PATH = "path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

	private ImageCache imageCache;
	private boolean captionsVisible;
	private TextView titleView;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String path, String title, String caption,
			boolean captionsVisible, ImageCache imageCache) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, path);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		// The cache is not stored in the arguments, so this reference is lost when the system
		// recreates the fragment, and onCreate falls back to the shared instance.
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		captionsVisible = getArguments().getBoolean(ARG_CAPTIONS_VISIBLE);
		// A page restored by the pager after recreation was not handed a cache.
		if (imageCache == null) {
			imageCache = ImageCache.getInstance(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
		titleView = (TextView) view.findViewById(R.id.title);
		captionView = (TextView) view.findViewById(R.id.caption);
		titleView.setText(getArguments().getString(ARG_TITLE));
		captionView.setText(getArguments().getString(ARG_CAPTION));
		// false: this only applies the flag already read from the arguments, so there is nothing
		// to write back.
		setCaptionsVisible(captionsVisible, false);

		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		String path = getArguments().getString(ARG_PATH);
		// As on the index: a non-null tag means the photo still waits for this path.
		photo.setTag(path);
		// The tag is set before load can start the task, so the task's check finds the path it
		// waits for.
		BitmapDrawable cachedImage = imageCache.load(path, new ImageLoadTask(photo, path));
		if (cachedImage != null) {
			// On a hit no task was started, so the tag is cleared here just as the task would
			// after showing the image.
			photo.setImageDrawable(cachedImage);
			photo.setTag(null);
		}
		// Registering with the activity means the long-press menu is built by the activity's
		// onCreateContextMenu and the chosen item goes to the activity.
		getActivity().registerForContextMenu(photo);
		return view;
	}

	/**
	 * Shows or hides the title and caption. With commitState the choice is also kept in the
	 * arguments, so a page that the pager restores comes back with it.
	 */
	public void setCaptionsVisible(boolean visible, boolean commitState) {
		captionsVisible = visible;
		if (commitState) {
			getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		}
		// Before onCreateView the views are null. The flag is then only stored, and onCreateView
		// applies it.
		if (titleView != null) {
			// GONE rather than INVISIBLE, so hidden texts take no space and the photo can use it.
			titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
			captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
