/*
 * Read-only content provider that serves the app's packaged assets, using the URI path without its
 * leading slash as the asset name, so path /images/a.jpg opens asset images/a.jpg. Both open
 * methods return the asset's file descriptor, query reports name, size and data columns, and every
 * type is given as image/jpeg. Insert, update and delete change nothing.
 */
package com.mivorio.dev746057.app1030710;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private AssetManager assets;

	/**
	 * Builds the FileNotFoundException message from an app string resource, with the URI as its
	 * format argument.
	 */
	private static String createOpenError(Uri uri) {
		return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String assetPath = uri.getPath().substring(1);

		if (assetPath == null) {
			throw new FileNotFoundException(createOpenError(uri));
		}

		try {
			// AssetManager.openFd throws IOException for assets stored compressed in the package,
			// and that is rethrown as FileNotFoundException.
			return assets.openFd(assetPath);
		} catch (IOException e) {
			throw new FileNotFoundException(createOpenError(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String assetPath = uri.getPath().substring(1);

		if (assetPath == null) {
			throw new FileNotFoundException(createOpenError(uri));
		}

		try {
			// Same lookup as openAssetFile; the MIME filter and options are not consulted.
			return assets.openFd(assetPath);
		} catch (IOException e) {
			throw new FileNotFoundException(createOpenError(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String assetPath = uri.getPath().substring(1);
		long size = 0;

		if (assetPath != null) {
			try {
				AssetFileDescriptor afd = assets.openFd(assetPath);
				if (afd != null) {
					// Only the length is needed, so the descriptor is closed right after it is
					// read.
					size = afd.getLength();

					try {
						afd.close();
					} catch (IOException e) {
						// silent
					}
				}
			} catch (IOException e) {
				// ok, fall through
			}
		}

		// The SIZE column is left out while size stays 0, which happens when the asset cannot be
		// opened or is empty. DISPLAY_NAME and DATA both hold the URI's last path segment.
		String[] cols = size == 0 ? new String[] { OpenableColumns.DISPLAY_NAME, "mime_type", MediaStore.MediaColumns.DATA } :
				new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", MediaStore.MediaColumns.DATA };
		MatrixCursor cursor = new MatrixCursor(cols);

		if (size == 0) {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
		} else {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment() });
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
