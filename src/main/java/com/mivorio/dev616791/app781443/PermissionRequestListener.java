/*
 * Handles the buttons of the storage permission dialog shown from the gallery's context menu: OK
 * asks for write access with the activity's pending request code, so the answer returns through
 * that activity's permission callback.
 */
package com.mivorio.dev616791.app781443;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRequestListener implements DialogInterface.OnClickListener
{
    final Gallery145230 activity;

    PermissionRequestListener(final Gallery145230 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Cancel does nothing.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        ActivityCompat.requestPermissions(this.activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.activity.pendingPermissionRequestCode);
    }
}
