/*
 * Decides whether the device should be treated as unable to show a wallpaper.
 */
package com.mivorio.dev616791.app781443;

import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public final class DeviceSupport {
    /**
     * True on a television, or where the system says that wallpapers are not supported.
     */
    public static boolean isWallpaperUnsupported() {
        // Relies on the application having been created first.
        Context context = MivorioApplication.getInstance();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // isWallpaperSupported exists only from API 23, so older systems use the television check
        // alone.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || (Build.VERSION.SDK_INT >= 23 && !WallpaperManager.getInstance(context).isWallpaperSupported());
    }
}
