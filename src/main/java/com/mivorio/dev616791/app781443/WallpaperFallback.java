package com.mivorio.dev616791.app781443;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The "set as" chooser, and the system wallpaper picker used where no app takes that chooser.
 */
public final class WallpaperFallback {
    /**
     * True when an app on the device takes a "set as" image.
     */
    public static boolean prefersChooser() {
        PackageManager packageManager = MivorioApplication.getInstance().getPackageManager();
        // Only a type, no data, so this asks whether any app accepts image attachments at all.
        return !packageManager.queryIntentActivities(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"), 0).isEmpty();
    }

    /**
     * True when the system wallpaper picker can be started.
     */
    public static boolean isAvailable() {
        // Checked before launch, since startActivity throws when nothing handles the action.
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
