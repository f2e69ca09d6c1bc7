/*
 * Checks the index grid after its thumbnails have loaded: the decoded pixels, a tap that opens the
 * detail screen, a bind that takes the image straight from the cache, and the view tag stopping a
 * late load from replacing a newer image. NATIVE graphics mode lets the photos decode to real
 * pixels.
 */
package com.mivorio.dev746057.app1030710;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexScreenTest {
	/**
	 * Asset folder of the sample photos. Position 1 shows photo2.jpg and position 2 shows
	 * photo3.jpg, as the tests below rely on.
	 */
	private static final String DIR = "Gallery216872/gallery_1030710_746057_216872/";

	private Gallery216872 activity;
	private RecyclerView grid;

	@Before
	public void startIndex() throws Exception {
		activity = Robolectric.buildActivity(Gallery216872.class).setup().get();
		grid = (RecyclerView) activity.findViewById(R.id.recycler);
		// Every test starts on a built index, with awaitImages given the grid.
		TestSupport.awaitImages(grid);
	}

	private static Bitmap imageOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** The centre of each placeholder photo is its shape's colour: red, then blue. */
	@Test
	public void thumbnailsShowTheirDecodedPhotos() {
		Bitmap first = imageOf((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail));
		Bitmap second = imageOf((ImageView) grid.getChildAt(1).findViewById(R.id.thumbnail));
		int red = first.getPixel(first.getWidth() / 2, first.getHeight() / 2);
		int blue = second.getPixel(second.getWidth() / 2, second.getHeight() / 2);
		// The loose bounds leave room for compression shifting the centre colour.
		assertTrue(Color.red(red) > 150 && Color.blue(red) < 100);
		assertTrue(Color.blue(blue) > 150 && Color.red(blue) < 100);
	}

	@Test
	public void tapOpensDetailAtThatPhoto() {
		grid.getChildAt(1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Gallery216872_Content.class.getName(), started.getComponent().getClassName());
		// The -1 default makes a missing extra fail the check instead of reading as position 0.
		assertEquals(1, started.getIntExtra("index_position", -1));
	}

	@Test
	public void cachedPathShowsAtOnceOnBind() {
		// The holder is made and bound by hand, outside the grid's layout, so the bind alone
		// decides what it shows.
		RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
		grid.getAdapter().bindViewHolder(holder, 2);
		ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
		// load touches its task only on a miss, so a null task works for a path the grid has
		// already cached.
		assertSame(ImageCache.getInstance(activity).load(DIR + "photo3.jpg", null), thumbnail.getDrawable());
		assertNull(thumbnail.getTag());
	}

	/** A load that ends after its view was rebound to another path leaves the newer image. */
	@Test
	public void lateLoadDoesNotReplaceNewerImage() throws Exception {
		ImageView view = new ImageView(activity);
		view.setTag(DIR + "photo2.jpg");
		ImageCache cache = ImageCache.getInstance(activity);
		AsyncTask<?, ?, ?> newer = new ImageLoadTask(view, DIR + "photo2.jpg").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cache);
		// get() waits for doInBackground on the pool, but onPostExecute is queued on the main
		// looper, which runs only when idled.
		newer.get();
		shadowOf(Looper.getMainLooper()).idle();
		// By now the photo2 task has shown its image and cleared the tag. So this photo1 task
		// finds a null tag and leaves the view, though photo1 still goes into the cache.
		new ImageLoadTask(view, DIR + "photo1.jpg").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cache).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(cache.load(DIR + "photo2.jpg", null), view.getDrawable());
		assertNull(view.getTag());
	}
}
