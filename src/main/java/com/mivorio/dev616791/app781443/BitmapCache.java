package com.mivorio.dev616791.app781443;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Photos of the assets, loaded once through Glide and kept for the screens that show them again.
 */
public final class BitmapCache {
    /**
     * One per process, built from the application context so it never holds a screen.
     */
    private static BitmapCache instance;
    private final Context context;
    private final Map<String, BitmapDrawable> drawables = new HashMap<>();

    private BitmapCache(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context decides; later calls ignore the argument.
     */
    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null while it is loaded in the background; the
     * callback is then handed the drawable on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // Each miss starts its own load, so two requests for one path before the first
            // finishes load it twice and the later put wins.
            Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    // Wrapped with the app's resources so the drawable takes the screen's density.
                    BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                    drawables.put(assetPath, loaded);
                    callback.onImageLoaded(loaded);
                }
            });
        }
        // Still null on a miss; the drawable then arrives only through the callback.
        return drawable;
    }
}
