/*
 * Covers sharing a photo and setting it as wallpaper, from the index's context menu and the detail
 * screen's options menu. Shares go out as chooser intents carrying a content Uri, which the tests
 * read back through the ContentResolver. Wallpaper actions need the storage permission; they copy
 * the photo into a Pictures folder, insert it into MediaStore and start an ATTACH_DATA chooser, or
 * fall back to the WallpaperManager when no activity can take it. grantStorage and
 * LegacyMediaStore prepare the permission and the MediaStore side.
 */
package com.mivorio.dev746057.app1030710;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {
	private static final String PHOTO = "Gallery216872/gallery_1030710_746057_216872/photo1.jpg";

	/**
	 * Reads to the end in 4 KB chunks and closes the stream, so callers must pass streams they no
	 * longer need.
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static byte[] asset(String path) throws IOException {
		return read(RuntimeEnvironment.getApplication().getAssets().open(path));
	}

	/** The context menu item of the index: group 1 sets the wallpaper, group 3 shares. */
	private static RoboMenuItem contextItem(int group, int position) {
		// The item id carries the photo's position, so id 0 means photo1.jpg and id 1 means
		// photo2.jpg.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		return item;
	}

	/**
	 * Fails unless the intent is a chooser, then returns the intent it wraps.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void indexShareStreamsAssetThroughFileAssetProvider() throws Exception {
		Gallery216872 activity = Robolectric.buildActivity(Gallery216872.class).setup().get();
		// Calling onContextItemSelected directly skips the long-press; the item alone tells the
		// activity which action and photo to use.
		activity.onContextItemSelected(contextItem(3, 0));
		Intent send = chosen(shadowOf(activity).getNextStartedActivity());
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// After the authority the Uri path is the asset path itself.
		assertEquals("content://com.mivorio.dev746057.app1030710.provider.FileAssetProvider/" + PHOTO, uri.toString());

		ContentResolver resolver = activity.getContentResolver();
		// The bytes are read through whichever provider owns the Uri's authority and must equal
		// the asset's.
		assertArrayEquals(asset(PHOTO), read(resolver.openInputStream(uri)));
		assertEquals("image/jpeg", resolver.getType(uri));
		// The query answers the OpenableColumns receivers ask for: the name is the last path
		// segment and the size is the asset's byte count.
		Cursor row = resolver.query(uri, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("photo1.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		assertEquals(asset(PHOTO).length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
		row.close();
	}

	@Test
	public void unknownAssetFailsWithMessage() {
		Uri uri = Uri.parse("content://com.mivorio.dev746057.app1030710.provider.FileAssetProvider/no/such.jpg");
		try {
			RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
			// Reached only if opening did not throw.
			fail();
		} catch (FileNotFoundException e) {
			assertEquals("Unable to open file: " + uri, e.getMessage());
		}
	}

	@Test
	public void detailShareGivesReadableFileProviderUri() throws Exception {
		Intent start = new Intent().putExtra("index_position", 0);
		Gallery216872_Content activity = Robolectric.buildActivity(Gallery216872_Content.class, start).setup().get();
		shadowOf(activity).clickMenuItem(R.id.share);
		Intent send = chosen(shadowOf(activity).getNextStartedActivity());
		// Without the read grant flag, the receiving app couldn't open this FileProvider Uri.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Unlike the index's FileAssetProvider, the detail share goes through a copy in the app's
		// files folder, served by this authority.
		assertEquals("com.mivorio.dev746057.app1030710.provider", uri.getAuthority());
		assertArrayEquals(asset(PHOTO), read(activity.getContentResolver().openInputStream(uri)));

		// Where the copy fails (a file stands in the files folder's place), nothing is started.
		File files = activity.getFilesDir();
		// File.delete removes only an empty folder, so the copies are deleted first.
		for (File copy : files.listFiles()) {
			copy.delete();
		}
		files.delete();
		// A plain file now holds the folder's path, so writing a copy under it fails.
		files.createNewFile();
		shadowOf(activity).clickMenuItem(R.id.share);
		// Null means the failed share started no further intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wallpaperWithoutPermissionAsksAndStartsNothingWhenDenied() {
		Gallery216872 activity = Robolectric.buildActivity(Gallery216872.class).setup().get();
		activity.onContextItemSelected(contextItem(1, 0));
		// Request code 2 ties the permission answer back to the wallpaper action, and
		// onRequestPermissionsResult below is called with it.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(activity).getNextStartedActivity(); // the permission request itself
		// The answer is handed in directly, as Android would after the user denies.
		activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** With a rationale to show, the dialog's OK asks for the permission and Cancel drops it. */
	@Test
	public void rationaleDialogOkAsksCancelDrops() {
		Gallery216872 activity = Robolectric.buildActivity(Gallery216872.class).setup().get();
		// With this returning true, the rationale dialog comes before any permission request.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		activity.onContextItemSelected(contextItem(1, 0));
		// This is the support library dialog, not android.app.AlertDialog.
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog delivers button clicks through a handler message, so the listener runs only
		// once the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel dropped the action, so no permission was asked for.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		// Asking again shows a fresh dialog, and its OK leads to the request with code 2.
		activity.onContextItemSelected(contextItem(1, 0));
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	/**
	 * MediaStore as Android before API 29 has it for this app (target 28): it takes rows that name
	 * their own file, which Robolectric's, modelled on API 29 on, refuses.
	 */
	public static final class LegacyMediaStore extends ContentProvider {
		/**
		 * Paths are kept in insert order, and a row's id is its index plus one, matching the Uri
		 * that insert returns.
		 */
		final List<String> paths = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Looks up the file path in args[0] and answers with one row holding its id; an unknown
		 * path gives an empty cursor. The projection must have exactly one column, since addRow
		 * gives one value.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (paths.contains(args[0])) {
				cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
			}
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Example: the first insert stores its path and returns id 1, the second returns id 2.
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			return ContentUris.withAppendedId(uri, paths.size());
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static LegacyMediaStore grantStorage() {
		// Granting before the activity is built lets the wallpaper action skip the permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LegacyMediaStore store = new LegacyMediaStore();
		// Registered under MediaStore's authority, so the activity's MediaStore inserts and
		// queries land here.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		return store;
	}

	@Test
	public void grantedWallpaperCopiesPhotoAndStartsSetAsChooser() throws Exception {
		LegacyMediaStore store = grantStorage();
		Gallery216872 activity = Robolectric.buildActivity(Gallery216872.class).setup().get();
		// Two wallpaper actions, for positions 0 and 1, so the second copy must not overwrite the
		// first.
		activity.onContextItemSelected(contextItem(1, 0));
		activity.onContextItemSelected(contextItem(1, 1));
		// The intent checked holds id 2, the second row inserted, so it belongs to the second
		// action.
		Intent attach = chosen(shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), attach.getData());

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Skull Face Halloween Makeup");
		// The first copy is wallpaper.jpg and the second wallpaper1.jpg, each inserted once, in
		// that order.
		assertEquals(Arrays.asList(new File(folder, "wallpaper.jpg").getPath(), new File(folder, "wallpaper1.jpg").getPath()), store.paths);
		// Each copy must match its own asset byte for byte: photo1 for position 0, photo2 for
		// position 1.
		assertArrayEquals(asset(PHOTO), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
		assertArrayEquals(asset(PHOTO.replace("photo1", "photo2")), read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
	}

	@Test
	public void deviceThatForbidsWallpaperGetsNoWallpaperItem() {
		// Set before the activity is built, because the options menu is created during setup.
		// DeviceCompat.isWallpaperDisabled then answers true, and the wallpaper item is left out.
		shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
		Gallery216872_Content activity = Robolectric.buildActivity(Gallery216872_Content.class).setup().get();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNull(menu.findItem(R.id.set_as_wallpaper));
		// Share does not depend on the wallpaper setting, so it stays.
		assertTrue(menu.findItem(R.id.share) != null);
	}

	/**
	 * With no app for ATTACH_DATA and no system chooser, the photo goes to the WallpaperManager,
	 * and the changed wallpaper is told once.
	 */
	@Test
	public void withoutChooserWallpaperManagerSetsPhotoAndToastsOnce() throws Exception {
		grantStorage();
		Intent start = new Intent().putExtra("index_position", 0);
		Gallery216872_Content activity = Robolectric.buildActivity(Gallery216872_Content.class, start).setup().get();
		// From here, starting an intent that no registered activity handles throws, as on a
		// device, so the photo must take the WallpaperManager path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		// The shadow records the bitmap given for the system wallpaper.
		assertTrue(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

		// Two broadcasts but only one toast, so the screen reacts only to the first change.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Idling delivers the broadcasts to receivers on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
	}
}
