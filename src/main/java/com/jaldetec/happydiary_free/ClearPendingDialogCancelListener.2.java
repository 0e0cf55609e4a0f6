package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

/**
 * Does the same as ClearPendingDialogListener, but on cancel rather than on a button press.
 */
final class ClearPendingDialogCancelListener implements android.content.DialogInterface.OnCancelListener
{
    /// DialogInterface.OnCancelListener ///

    /**
     * Clear pending dialog upon cancellation.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        DiaryUtils.infoDialogBuilder = null;
    }
}
