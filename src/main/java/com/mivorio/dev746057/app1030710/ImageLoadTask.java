/*
 * Loads an asset image through AsyncTask. doInBackground opens and decodes the asset on a pool
 * thread and stores it in the cache it is handed, then onPostExecute shows it on the main thread.
 * The view's tag is the state shared with callers: they set it to the path they wait for, and the
 * task checks and clears it.
 */
package com.mivorio.dev746057.app1030710;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread into the cache, then shows it on the view only
 * while the view's tag still names that asset, since a recycled view may wait for another one.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
	private final ImageView imageView;
	private final String assetPath;

	public ImageLoadTask(ImageView imageView, String assetPath) {
		this.imageView = imageView;
		this.assetPath = assetPath;
	}

	@Override
	protected BitmapDrawable doInBackground(ImageCache... caches) {
		try {
			// A missing asset throws IOException, which is caught below and gives a null result.
			InputStream in = imageView.getContext().getAssets().open(assetPath);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream returns null for data it can't decode. Nothing is cached then, so a
				// later load tries again.
				if (bitmap == null) {
					return null;
				}
				BitmapDrawable image = new BitmapDrawable(imageView.getResources(), bitmap);
				// The image is cached before the view is checked, so it is kept even when the view
				// no longer wants it.
				caches[0].put(assetPath, image);
				return image;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable image) {
		// Example: a view retagged to photo2 ignores a photo1 task that ends late. Clearing the
		// tag also makes any later task for the same path skip this view.
		if (image != null && assetPath.equals(imageView.getTag())) {
			imageView.setImageDrawable(image);
			imageView.setTag(null);
		}
	}
}
