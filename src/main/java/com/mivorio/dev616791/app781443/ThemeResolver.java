package com.mivorio.dev616791.app781443;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeResolver {
    /**
     * The theme resource that the manifest gives the screen, or its application's theme.
     */
    public static int getThemeId(Context context) {
        try {
            // The cast needs an Activity context; any other context throws ClassCastException.
            return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for no theme resource.
            return 0;
        }
    }
}
