package com.mivorio.dev616791.app781443;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the images table of the media store as it is on the Android versions that the app
 * targets, where a row is found or inserted by its file path (Robolectric's own refuses _data).
 */
public class LegacyMediaStore extends ContentProvider {
    /**
     * Index plus 1 is the row id, so rows count from 1 in insert order.
     */
    final List<String> paths = new ArrayList<>();

    static LegacyMediaStore install() {
        // Registered under the "media" authority, so media store calls in the test land here.
        return Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        // selectionArgs[0] is taken as the file path; a query without arguments throws.
        if (paths.contains(selectionArgs[0])) {
            // Only _id is answered; a path inserted twice reports its first row.
            cursor.addRow(new Object[] {paths.indexOf(selectionArgs[0]) + 1});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString("_data"));
        // Example: the second insert returns the given URI with /2 appended.
        return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
    }

    @Override
    public String getType(Uri uri) {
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
}
