/*
 * Serves files bundled in the app's assets through a content provider, taking the URI path without
 * its leading slash as the asset path. query answers with one row holding the name, type and, when
 * the asset opens with a nonzero length, its size; openAssetFile and openTypedAssetFile return the
 * asset's descriptor. Every URI is reported as image/jpeg. The asset manager is fetched in
 * onCreate and shared by the other methods.
 */
package com.mivorio.dev616791.app781443;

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
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; query and both open methods read it, so they need onCreate to have run
     * first.
     */
    private AssetManager assetManager;

    /**
     * Builds the localized message, with the URI filled into the string resource, for the
     * FileNotFoundException thrown by both open methods.
     */
    private static String getOpenFailureMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The same type is given for every URI, whatever the asset holds.
        return "image/jpeg";
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The leading slash is stripped so the path is relative to the assets root. A URI with no
        // path gives null.
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        // Stays 0 when the path is null, the asset can't be opened or it is empty; for example
        // "/a/b.jpg" looks up the asset "a/b.jpg".
        long length = 0;
        if (path != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    length = afd.getLength();
                    try {
                        // Only the length was wanted, so the descriptor is closed here; a failure
                        // to close is ignored since the length is already read.
                        afd.close();
                    } catch (IOException ignore) {
                    }
                }
            } catch (IOException ignore) {
            }
        }
        MatrixCursor cursor;
        // A length of 0 is treated as unknown, so the SIZE column is left out rather than reported
        // as 0.
        if (length == 0) {
            cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA});
            // DISPLAY_NAME and DATA both get the last path segment, e.g. "b.jpg" for "/a/b.jpg".
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path == null)
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        try {
            // Any IOException, such as a missing asset, becomes a FileNotFoundException, the only
            // checked exception this method declares.
            return assetManager.openFd(path);
        } catch (IOException ioe) {
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path == null)
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        try {
            // mimeTypeFilter and opts are not used; this returns the same descriptor openAssetFile
            // would.
            return assetManager.openFd(path);
        } catch (IOException ioe) {
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        }
    }
}
