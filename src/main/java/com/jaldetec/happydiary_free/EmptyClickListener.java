/*
 * Button listener that does nothing; pressing an AlertDialog button still dismisses the dialog.
 */
package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
    }
}
