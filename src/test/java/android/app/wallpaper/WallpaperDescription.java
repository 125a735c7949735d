/*
 * Test helper: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the
 * Android 15 runtime that the tests run on lacks; without it WallpaperManager cannot load.
 */
package android.app.wallpaper;

/**
 * Empty: the class only needs to exist for loading to succeed.
 */
public final class WallpaperDescription {
}
