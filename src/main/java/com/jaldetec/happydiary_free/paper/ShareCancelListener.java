/*
 * Dialog button handler that closes the share activity when the user cancels.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.DialogInterface;

final class ShareCancelListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;

    ShareCancelListener(ShareActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
