/*
 * Stand-in for the ad network's banner, which is not rebuilt here: no ad is served, and the
 * banner container stays empty and hidden.
 */
package com.mivorio.dev616791.app781443;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev616791.app781443.ads.AdPlacement;

public final class AdBanner {
    public static void load(Activity activity, LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public static void load(Activity activity, LinearLayout container, AdPlacement placement) {
        container.setVisibility(View.GONE);
    }
}
