/*
 * Checks single parts on a bare Activity or on the index: AspectRatioImageView's sizing inside and
 * outside the detail page, ColumnGridLayoutManager's span count, DetachingRecyclerView dropping
 * its adapter, AudioItem's Parcelable creator, and the bitmap format Glide decodes to. NATIVE
 * graphics mode lets BitmapFactory and Glide decode the real JPEG asset.
 */
package com.mivorio.dev746057.app1030710;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
	private static final String PHOTO = "Gallery216872/gallery_1030710_746057_216872/photo1.jpg";

	private static Activity activity() {
		// A plain Activity with no layout, used as a context and as a window to attach views to.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The detail page's photo (240x320) keeps its ratio, and the page caps its height at 0.8 of
	 * the page once the page has been measured.
	 */
	@Test
	public void aspectRatioImageViewKeepsRatioUnderAncestorCap() throws Exception {
		Activity activity = activity();
		FrameLayout container = new FrameLayout(activity);
		// Inflated against the container so the layout params come from the FrameLayout, but not
		// attached yet; it is added on the next line.
		View page = activity.getLayoutInflater().inflate(R.layout.photo_viewer_fragment, container, false);
		container.addView(page);
		AspectRatioImageView photo = (AspectRatioImageView) page.findViewById(R.id.photo);
		photo.setImageDrawable(new BitmapDrawable(activity.getResources(),
				BitmapFactory.decodeStream(activity.getAssets().open(PHOTO))));
		// An exact 800 px spec, given for both width and height, so the container is 800 by 800.
		int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);

		// First pass: the page has not been measured yet, so no cap applies and the height follows
		// the ratio, 4/3 of the width within a 4 px rounding delta.
		container.measure(size, size);
		assertEquals(photo.getMeasuredWidth() * 4, photo.getMeasuredHeight() * 3, 4);
		assertTrue(photo.getMeasuredHeight() > 640);
		// Second pass: the page now measured 800 high, so the cap is 0.8 × 800 = 640, and the
		// width follows at 640 × 3/4 = 480.
		container.measure(size, size);
		assertEquals(640, photo.getMeasuredHeight());
		assertEquals(480, photo.getMeasuredWidth());

		// Away from the page no ancestor has the id: the walk ends at the window, and the bounds
		// stay at the spec sizes.
		((ViewGroup) page).removeView(photo);
		// The photo now sits under the window's content frame, and idling lets the layout pass
		// run.
		activity.setContentView(photo);
		shadowOf(Looper.getMainLooper()).idle();
		View content = (View) photo.getParent();
		// A ratio-kept size inside bounds reaches at least one side of them, so one dimension must
		// equal the content frame's.
		assertTrue(photo.getMeasuredWidth() == content.getWidth() || photo.getMeasuredHeight() == content.getHeight());
	}

	/** Base width 360 px over 2 spans makes 180 px columns: 800 px take 4 of them. */
	@Test
	public void columnGridLayoutManagerAddsColumnsToWideView() {
		Activity activity = activity();
		RecyclerView recyclerView = new RecyclerView(activity);
		ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
		recyclerView.setLayoutManager(layoutManager);
		// The view is laid out 800 px wide, and idling runs the layout that decides the span
		// count.
		activity.setContentView(recyclerView, new ViewGroup.LayoutParams(800, 600));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, layoutManager.getSpanCount());

		// Reattached, it starts again from the 2 spans asked for.
		ViewGroup content = (ViewGroup) recyclerView.getParent();
		content.removeView(recyclerView);
		// Removing and adding again detaches and reattaches the view, and idling lays it out
		// again.
		content.addView(recyclerView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, layoutManager.getSpanCount());
	}

	@Test
	public void indexRecyclerDropsAdapterOnDetach() {
		Gallery216872 index = Robolectric.buildActivity(Gallery216872.class).setup().get();
		RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
		// The index's layout inflates this subclass for its grid.
		assertTrue(recycler instanceof DetachingRecyclerView);
		((ViewGroup) recycler.getParent()).removeView(recycler);
		// Removal detaches the view, and the detach must leave the grid with no adapter.
		assertNull(recycler.getAdapter());
	}

	@Test
	public void audioItemParcelsThroughCreator() {
		Parcel parcel = Parcel.obtain();
		// The item is read from a fresh, empty parcel, so this checks only that the creator and
		// writeToParcel round-trip, not any field values.
		parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
		// Rewinds so the read starts at the item just written.
		parcel.setDataPosition(0);
		assertNotNull(parcel.readParcelable(AudioItem.class.getClassLoader()));
		parcel.recycle();
	}

	/** Glide 3 decodes a JPEG as RGB_565 unless the manifest's module says otherwise. */
	@Test
	public void glideDecodesWithManifestModuleAsArgb8888() throws Exception {
		Activity activity = activity();
		FutureTarget<Bitmap> target = Glide.with(activity).load("file:///android_asset/" + PHOTO).asBitmap().into(240, 320);
		// Polls at most 500 times, about five seconds, idling the main looper each round so
		// Glide's main-thread steps can run.
		for (int i = 0; i < 500 && !target.isDone(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Done by now; Glide's get() won't run on the main thread.
		assertEquals(Bitmap.Config.ARGB_8888, Executors.newSingleThreadExecutor().submit((Callable<Bitmap>) target::get).get().getConfig());
	}
}
