/*
 * Shows a scrolling grid of photos bundled in the app's assets and lets the user open one, share
 * it or set it as wallpaper. onCreate sizes square thumbnails from the display and attaches a
 * RecyclerView whose PhotoAdapter binds each cell from a string-array resource of asset file
 * names. Taps go to onPhotoClick. Long presses build a context menu whose item id carries the
 * adapter position and whose group id picks the action. The wallpaper action may first ask for
 * external-storage write permission: onContextItemSelected saves pendingPosition, and
 * onRequestPermissionsResult resumes with applyPhotoAsWallpaper. A receiver registered in onCreate
 * and removed in onDestroy shows a toast when a wallpaper change arrives while wallpaperSetPending
 * is set.
 */
package com.mivorio.dev746057.app1030710;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery216872 extends MivorioActivity implements OnPhotoClickListener {
    /**
     * Static, so its value is shared by every instance and read by PhotoViewHolder when it decides
     * whether to add the share menu entry.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class is loaded; it gates the context menu entry, the context menu
     * listener and both wallpaper code paths.
     */
    private static boolean wallpaperEnabled = !DeviceCompat.isWallpaperDisabled();
    /**
     * Shared helper whose only use here is the theme check in isParentReachable.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before a permission request, so the rationale dialog's listener asks with the code
     * that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo chosen for wallpaper, kept across the asynchronous permission
     * request so the result callback knows which photo to apply.
     */
    private int pendingPosition;

    /**
     * -1 means no theme has been resolved yet; onCreate fills it in only in that case.
     */
    int themeId = -1;

    private int lastPosition = -1;

    /**
     * Raised just before WallpaperManager.setStream and lowered on failure or once the change
     * broadcast arrives, so the success toast appears only for changes this activity started.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both stay 0 until onCreate derives them from the display size, and the adapter receives
     * thumbSize only after that.
     */
    private int thumbSize = 0;
    private int spanCount = 0;

    // 0: list layout, 1: grid layout
    private int layoutMode = 1;



    /**
     * Supplies one grid cell per entry of the photo index string array. Every cell uses the same
     * layout and the same square size, so the RecyclerView can report a fixed size.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache imageCache = null;
        /**
         * Array of file names the thumbnails come from; the file names are read once in the
         * constructor.
         */
        int photoIndexArrayRes = R.array.Gallery216872_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        private int thumbSize;

        private OnPhotoClickListener clickListener;


        /**
         * Reads the file name array once, so the item count and the bound paths stay fixed for the
         * adapter's lifetime; thumbSize and the listener are handed to each holder it creates.
         */
        public PhotoAdapter(final Context context, int thumbSize, OnPhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoIndexArrayRes);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // Count of the file names loaded in the constructor; an empty array gives an empty
            // grid.
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever creates PhotoViewHolder, so the cast holds; a holder
            // without a thumbnail view is left unbound.
            PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
            if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
                return;
            }
            // Asset paths are the fixed gallery folder followed by the file name at this position,
            // e.g. "Gallery216872/gallery_1030710_746057_216872/" plus the entry.
            final String assetPath = "Gallery216872/gallery_1030710_746057_216872/" + photoFiles[position];
            final ImageLoadTask loadTask = new ImageLoadTask(photoViewHolder.thumbnail, assetPath);
            // Tags the view with the path it is being bound to; on a cache hit the tag is cleared
            // again right away.
            photoViewHolder.thumbnail.setTag(assetPath);

            // The load task is passed to the cache along with the path; only a non-null return is
            // a drawable that can be shown at once.
            final BitmapDrawable cachedImage = imageCache.load(assetPath, loadTask);
            if (cachedImage != null) {
                // Cache hit, show the cached image right away
                photoViewHolder.thumbnail.setImageDrawable(cachedImage);
                photoViewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbSize, clickListener);
        }


        /**
         * Holds one cell's ImageView and turns clicks and long presses into calls on the activity
         * through OnPhotoClickListener.
         */
        static public final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private OnPhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbSize, OnPhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // The context menu listener is registered only when at least one action is
                // enabled, so a long press never opens a menu that holds only a header.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                // Forces a square cell of thumbSize by thumbSize; with a 1080-pixel-wide screen
                // and 3 columns that is 360 by 360.
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbSize, thumbSize)
                    );
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while the item is
                    // between layouts; the value is passed on unchanged.
                    int position = getAdapterPosition();
                    this.clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes each entry's item id, which onContextItemSelected
                // reads back; group 1 means wallpaper and group 3 means share.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner, non-static class so it can read and clear the activity's wallpaperSetPending flag; it
     * is registered for ACTION_WALLPAPER_CHANGED in onCreate.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    private Uri prepareImageUri(int position, boolean isWallpaper) {
        final String assetPath = getPhotoAssetPath(position);
        Uri fileUri = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                File file = null;
                // Keeps the extension with its dot: "rose.png" gives ".png".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                    else {
                        // Every wallpaper copy is named "wallpaper", so repeated copies become
                        // wallpaper.jpg, wallpaper1.jpg and so on through buildUniqueFilePath.
                        fileName = "wallpaper";
                        fileExt = fileExt.substring(fileExt.lastIndexOf("."));
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                File parent;
                // From API 8 the public Pictures directory comes from the framework; older builds
                // assemble the same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    parent = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Skull Face Halloween Makeup");
                }
                else {
                    parent = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Skull Face Halloween Makeup");
                }

                // Missing parent directories are created before a unique name is searched for
                // inside them.
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                String path = parent.getAbsolutePath();
                if (path != null) {
                    path = buildUniqueFilePath(path, fileName, fileExt);
                }

                fileUri = null;
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd works on asset entries that can be opened as file descriptors; an
                        // IOException from it is handled like a failed copy.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, file);
                        // Asks the media scanner to index the new file so gallery apps and later
                        // MediaStore queries can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so callers' exists check skips it.
                        file.delete();
                    }
                }
            }
        }
        return fileUri;
    }

    private static String buildUniqueFilePath(String parentPath, String fileName, String fileExt) {
        String tempName = fileName + fileExt;
        int counter = 0;
        File file = new File(parentPath, tempName);
        while (file.exists()) {
            tempName = fileName + ++counter + fileExt;
            file = new File(parentPath, tempName);
        }
        return "file://" + parentPath + File.separator + tempName;
    }

    /**
     * Streams the asset into the file through 8 KB buffers. Both streams are closed in finally,
     * and any IOException is printed and rethrown so the caller can remove the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        int n;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // read returns -1 at end of stream, and only the n bytes actually read are written, so
            // a short last chunk is not padded.
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // Closing the buffered output stream flushes its last buffered bytes into the
                // file, so the copy is complete only after this close succeeds.
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to its asset path, or "" when the array entry is empty; the
     * position must be a valid index into the array.
     */
    private String getPhotoAssetPath(int position) {
        String photoFile = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery216872_photo_files);
        if (photoFiles[position] != "") {
            photoFile = "Gallery216872/gallery_1030710_746057_216872/" + photoFiles[position];
        }
        return photoFile;
    }

    /**
     * Sets the photo at this position as wallpaper, either by streaming the asset into
     * WallpaperManager or by copying it to shared storage and offering it to other apps to set.
     */
    private void applyPhotoAsWallpaper(int position) {

        if (wallpaperEnabled) {

            // The direct route is used only below Gingerbread and when WallpaperUtils.useChooser()
            // is false; every other case goes through the chooser branch below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperUtils.useChooser()) {
                // Older API levels: set the wallpaper directly from the asset stream
                final String photoFile = getPhotoAssetPath(position);
                if (photoFile != "") {
                    InputStream inStream = null;
                    try {
                        // The flag is raised before setStream, so the change broadcast that
                        // follows shows the success toast.
                        wallpaperSetPending = true;
                        inStream = getResources().getAssets().open(photoFile);
                        WallpaperManager wpManager = WallpaperManager.getInstance(Gallery216872.this);
                        wpManager.setStream(inStream);
                        inStream.close();
                    } catch (IOException ex) {
                        wallpaperSetPending = false;
                        Toast.makeText(Gallery216872.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperEnabled) {

                // Otherwise hand the image over to a chooser so the user picks the app that sets it
                final String photoFile = getPhotoAssetPath(position);
                if (photoFile != "") {

                    // wallpaperEnabled is true in this branch, so the copy is named "wallpaper"
                    // and given a unique suffix.
                    Uri imageUri = prepareImageUri(position, wallpaperEnabled);
                    File file = new File(imageUri.getPath());

                    String destPath = file.getAbsolutePath();
                    // Looks up an existing MediaStore row whose DATA column equals the copy's
                    // path, so that a row already created by the scanner is reused.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{destPath}, null);
                    Uri uri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int id = cursor.getInt(idIndex);
                        // A found row becomes a content Uri ending in its _ID; for id 57 it is
                        // EXTERNAL_CONTENT_URI followed by "/57".
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        // With no matching row, a new row is inserted for the copy, but only if
                        // the file exists, so a deleted partial copy never gets a row.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, destPath);
                        uri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    String type = "image/*";

                    if (uri != null) {
                        // ACTION_ATTACH_DATA with an image MIME type offers the photo to apps that
                        // can use it, wallpaper setters among them; the grant flags let the chosen
                        // app open the content Uri.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, type);
                        intent.putExtra("mimeType", type);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // NEW_TASK makes the chooser start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException activityEx) {
                            // Fall back to Android's internal wallpaper chooser if available
                            if (WallpaperUtils.hasWallpaperChooser()) {
                                // Used when no activity answers the chooser intent and
                                // WallpaperUtils reports that a wallpaper chooser exists.
                                WallpaperUtils.openWallpaperChooser(this);
                            }
                            else {
                                // No wallpaper chooser activity available, so try to set the wallpaper
                                // with the wallpaper manager instead.
                                try {
                                    // Last fallback, the same direct asset stream used on older
                                    // API levels, with the same pending flag and failure toast.
                                    InputStream inStream = null;
                                    if (photoFile != "") {
                                        try {
                                            wallpaperSetPending = true;
                                            inStream = getResources().getAssets().open(photoFile);
                                            WallpaperManager wpManager = WallpaperManager.getInstance(Gallery216872.this);
                                            wpManager.setStream(inStream);
                                            inStream.close();
                                        } catch (IOException innerEx) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(Gallery216872.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex2) {
                                    // Ignored; the wallpaper is left unchanged
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens the detail screen for the tapped photo, passing its position as "index_position"; the
     * class is looked up by name, and if it is absent the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            // Open the photo detail screen
            Class<?> slideShowClass = Class.forName("com.mivorio.dev746057.app1030710.Gallery216872_Content");
            Intent slideShowIntent = new Intent(this, slideShowClass);
            // CLEAR_TOP finishes any activities above an existing detail screen instead of
            // stacking another one.
            slideShowIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            slideShowIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, slideShowIntent);
        } catch (ClassNotFoundException e) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Title and type strings reported for analytics come from the activity's title resource
        // and a fixed label.
        return getString(R.string.Gallery216872_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent screen class names are read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable only when themeHelper reports the "material" theme for
        // this activity.
        return Gallery216872.themeHelper.hasTheme(Gallery216872.this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids hold the adapter position set in onCreateContextMenu; a NO_POSITION entry is
        // passed to the superclass.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: // Set wallpaper item
                if (wallpaperEnabled) {
                    // Request code and position are stored before the permission check, so the
                    // dialog, the request and the callback all see the same values.
                    this.permissionRequestCode = 2;
                    pendingPosition = position;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String permRationaleMsg = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener infoOKListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // Only the positive button asks for permission; cancel
                                        // closes the dialog and the wallpaper is not set.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Ask for permission
                                            ActivityCompat.requestPermissions(Gallery216872.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(permRationaleMsg)
                                    .setPositiveButton(android.R.string.ok, infoOKListener)
                                    .setNegativeButton(android.R.string.cancel, infoOKListener)
                                    .create().show();
                            // No more handling here; we'll receive the permission request result and
                            // continue processing the wallpaper operation in callback method
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);

                            // app-defined int constant. The callback method gets the
                            // result of the request.
                        }
                    } else {
                        // Permission is already held, so the wallpaper is applied at once without
                        // a request round trip.
                        applyPhotoAsWallpaper(pendingPosition);
                    }
                }
                // The menu event counts as handled even when the wallpaper action is disabled.
                return true;

            case 2:
                break;

            case 3: // Share item
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String  assetPath = getPhotoAssetPath(position);
                        if (assetPath != "") {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                    "content://com.mivorio.dev746057.app1030710.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(intent,
                                    getString(R.string.share_using));
                        }
                    }

                    if (shareIntent != null) {
                        // Share is offered through a chooser; when the asset path is empty no
                        // chooser is created and control falls to the final return true.
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up BroadcastReceiver to be notified when wallpaper changed
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every create and paired with unregisterReceiver in onDestroy; dropping
        // either side breaks that pairing.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Resolve the theme if none is set yet
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery216872_activity_title);

        // Init UI components
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // The default display's width and height size the grid.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Calculate photo size so that we get 3x3 grid on the device
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Calculate span count for the grid.
            // Make it the one bigger than width of the device divided by photo size.
            // This gives room to align photos in case the 3x3 has too big a gap on the side of the device.
            spanCount = display.getWidth() / thumbSize;
            // Rounds the column count up when the width does not divide evenly: width 1000 and
            // height 700 give thumbSize min(333, 233) = 233, spanCount 1000 / 233 = 4, and since 4
            // < 4.29 it becomes 5, so thumbSize ends at 1000 / 5 = 200.
            if (spanCount < display.getWidth() / (double)thumbSize) {
                spanCount++;
            }
            // Now recalculate the photo size so that photos will perfectly fill the device screen.
            thumbSize = display.getWidth() / spanCount;

            // Configure list item layout
            // This improves RecyclerView performance
            recyclerView.setHasFixedSize(true);

            // We use Layout Manager to position individual items on screen
            switch(layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    // The grid gets as many columns as spanCount, matching the thumbSize each cell
                    // was given.
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Pass data to the adapter
            photoAdapter = new PhotoAdapter(this, thumbSize, this);

            // Item separator for grid layout if needed
            if (layoutMode == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(
                        new GridSpacingDecoration(this, 4f));
            }

            // Set adapter
            recyclerView.setAdapter(photoAdapter);
        }

        // Load advertising
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load advertising which needs loading on delay
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so no broadcast reaches a destroyed
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one used by both permission request paths; grantResults[0] is the
            // write permission because it is the only one requested.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted.
                    applyPhotoAsWallpaper(pendingPosition);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The layout must contain R.id.recycler; without it onCreate skips the grid setup.
        super.setContentView(R.layout.photo_index_main);
    }
}
