/*
 * Starts the app as the launcher would and checks its first screen. The launch intent comes from
 * the package manager, so the test follows whichever activity the manifest marks as launcher.
 * After the grid's images, it checks the toolbar title, at least two grid cells with a drawn first
 * thumbnail, and one view in the ad slot, then renders the whole window into a PNG.
 */
package com.mivorio.dev746057.app1030710;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric starts the manifest's launcher activity as Android would, and its
 * screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherOpensIndexWithTitleGridAndAdSlot() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException at once if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its window is
		// attached and laid out.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		TestSupport.awaitImages(activity.findViewById(R.id.recycler));

		assertEquals("Photo Gallery", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
		assertTrue(grid.getChildCount() >= 2);
		assertTrue(((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null);
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. createBitmap refuses a zero width or
		// height, so this relies on setup having laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist,
		// since FileOutputStream creates no folders.
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
