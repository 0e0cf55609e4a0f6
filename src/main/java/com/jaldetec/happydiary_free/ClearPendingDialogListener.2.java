package com.jaldetec.happydiary_free;

import android.content.DialogInterface;

/**
 * Drops the shared infoDialogBuilder reference when a dialog button is pressed.
 */
final class ClearPendingDialogListener implements android.content.DialogInterface.OnClickListener
{
    /// DialogInterface.OnClickListener ///

    /**
     * Clear pending dialog upon dismissal.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        DiaryUtils.infoDialogBuilder = null;
    }
}
