/*
 * Keeps decoded asset images in one process-wide LRU cache and starts an ImageLoadTask on a miss.
 * The task decodes in the background and stores its result back through put, so load and the task
 * together fill the cache.
 */
package com.mivorio.dev746057.app1030710;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Decoded asset images by asset path, shared by the whole app and bounded to an eighth of the
 * heap.
 */
public final class ImageCache {
	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> cache;

	private ImageCache() {
		// The limit and sizeOf both count bytes. For a 256 MB heap the cap is 32 MB, and a 240x320
		// ARGB_8888 bitmap counts 307200 bytes against it.
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount();
			}
		};
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Returns the cached image of the path, or null after starting the task that loads it.
	 */
	public BitmapDrawable load(String assetPath, ImageLoadTask task) {
		BitmapDrawable cached = cache.get(assetPath);
		if (cached == null) {
			// The cache passes itself as the task's parameter, which is how the task reaches put.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		}
		return cached;
	}

	/**
	 * LruCache locks internally, so a put from a pool thread may interleave with a get on the main
	 * thread. A put that goes over the cap evicts the least recently used entries.
	 */
	void put(String assetPath, BitmapDrawable image) {
		cache.put(assetPath, image);
	}
}
