/*
 * Shows a swipeable gallery of photos that are bundled as app assets and listed in a string-array
 * resource, with actions to toggle captions, share the current photo, or set it as wallpaper.
 * onCreate restores the caption state, builds the pager and its adapter, and registers a receiver
 * for wallpaper-changed broadcasts; onDestroy unregisters it. The adapter creates one
 * PhotoViewerFragment per listed file and keeps weak references by position, so a caption toggle
 * can reach every page already loaded. Sharing copies the asset into private storage and exposes
 * it through a file provider. Setting a wallpaper first checks the storage permission, copies the
 * asset to a public Pictures folder, resolves a MediaStore Uri and offers a "set as" chooser,
 * falling back to WallpaperManager; the wallpaperPending flag connects that direct set to the
 * receiver's success toast.
 */
package com.mivorio.dev746057.app1030710;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery216872_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Shared by all instances; only isParentReachable reads it.
	 */
	private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

	Gallery216872_Content.PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int currentIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the launching intent's "index_position"
	 * extra.
	 */
	private boolean applyStartIndex = true;
	/**
	 * Fixed when the activity is constructed; it controls the wallpaper menu items and every path
	 * into setWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCompat.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Caption visibility on a fresh launch; when false, the captions toggle is removed from the
	 * options menu.
	 */
	private boolean captionsDefault = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set to true just before a direct WallpaperManager set and back to false on failure;
	 * WallpaperReceiver shows its toast only while it is true, then clears it.
	 */
	private boolean wallpaperPending = false;

	/**
	 * This depends on field order: captionsDefault is declared above, so it already holds its
	 * value when this initializer runs.
	 */
	private boolean captionState = captionsDefault;
	/**
	 * Set to 2 before any request is made; the rationale dialog's listener reads it later, and
	 * onRequestPermissionsResult matches the same value.
	 */
	private int storagePermissionRequestCode;

	/**
	 * Obtained in onCreate before any page exists, because getItem hands it to every fragment it
	 * creates.
	 */
	private ImageCache imageCache = null;

	private Uri prepareImageUri(int position, boolean isWallpaper) {
		String photoPath = this.getPhotoPath(position);
		File imageFile = null;
		Uri imageUri = null;
		String extension = ".jpg";
		String filename = "image";

		if (photoPath != "" && (imageUri = Uri.parse(photoPath)) != null) {
			String assetName = imageUri.getLastPathSegment();
			extension = assetName.substring(assetName.lastIndexOf("."));

			if (isWallpaper) {
				if (assetName == null || "".equals(assetName)) {
					filename = "wallpaper";
					extension = ".jpg";
				} else {
					extension = assetName.substring(assetName.lastIndexOf("."));
					filename = "wallpaper";
				}
			} else {
				if (assetName != null && !"".equals(assetName)) {
					filename = assetName;
				} else {
					extension = ".jpg";
				}
			}

			// Obtain the "Pictures/<app_name>" folder reference...
			final String GALLERY_FOLDER = "Skull Face Halloween Makeup";

			// getExternalStoragePublicDirectory needs API 8, so older platforms build the same
			// Pictures path by hand under the storage root.
			File galleryFolder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
				? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + GALLERY_FOLDER)
				: new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + GALLERY_FOLDER);

			// The mkdirs result is not checked; if the folder cannot be made, opening the output
			// file throws an IOException, which the catch below handles.
			if ( ! galleryFolder.exists()) {
				galleryFolder.mkdirs();
			}

			String folderPath = galleryFolder.getAbsolutePath();

			String galleryPath = folderPath != null
				? buildUniqueFileUrl(folderPath, filename, extension)
				: null;
			imageUri = galleryPath != null
				? Uri.parse(galleryPath)
				: null;
			imageFile = imageUri != null
				? new File(imageUri.getPath())
				: null;

			// Copy the image from the APK assets to the "Pictures" folder indicated above...
			if (imageFile != null) {
				try {
					AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(photoPath);
					Gallery216872_Content.copyStream(descriptor, imageFile);

					// Ask the media scanner to pick up the added image...
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
				} catch (IOException e) {
					e.printStackTrace();
					// A partial copy is removed, so the exists check below skips it.
					imageFile.delete();
				}
			}
		}
		return imageUri;
	}

	private static String buildUniqueFileUrl(String outputDir, String inputFilename, String extension) {
		String filename = inputFilename + extension;
		File outputFile = new File(outputDir, filename);
		int count = 0;

		while (outputFile.exists()) {
			filename = inputFilename + (++count) + extension;
			outputFile = new File(outputDir, filename);
		}

		return "file://" + outputDir + File.separator + filename;
	}

	/**
	 * Writing to the public Pictures folder needs WRITE_EXTERNAL_STORAGE. If the permission is
	 * already held, the current page is set as wallpaper at once. Otherwise it is requested with
	 * code 2, after a rationale dialog when the platform asks for one, and
	 * onRequestPermissionsResult finishes the job.
	 */
	private void setWallpaperWithPermission() {
		this.storagePermissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				"android.permission.WRITE_EXTERNAL_STORAGE")) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String strMessage = this.getString(R.string.file_save_permission_request);

				// The same listener is passed twice below. Only the positive button triggers the
				// request; any other button does nothing.
				DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Gallery216872_Content.this,
									new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
									Gallery216872_Content.this.storagePermissionRequestCode);
								break;
							}
						}
					}
				};

				new android.support.v7.app.AlertDialog.Builder(this)
					.setMessage(strMessage)
					.setPositiveButton(android.R.string.ok, rationaleListener)
					.setNegativeButton(android.R.string.cancel, rationaleListener)
					.create().show();
			} else {
				// No explanation needed; request the permission
				ActivityCompat.requestPermissions(this,
					new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
			}
		} else {
			// Permission has already been granted
			this.setWallpaper(this.pager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing, but we are still forced to implement it
	}

	/**
	 * During a drag both the page at position and the next one are partly on screen, so both get
	 * the caption state, without committing it.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
		// Keep the caption state of the visible pages in sync while scrolling...
		this.updateFragmentAt(position, this.captionState, false);
		this.updateFragmentAt(position + 1, this.captionState, false);
	}

	@Override
	public void onPageSelected(int position) {
		this.pager.e = null;
		this.updateFragmentAt(position, this.captionState, false);
	}

	/**
	 * Out-of-range positions are ignored, such as position + 1 on the last page. instantiateItem
	 * serves as a lookup here: it returns the fragment already held for that position or creates
	 * one, and the adapter override records it in fragmentRefs.
	 */
	private void updateFragmentAt(int position, boolean captionEnabled, boolean commitState) {
		if (position >= 0 && position < this.pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);

			if (fragment != null) {
				fragment.setCaptionsVisible(captionEnabled, commitState);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery216872_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * The superclass's unpinned styles are swapped for their pinned versions; any other style id
	 * passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Parent navigation is offered only when the theme helper reports the "material" theme.
	 */
	@Override
	protected boolean isParentReachable() {
		return themeHelper.hasTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches on the group ids set in onCreateContextMenu: 1 for wallpaper and 3 for share.
	 * Group 2 is consumed with no action. The position is read from the pager, not from the
	 * currentIndex field.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentIndex = this.pager.getCurrentItem();

		if (currentIndex == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (this.wallpaperEnabled) {
					this.setWallpaperWithPermission();
				}
				return true;
			case 2:
				return true;
			case 3:
				if (this.shareEnabled) {
					Intent chooser = this.buildShareChooser(currentIndex);

					if (chooser != null) {
						this.startActivity(chooser);
					}
				}
				return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Order matters: captionState and imageCache must be set before the adapter is attached,
	 * because getItem passes both to each new fragment. The receiver registered here is
	 * unregistered in onDestroy.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setToolbarTitle(R.string.Gallery216872_activity_title);

		// After a restart a missing key defaults to true, while a fresh launch uses
		// captionsDefault.
		this.captionState = bundle != null
			? bundle.getBoolean("CaptionState", true)
			: this.captionsDefault;
		this.imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);

		this.pagerAdapter = new Gallery216872_Content.PhotoPagerAdapter(this.getSupportFragmentManager());

		this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
		// Converts a 16dp gap between pages to pixels; at a display density of 2.0 that gives 32
		// px.
		this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);

		if (this.applyStartIndex) {
			// If the activity was launched with a specific start image,
			// set that as the default...
			Bundle extras = this.getIntent().getExtras();
			// -1 means no start page was given, so the pager stays on page 0.
			int startIndex = extras != null
				? extras.getInt("index_position", -1)
				: -1;
			if (startIndex != -1) {
				// false jumps straight to the page instead of animating through the pages before
				// it.
				this.pager.setCurrentItem(startIndex, false);
			}
		}

		AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}

	/**
	 * Items are added only when their feature is enabled. Their group ids (1 and 3) are what
	 * onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (this.wallpaperEnabled) {
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (this.shareEnabled) {
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// Only show certain menu items under certain circumstances...
			if ( ! this.captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if ( ! this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Share is added in code with the id R.id.share, so onOptionsItemSelected handles it like
		// the inflated items.
		if (this.shareEnabled) {
			// Create and format the "Share" menu item...
			MenuItem itemShare = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

			if (itemShare != null) {
				itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (itemShare != null) {
				itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				itemShare.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver is dropped together with the
		// activity.
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
				this.setWallpaperWithPermission();
				return true;
			case R.id.share:
				Intent chooser = this.buildShareChooser(this.pager.getCurrentItem());
				if (chooser != null) {
					this.startActivity(chooser);
				}
				return true;
			// Flips captionState. The visible page is updated and committed first, then every
			// other loaded page is updated without committing. Pages created later pick up the new
			// state through getItem.
			case R.id.captions:
				this.captionState ^= true;

				int pagerPosition = this.pager.getCurrentItem();

				// Update the current page first...
				this.updateFragmentAt(pagerPosition, this.captionState, true);
				// Update the other loaded fragments...
				for (int index = 0; index < this.pagerAdapter.getCount(); ++index) {
					// A position has no entry until it is instantiated, and destroyItem clears the
					// reference; both cases give null and are skipped.
					PhotoViewerFragment fragmentPage = this.pagerAdapter.fragmentRefs.get(index) != null
						? (PhotoViewerFragment)this.pagerAdapter.fragmentRefs.get(index).get()
						: null;
					if (index != pagerPosition && fragmentPage != null) {
						fragmentPage.setCaptionsVisible(this.captionState, false);
					}
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Code 2 matches both request paths in setWallpaperWithPermission. An empty result or a denial
	 * leaves the wallpaper unchanged.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2 : {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setWallpaper(this.pager.getCurrentItem());

				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Reads the same "CaptionState" key that onSaveInstanceState writes.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		if (bundle != null) {
			this.captionState = bundle.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (bundle != null) {
			bundle.putBoolean("CaptionState", this.captionState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}

	/**
	 * Copies the asset with an 8 KB buffer. On success both streams are closed after the try
	 * block. On failure the finally block closes whatever was opened and the IOException is
	 * rethrown, so prepareImageUri can delete the partial file.
	 */
	private static void copyStream(AssetFileDescriptor sourceDescriptor, File targetFile) throws IOException {
		final int BUFFER_SIZE = 8192;

		InputStream is = null;
		OutputStream os = null;
		boolean copied = false;

		try {
			is = new BufferedInputStream(sourceDescriptor.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(targetFile));

			byte[] bytes = new byte[BUFFER_SIZE];
			for (int count; (count = is.read(bytes)) != -1; ) {
				os.write(bytes, 0, count);
			}
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// On failure, close whichever streams were opened
			if (!copied) {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch(IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}

		try {
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Copies the asset into the app's private files folder under a name made from the current time
	 * in milliseconds plus the asset's extension, for example 1234567890.png. It then wraps the
	 * file in a provider content Uri with a read grant. It returns null when sharing is off, when
	 * the index has no photo, or when any exception occurs.
	 */
	private Intent buildShareIntent(int index) {
		Intent share = null;
		Uri uri = null;
		String filename = null;

		if (this.shareEnabled) {
			share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");

			String photoPath = this.getPhotoPath(index);

			if (photoPath != "") {
				String extension = photoPath.substring(photoPath.lastIndexOf("."));
				filename = System.currentTimeMillis() + extension;

				File imageFile = new File(this.getFilesDir(), filename);

				try {
					InputStream is = this.getAssets().open(photoPath);
					final int BUFFER_SIZE = 1024;
					byte[] buffer = new byte[BUFFER_SIZE];

					FileOutputStream os = new FileOutputStream(imageFile);

					for (;;) {
						int count = is.read(buffer, 0, BUFFER_SIZE);
						// read returns -1 at the end of the stream; any count of zero or less
						// stops the loop.
						if (count <= 0) {
							break;
						}
						os.write(buffer, 0, count);
					}

					os.close();
					is.close();

					// The provider Uri lets the receiving app read this private file through the
					// read grant added next.
					uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", imageFile);

					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					return share;
				} catch (Exception e) {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * A null share intent passes through as a null chooser, and callers skip startActivity in that
	 * case.
	 */
	private Intent buildShareChooser(int index) {
		Intent result = null;

		if (this.shareEnabled) {
			Intent share = this.buildShareIntent(index);
			if (share != null) {
				result = Intent.createChooser(share, this.getString(R.string.share_using));
			}
		}

		return result;
	}

	/**
	 * Maps an index to an asset path by adding the gallery folder prefix to the photo_files entry.
	 * An out-of-range index or empty entry gives "", which callers test to skip work.
	 */
	private String getPhotoPath(int index) {
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery216872_photo_files);
		String photo = "";
		String sourcePath = "Gallery216872/gallery_1030710_746057_216872/";

		if (index >= 0 && index < photoFiles.length && photoFiles[index] != "") {
			photo = sourcePath + photoFiles[index];
		}
		return photo; 
	}

	/**
	 * On GINGERBREAD and later, or when WallpaperUtils asks for a chooser, it copies the image
	 * out, finds or creates its MediaStore row and offers an ATTACH_DATA "set as" chooser. If no
	 * activity handles that, it opens the system wallpaper chooser when there is one, or else sets
	 * the wallpaper straight from the asset stream. Older platforms always use the direct set.
	 */
	private void setWallpaper(int index) {
		if (this.wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtils.useChooser()) {
				if (this.wallpaperEnabled && this.getPhotoPath(index) != "") {
					// wallpaperEnabled is true at this point, so the copy gets the "wallpaper"
					// base name.
					Uri imageUri = this.prepareImageUri(index, this.wallpaperEnabled);
					File imageFile = new File(imageUri.getPath());

					String absPath = imageFile.getAbsolutePath();
					ContentResolver contentResolver = this.getContentResolver();
					String[] proj = { MediaStore.Images.Media._ID };
					String selection = MediaStore.Images.Media.DATA + "=? ";
					String[] selectionArgs = { absPath };

					// Looks for an existing MediaStore row whose DATA column equals the copied
					// file's absolute path.
					Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

					Uri newimageUri = null;
					if (cursor != null && cursor.moveToFirst()) {
						int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						newimageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					} else if (imageFile.exists()) {
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.MediaColumns.DATA, absPath);

						newimageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
					} else {
						newimageUri = null;
					}
					// Closed whether or not a row was found.
					if (cursor != null) {
						cursor.close();
					}

					if (newimageUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(newimageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							this.startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							if (WallpaperUtils.hasWallpaperChooser()) {
								WallpaperUtils.openWallpaperChooser(this);
							} else {
								try {
									if (this.getPhotoPath(index) != "") {
										try {
											// Set before setStream so the wallpaper-changed
											// broadcast finds the flag already true.
											this.wallpaperPending = true;

											InputStream is = this.getResources().getAssets().open(this.getPhotoPath(index));
											WallpaperManager.getInstance(this).setStream(is);
											is.close();
										} catch (IOException e2) {
											// Cleared on failure so a later, unrelated wallpaper
											// change does not show the success toast.
											this.wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e3) {
									// Ignore a null reference while setting the wallpaper...
								}
							}
						}
					}
				}
			} else {
				if (this.getPhotoPath(index) != "") {
					try {
						this.wallpaperPending = true;

						InputStream is = this.getResources().getAssets().open(this.getPhotoPath(index));
						WallpaperManager.getInstance(this).setStream(is);
						is.close();
					} catch (IOException e2) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * A FragmentStatePagerAdapter with one page per photo_files entry, reading the count from
	 * resources on each call. fragmentRefs lets the captions toggle reach pages already in memory
	 * without creating new ones.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		// Weak references to the fragments currently in memory, by position
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

			// Handles unregistering the fragment references appropriately
			@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// The map entry stays but its reference is cleared, so the captions loop sees null for
			// this position.
			WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
			if (fragRef != null) {
				fragRef.clear();
			}
		}

		@Override
		public final int getCount() {
			return Gallery216872_Content.this.getResources().getStringArray(R.array.Gallery216872_photo_files).length;
		}
	    
		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;

			Resources resources = Gallery216872_Content.this.getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery216872_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery216872_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery216872_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The titles and captions arrays are indexed by the same position, so each
					// needs an entry for every file. This prefix must match the one in
					// getPhotoPath.
					String path = "Gallery216872/gallery_1030710_746057_216872/" + photoFiles[position];
					String pageTitle = photoTitles[position];
					String subtitle = photoCaptions[position];
					// Each new fragment receives the caption state current at the moment it is
					// created.
					fragment = PhotoViewerFragment.newInstance(path, pageTitle, subtitle, Gallery216872_Content.this.captionState, Gallery216872_Content.this.imageCache);
				}
			}

			return fragment;
	    }

			@Override
			public final Object instantiateItem(ViewGroup container, int position) {
				// The superclass returns the fragment already held for this position or a new one
				// from getItem. The cast expects every page to be a PhotoViewerFragment.
				Object obj = super.instantiateItem(container, position);
				if (obj != null) {
					PhotoViewerFragment fragment = (PhotoViewerFragment)obj;

					// Replace any previous reference kept for this position...
					WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
					if (fragRef != null) {
						fragRef.clear();
					}
					this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
				}
				return obj;
			}
	}

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED. It shows a toast only after a direct set from this
	 * activity, so wallpaper changes made through the chooser or by other apps show nothing.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		private WallpaperReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Gallery216872_Content.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery216872_Content.this.wallpaperPending = false;
			}
		}
	}
}
