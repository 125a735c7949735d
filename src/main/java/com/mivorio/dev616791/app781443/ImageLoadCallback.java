package com.mivorio.dev616791.app781443;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded photo in its view, unless the view has since been given another path.
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String path;

    public ImageLoadCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // The tag holds the path the view last asked for; a reused view with a new tag ignores
        // this late result.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
