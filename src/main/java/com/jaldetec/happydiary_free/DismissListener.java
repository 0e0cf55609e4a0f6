/*
 * Closes the dialog whose button was pressed; confirmExit uses it for Cancel.
 */
package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
