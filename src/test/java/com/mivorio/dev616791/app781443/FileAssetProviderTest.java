/*
 * Checks the asset content provider through the application's ContentResolver, as another app
 * would use it. One photo shipped in the assets is queried for its openable columns and type. It
 * is then read back byte for byte, both plainly and as a typed stream. A path with no asset shows
 * which columns remain, and that both open calls fail with the same message.
 */
package com.mivorio.dev616791.app781443;

import static com.mivorio.dev616791.app781443.TestSupport.asset;
import static com.mivorio.dev616791.app781443.TestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String AUTHORITY = "content://com.mivorio.dev616791.app781443.provider.FileAssetProvider/";
    private static final String PHOTO = "Gallery145224/gallery_781443_616791_145224/cake.jpg";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void anotherAppReadsTheAssetsNameSizeTypeAndBytes() throws Exception {
        Uri uri = Uri.parse(AUTHORITY + PHOTO);
        byte[] bytes = asset(PHOTO);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("cake.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        // The _data column holds the bare file name, not the asset path.
        assertEquals("cake.jpg", cursor.getString(cursor.getColumnIndex("_data")));
        assertEquals("image/jpeg", resolver.getType(uri));
        assertArrayEquals(bytes, read(resolver.openAssetFileDescriptor(uri, "r").createInputStream()));
        assertArrayEquals(bytes, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
    }

    @Test
    public void aMissingAssetHasNoSizeAndCannotBeOpened() {
        Uri uri = Uri.parse(AUTHORITY + "Gallery145224/missing.jpg");
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // With no asset to measure, the size column is left out, and the other three columns come
        // in this order.
        assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, "mime_type", "_data"), Arrays.asList(cursor.getColumnNames()));
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message names the full content URI that was asked for.
            assertEquals("Unable to open file: " + uri, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + uri, e.getMessage());
        }
    }
}
