package com.mivorio.dev616791.app781443;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Positive button of the rationale dialog: re-requests storage permission with the activity's
 * pending request code.
 */
final class PermissionRequestListener implements DialogInterface.OnClickListener
{
    final Gallery145230 activity;

    PermissionRequestListener(final Gallery145230 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // -1 is DialogInterface.BUTTON_POSITIVE. Cancel does nothing.
        if (n != -1) {
            return;
        }
        ActivityCompat.requestPermissions(this.activity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, this.activity.pendingPermissionRequestCode);
    }
}
