/*
 * Key handler for the share dialog.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The dialog is not cancelable, so Back is handled here: it closes the dialog and the activity.
 */
final class ShareKeyListener implements DialogInterface.OnKeyListener {
    final ShareActivity activity;

    ShareKeyListener(ShareActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.finish();
            // Consuming Back stops it from reaching the dialog; every other key returns false and
            // is handled as usual.
            return true;
        }
        return false;
    }
}
