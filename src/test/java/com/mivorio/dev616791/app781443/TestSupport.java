package com.mivorio.dev616791.app781443;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/** Helpers that the screen tests share. */
final class TestSupport {
    static final String WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /** Runs the main looper until the condition holds, while Glide decodes on its own threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds, before giving up.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives Glide's threads time to finish before the looper runs their
            // callbacks.
            Thread.sleep(10);
        }
        // The condition is checked once more so that a timeout fails the test.
        assertTrue(condition.call());
    }

    /**
     * Waits until every photo and thumbnail that the screen shows is loaded, so that no load of
     * one test is left to the next.
     */
    static <T extends Activity> T photosShown(final T activity) throws Exception {
        idleUntil(() -> loaded(activity.getWindow().getDecorView()));
        return activity;
    }

    private static boolean loaded(View view) {
        // Only photo and thumbnail views must hold a drawable. Any other view that has no children
        // counts as loaded.
        if (view.getId() == R.id.photo || view.getId() == R.id.thumbnail) {
            return ((ImageView) view).getDrawable() != null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!loaded(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream and closes it afterwards. A failed read leaves the stream
        // open.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** A pixel of the asset's photo, to tell it from the others. */
    static int pixel(String assetPath) throws IOException {
        byte[] bytes = asset(assetPath);
        // The asset must be at least 6 by 6 pixels to have a pixel at (5, 5).
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(5, 5);
    }

    static byte[] content(Uri uri) throws IOException {
        return read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    static byte[] file(File file) throws IOException {
        return read(new FileInputStream(file));
    }

    static File savedCopy(String name) {
        // The copies go into the public Pictures directory, in the "Frases y Saludos" folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Frases y Saludos/" + name);
    }

    /** Long-presses the view and returns the context menu that the screen builds for it. */
    static ContextMenuBuilder contextMenu(Activity activity, View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        return menu;
    }

    /** The intent wrapped in the chooser that the activity started last. */
    static Intent chosen(Activity activity) {
        // Taking the next started activity removes it from the queue, so a second call sees the
        // next one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started. Otherwise the chooser's EXTRA_INTENT is the
        // intent inside it.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
