/*
 * Drives the detail screen, Gallery216872_Content, started with an index_position extra, and reads
 * each page's views through the fragments its pager adapter keeps. It covers the starting page and
 * its texts, hiding captions on every loaded page and through a recreation, the long-press context
 * menu, and Up back to the index.
 */
package com.mivorio.dev746057.app1030710;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

	/**
	 * setup() brings the activity to resumed and visible, so the pager has created its current
	 * page and, with ViewPager's default offscreen limit of one, the pages next to it.
	 */
	private static ActivityController<Gallery216872_Content> start(int index) {
		Intent intent = new Intent().putExtra("index_position", index);
		return Robolectric.buildActivity(Gallery216872_Content.class, intent).setup();
	}

	private static View page(Gallery216872_Content activity, int position) {
		// Works only for positions the pager has already created.
		return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
	}

	@Test
	public void pagerStartsAtGivenPhotoWithTitleAndCaption() {
		Gallery216872_Content activity = start(2).get();
		// Position 2 is the third photo, whose title and caption are checked below.
		assertEquals(2, activity.pager.getCurrentItem());
		assertEquals("Green triangle", ((TextView) page(activity, 2).findViewById(R.id.title)).getText().toString());
		assertEquals("A green triangle on pale green.", ((TextView) page(activity, 2).findViewById(R.id.caption)).getText().toString());
	}

	@Test
	public void captionsToggleLoadedPagesAndSurviveRecreation() {
		ActivityController<Gallery216872_Content> controller = start(1);
		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		// Starting at 1, pages 0, 1 and 2 are all loaded, so the toggle must reach every one of
		// them and not only the current page.
		for (int position = 0; position <= 2; position++) {
			assertEquals(View.GONE, page(controller.get(), position).findViewById(R.id.title).getVisibility());
			assertEquals(View.GONE, page(controller.get(), position).findViewById(R.id.caption).getVisibility());
		}
		// recreate() destroys and rebuilds the activity and its fragments, so the hidden state
		// must come back from what survived.
		controller.recreate();
		assertEquals(View.GONE, page(controller.get(), 1).findViewById(R.id.caption).getVisibility());
	}

	@Test
	public void longPressOnPhotoOpensContextMenu() {
		Gallery216872_Content activity = start(0).get();
		page(activity, 0).findViewById(R.id.photo).performLongClick();
		// The context menu appears as a dialog whose list holds the menu items in order.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, items.getCount());
		assertEquals("Set as wallpaper", items.getItemAtPosition(0).toString());
		assertEquals("Share", items.getItemAtPosition(1).toString());
	}

	@Test
	public void upReturnsToIndex() {
		Gallery216872_Content activity = start(0).get();
		// The arrow shows only when getParentClass found a parent.
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		TypedValue background = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
		// Checks that the detail overrides style was laid over the theme in onCreate; this
		// screen's style gives the pinned background colour.
		assertEquals(activity.getResources().getColor(R.color.detail_background_pinned), background.data);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Up must start the index, the first entry of the parent list that isn't this screen.
		assertEquals(Gallery216872.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
